/*
 * Parses a ruble amount written as text into integer kopecks, splitting at a dot or comma and
 * dropping fraction digits past two. Example: "-12,5" gives -1200 plus -50, so -1250.
 */
package ru.drarelor.merchant.business.domain;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class RubDeserializer extends JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        String s = jp.getText();
        String[] parts = s.split("[.,]");
        Integer res = Integer.valueOf(parts[0])*100;
        if (parts.length > 1) {
            res += (s.startsWith("-") ? -1 : 1) * Integer.valueOf((parts[1] + "00").substring(0, 2));
        }

        return res;
    }
}
