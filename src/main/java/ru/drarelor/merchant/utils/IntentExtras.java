/*
 * Builds the payment description text from a launching intent.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.drarelor.merchant.business.domain.order.Order;
import ru.drarelor.merchant.common.Extras;

public class IntentExtras {
    public static String getDescription(Context context, Intent intent){
        String desc;
        // The check is made against the running app's package name. For that one package, the
        // description is an Order serialized from separate extras; every other package reads the
        // ready-made desc extra directly.
        if("ru.drarelor.merchant.tanuki".equals(context.getPackageName())){
            Bundle extras = intent.getExtras();
            String numOrder = extras.getString("numOrder");
            String tableNumber = extras.getString("tableNumber");
            // A missing "amount" extra becomes 0, while missing string extras are passed to the
            // Order constructor as null.
            Double totalSum = extras.getDouble("amount", 0);
            String name = extras.getString("name");
            String phone = extras.getString("phone");
            String cardType = extras.getString(Extras.cardType);
            Order order = new Order(numOrder, name, totalSum, phone, cardType, tableNumber);
            desc = order.serialize();
        }
        else{
            desc = intent.getStringExtra(Extras.desc);
        }
        return desc;
    }
}
