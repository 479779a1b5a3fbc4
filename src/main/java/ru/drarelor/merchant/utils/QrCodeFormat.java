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
    public static final String n = "Name";
    public static final String p = "Phone";
    public static final String t = "TableNumber";
    public static final String c = "Code";
    public static final String a = "Amount";
    public static final String e = "Email";
    public static final String v = "VAT";
    public static final String d = "DESC";

    public static Order parse(String data) {
        Order result = null;
        if(data != null && data.contains(n) && data.contains(t) && data.contains(c) && data.contains(a) && data.contains(p)){

            String[] fields = data.split(QR_FIELD_DELIMITER);
            HashMap<String, String> collection = new HashMap<>();
            for(String field: fields){
                String[] ss = field.split(QR_KEY_DELIMITER);
                if(ss.length<2)
                    collection.put(field, field);
                else
                    collection.put(ss[0], ss[1]);
            }
            result = new Order();

            if (collection.containsKey(n))
                result.name = collection.get(n);
            if (collection.containsKey(t))
                result.tableNumber = collection.get(t);
            if (collection.containsKey(c))
                result.numOrder = collection.get(c);
            if (collection.containsKey(a))
                result.amount = Double.parseDouble(collection.get(a).replace(',', '.'));
            if (collection.containsKey(e))
                result.email = collection.get(e);
            if (collection.containsKey(p))
                result.phone = collection.get(p).replace("\r","");
        }
        return result;
    }

    public static boolean hasFields(String data){
        boolean result = false;
        if(data != null){
            String[] ss = data.split(QR_KEY_DELIMITER);
            if (ss.length >= 2) {
                result = true;
            }
        }
        return result;
    }
    public static LinkedHashMap<String, String> simpleParse(String data){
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

            String amount = result.get(a);
            if(amount != null){
                amount = amount.replace(',', '.');
                result.put(a, amount);
            }
        }
        return result;
    }
    public static void makeTable(Context context, LinearLayout main, String data){
        LinkedHashMap<String, String> fields = QrCodeFormat.simpleParse(data);
        for(String key : fields.keySet()){
            if(QrCodeFormat.a.equals(key)){
                double sum = SystemTools.tryParse(fields.get(key));
                main.addView(Builder.create(context, context.getString(R.string.sum), SystemTools.doubleFormat(sum) + " " +  context.getString(R.string.r), false));
            }
            else if(QrCodeFormat.p.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_phone), PhoneFormatter.format(fields.get(key)), false));
            }
            else if(QrCodeFormat.e.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_email), fields.get(key), false));
            }
            else if(QrCodeFormat.t.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_table_number), fields.get(key), false));
            }
            else if(QrCodeFormat.n.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_name), fields.get(key), false));
            }
            else if(QrCodeFormat.d.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_desc), fields.get(key), false));
            }
            else if(QrCodeFormat.v.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_vat), fields.get(key) + " %", false));
            }
            else if(QrCodeFormat.c.equals(key)){
                main.addView(Builder.create(context, context.getString(R.string.qr_num_order_), fields.get(key), false));
            }
            else{
                main.addView(Builder.create(context, key + ":", fields.get(key), false));
            }
        }
    }
}
