/*
 * Builds the help screen's data as a list of four maps, one per help topic, each read from the
 * given context's string resources. createItem puts the topic's title under "title" and its body
 * text under "item", so whatever shows the list reads those two keys.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.drarelor.merchant.R;

/**
 * Сервис получения справочных данных
 */
public class HelpService {

    /**
     * The order is fixed as instructions, rules, FAQ, then about, and the context must be non-null
     * because every entry is read from it.
     */
    public List<? extends Map<String, ?>> load(Context applicationContext) {
        List<Map<String, ?>> data = new ArrayList<Map<String,?>>();

        Map<String, Object> m = createItem(applicationContext.getString(R.string.instructions), applicationContext.getString(R.string.instructions_title));
        data.add(m);
        m = createItem(applicationContext.getString(R.string.rules), applicationContext.getString(R.string.rules_title));
        data.add(m);
        m = createItem(applicationContext.getString(R.string.faq), applicationContext.getString(R.string.faq_title));
        data.add(m);
        m = createItem(applicationContext.getString(R.string.about), applicationContext.getString(R.string.about_title));
        data.add(m);

        return data;
    }

    private Map<String, Object> createItem(String item, String title){
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("title", title);
        m.put("item", item);
        return m;
    }
}
