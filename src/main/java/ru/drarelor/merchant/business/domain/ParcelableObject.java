/*
 * Reflective Parcelable base in which writeToParcel and the Parcel constructor walk the same list
 * from getFields, so fields are read back in the order they were written. The list runs from the
 * topmost class below this base down to getClassType(). Each class's fields are sorted by name,
 * and static, transient and synthetic ones are left out. Values read back pass through coerce so
 * they fit the declared field type.
 */
package ru.drarelor.merchant.business.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Общая база объектов, передаваемых через Intent/Bundle: все поля наследника пишутся в Parcel
 * рефлексией (Parcel.writeValue/readValue). Наследники не инициализируют поля при объявлении,
 * вложенные типы - Parcelable, Serializable или List из них.
 */
public abstract class ParcelableObject implements Parcelable {

    protected ParcelableObject() {
    }

    /**
     * Runs before the subclass's field initializers, so an initializer declared on a field would
     * overwrite the value just read.
     */
    protected ParcelableObject(Parcel source) {
        ClassLoader loader = getClassType().getClassLoader();
        try {
            for (Field field : getFields()) {
                field.set(this, coerce(source.readValue(loader), field.getType()));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @JsonIgnore
    public abstract Class getClassType();

    /** Parcelable.getStability() новых Android: не сериализовать в JSON */
    @JsonIgnore
    public int getStability() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field field : getFields()) {
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private List<Field> getFields() {
        List<Class> classes = new ArrayList<Class>();
        // add(0, c) puts superclasses first; for B extending A extending this base, A's fields
        // come before B's.
        for (Class c = getClassType(); c != null && c != ParcelableObject.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<Field> res = new ArrayList<Field>();
        for (Class c : classes) {
            Field[] fields = c.getDeclaredFields();
            // getDeclaredFields has no specified order, so sorting fixes one. compareTo is
            // case-sensitive, which puts URLQRcode before cardType.
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field f1, Field f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
            for (Field field : fields) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                res.add(field);
            }
        }
        return res;
    }

    private static Object coerce(Object value, Class type) {
        // An Object[] that cannot be assigned to the array field is copied into a new array of the
        // field's component type; for example, two elements go into a new ReceiptItem[2].
        if (value instanceof Object[] && type.isArray() && !type.isInstance(value)) {
            Object[] src = (Object[]) value;
            Object arr = Array.newInstance(type.getComponentType(), src.length);
            for (int i = 0; i < src.length; i++) {
                Array.set(arr, i, src[i]);
            }
            return arr;
        }
        // Field.set rejects null for a primitive field, so the primitive's default (0, false) is
        // taken from a fresh one-element array.
        if (value == null && type.isPrimitive()) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return value;
    }
}
