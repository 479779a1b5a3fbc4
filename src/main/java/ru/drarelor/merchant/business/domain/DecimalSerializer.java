/*
 * Formats amounts with exactly two decimals and a dot, whatever the device locale: 12.5 becomes
 * "12.50" and 3 becomes "3.00". The static Double form gives an empty string for null.
 */
package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/** Сумма с двумя знаками после точки */
public class DecimalSerializer extends JsonSerializer<Double> {

    @Override
    public void serialize(Double value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // Writes the formatted text as a raw JSON number, so the two decimals are kept in the
        // output.
        jgen.writeNumber(serialize(value));
    }

    public static String serialize(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String serialize(Double value) {
        return value != null ? serialize(value.doubleValue()) : "";
    }
}
