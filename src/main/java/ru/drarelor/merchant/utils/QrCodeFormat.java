/*
 * Reads and displays QR code text made of lines of "Key: value" pairs. parse turns the text into
 * an Order when all five required key names are present, and simpleParse keeps every line in its
 * original order as a key-to-value map. makeTable passes that ordered map to the UI, adding one
 * labelled row per entry, formatting known keys and showing unknown ones under their raw names.
 * Both parsers change a decimal comma in Amount to a point.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.order.Order;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.fields.PhoneFormatter;

public class QrCodeFormat {
    private static final String QR_FIELD_DELIMITER = "\n";
    private static final String QR_KEY_DELIMITER = ": ";
    public static final String NAME = "Name";
    public static final String PHONE = "Phone";
    public static final String TABLE_NUMBER = "TableNumber";
    public static final String CODE = "Code";
    public static final String AMOUNT = "Amount";
    public static final String EMAIL = "Email";
    public static final String VAT = "VAT";
    public static final String DESC = "DESC";

    public static Order parse(String data) {
        Order result = null;
        // The required keys are tested as substrings of the whole text, not as line keys, so a
        // value containing "Phone" also satisfies that check.
        if(data != null && data.contains(NAME) && data.contains(TABLE_NUMBER) && data.contains(CODE) && data.contains(AMOUNT) && data.contains(PHONE)){

            String[] fields = data.split(QR_FIELD_DELIMITER);
            HashMap<String, String> collection = new HashMap<>();
            for(String field: fields){
                // Only the part before the second delimiter is kept: "Name: A: B" splits into
                // ["Name", "A", "B"] and stores "A".
                String[] ss = field.split(QR_KEY_DELIMITER);
                // A line without ": " is stored with itself as both key and value.
                if(ss.length<2)
                    collection.put(field, field);
                else
                    collection.put(ss[0], ss[1]);
            }
            result = new Order();

            if (collection.containsKey(NAME))
                result.name = collection.get(NAME);
            if (collection.containsKey(TABLE_NUMBER))
                result.tableNumber = collection.get(TABLE_NUMBER);
            if (collection.containsKey(CODE))
                result.numOrder = collection.get(CODE);
            if (collection.containsKey(AMOUNT))
                result.amount = Double.parseDouble(collection.get(AMOUNT).replace(',', '.'));
            if (collection.containsKey(EMAIL))
                result.email = collection.get(EMAIL);
            if (collection.containsKey(PHONE))
                result.phone = collection.get(PHONE).replace("\r","");
        }
        return result;
    }

    public static boolean hasFields(String data){
        boolean result = false;
        if(data != null){
            // String.split drops trailing empty strings, so "Name: " yields ["Name"] and the
            // result is false, while "Name: A" yields two parts and the result is true.
            String[] ss = data.split(QR_KEY_DELIMITER);
            if (ss.length >= 2) {
                result = true;
            }
        }
        return result;
    }
    public static LinkedHashMap<String, String> simpleParse(String data){
        // Returns null for null input. The map is a LinkedHashMap so rows keep the QR line order;
        // a repeated key overwrites the value but keeps its first position.
        LinkedHashMap<String, String> result = null;
        if(data != null) {
            String[] fields = data.split(QR_FIELD_DELIMITER);
            result = new LinkedHashMap<>();
            for (String field : fields) {
                String[] ss = field.split(QR_KEY_DELIMITER);
                if (ss.length >= 2) {
                    result.put(ss[0], ss[1]);
                } else {
                    result.put(field, field);
                }
            }

            String amount = result.get(AMOUNT);
            if(amount != null){
                amount = amount.replace(',', '.');
                result.put(AMOUNT, amount);
            }
        }
        return result;
    }
    public static void makeTable(Context context, LinearLayout main, String data){
        // simpleParse returns null for null data, so data must not be null here or the loop
        // throws.
        LinkedHashMap<String, String> fields = QrCodeFormat.simpleParse(data);
        for(String key : fields.keySet()){
            if(QrCodeFormat.AMOUNT.equals(key)){
                // The amount has already been changed to use a decimal point by simpleParse.
                double sum = SystemTools.tryParse(fields.get(key));
                main.addView(Builder.create(context, context.getString(R.string.sum), SystemTools.doubleFormat(sum) + " " +  context.getString(R.string.r), false));
            }
            else if(QrCodeFormat.PHONE.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_phone), PhoneFormatter.format(fields.get(key)), false));
            }
            else if(QrCodeFormat.EMAIL.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_email), fields.get(key), false));
            }
            else if(QrCodeFormat.TABLE_NUMBER.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_table_number), fields.get(key), false));
            }
            else if(QrCodeFormat.NAME.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_name), fields.get(key), false));
            }
            else if(QrCodeFormat.DESC.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_desc), fields.get(key), false));
            }
            else if(QrCodeFormat.VAT.equals(key)){
                // The VAT value is shown with a percent sign appended.
                main.addView(Builder.create(context, context.getString(R.string.qr_vat), fields.get(key) + " %", false));
            }
            else if(QrCodeFormat.CODE.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_num_order_), fields.get(key), false));
            }
            else{
                // A key with no label of its own is shown under its raw text followed by a colon.
                main.addView(Builder.create(context, key + ":", fields.get(key), false));
            }
        }
    }
}
