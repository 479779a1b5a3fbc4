/*
 * Factory methods that wrap values in a new android.os.Message whose data Bundle carries them
 * under caller-given keys. The string overloads take one, two, three, four, five or seven
 * key/value pairs. Other overloads pair an int code with an optional Serializable or Parcelable
 * object, or store a string list. Each call builds its own Message and Bundle, and the receiver
 * reads the values back by the same keys.
 */
package ru.drarelor.merchant.common.utils;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Msg {
    /**
     * Single-pair form; a null message is stored as a null string under msg_type.
     */
    public static Message get(String msg_type, String message){
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putString(msg_type, message);
        msg.setData(bndl);
        return msg;
    }

    /**
     * Pairs are put in argument order, so when two keys are equal the later value replaces the
     * earlier one; msg_type1 equal to msg_type leaves only message1.
     */
    public static Message get(String msg_type, String message, String msg_type1, String message1,
                              String msg_type2, String message2){
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putString(msg_type, message);
        bndl.putString(msg_type1, message1);
        bndl.putString(msg_type2, message2);
        msg.setData(bndl);
        return msg;
    }

    public static Message get(String msg_type, String message, String msg_type1, String message1) {
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putString(msg_type, message);
        bndl.putString(msg_type1, message1);
        msg.setData(bndl);
        return msg;
    }

    public static Message get(String msg_type, String message, String msg_type1, String message1,
                              String msg_type2, String message2, String msg_type3, String message3){
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putString(msg_type, message);
        bndl.putString(msg_type1, message1);
        bndl.putString(msg_type2, message2);
        bndl.putString(msg_type3, message3);
        msg.setData(bndl);
        return msg;
    }

    public static Message get(String msg_type, String message, String msg_type1, String message1,
                              String msg_type2, String message2, String msg_type3, String message3,
                              String msg_type4, String message4) {
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putString(msg_type, message);
        bndl.putString(msg_type1, message1);
        bndl.putString(msg_type2, message2);
        bndl.putString(msg_type3, message3);
        bndl.putString(msg_type4, message4);
        msg.setData(bndl);
        return msg;
    }

    public static Message get(String msg_type, String message, String msg_type1, String message1,
                              String msg_type2, String message2, String msg_type3, String message3,
                              String msg_type4, String message4, String msg_type5, String message5,
                              String msg_type6, String message6) {
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putString(msg_type, message);
        bndl.putString(msg_type1, message1);
        bndl.putString(msg_type2, message2);
        bndl.putString(msg_type3, message3);
        bndl.putString(msg_type4, message4);
        bndl.putString(msg_type5, message5);
        bndl.putString(msg_type6, message6);
        msg.setData(bndl);
        return msg;
    }

    /**
     * Chooses the overload at run time. An ArrayList goes to the string-list overload through an
     * unchecked cast, so its elements are not checked to be strings. Anything else, null included,
     * is cast to String and stored as a single pair, and a non-String object makes that cast throw
     * ClassCastException.
     */
    public static Message get(String msg_type, Object message) {
        if(message instanceof ArrayList) {
            return get(msg_type, (ArrayList<String>)message);
        } else
            return get(msg_type, (String)message);
    }

    /**
     * Carries an int under control_msg_type, so the receiver can branch on the code without
     * parsing text.
     */
    public static Message get(String control_msg_type, int value) {
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putInt(control_msg_type, value);
        msg.setData(bndl);
        return msg;
    }

    /**
     * Same int code plus an object stored with putSerializable under objectName; the receiver must
     * fetch it with that same key.
     */
    public static Message get(String control_msg_type, int value, String objectName,
                              Serializable object) {
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putInt(control_msg_type, value);
        bndl.putSerializable(objectName, object);
        msg.setData(bndl);
        return msg;
    }

    /**
     * Parcelable variant of the previous overload. Java chooses between the two by the static type
     * of object, so an argument that is both Serializable and Parcelable needs a cast to pick one.
     */
    public static Message get(String control_msg_type, int value, String objectName,
                              Parcelable object) {
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putInt(control_msg_type, value);
        bndl.putParcelable(objectName, object);
        msg.setData(bndl);
        return msg;
    }

    /**
     * Stores the whole string list under one key, to be read back with getStringArrayList.
     */
    public static Message get(String message_name, ArrayList<String> users) {
        Message msg = new Message();
        Bundle bndl = new Bundle();
        bndl.putStringArrayList(message_name, users);
        msg.setData(bndl);
        return msg;
    }
}
