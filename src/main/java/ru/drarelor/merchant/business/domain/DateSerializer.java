/*
 * Writes dates as whole Unix seconds, and integer division drops the milliseconds. The static form
 * gives the same number as text, or an empty string for null.
 */
package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/** Дата как Unix time в секундах (UTC) */
public class DateSerializer extends JsonSerializer<Date> {

    @Override
    public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeNumber(value.getTime() / 1000);
    }

    public static String serialize(Date date) {
        return date != null ? String.valueOf(date.getTime() / 1000) : "";
    }
}
