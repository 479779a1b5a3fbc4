/*
 * Jackson serializer that writes Double values as unquoted plain decimal numbers, using the static
 * formatter below.
 */
package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.math.BigDecimal;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/** Число без экспоненты, с точкой независимо от локали */
public class DoubleSerializer extends JsonSerializer<Double> {

    @Override
    public void serialize(Double value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeNumber(serialize(value));
    }

    public static String serialize(Double value) {
        // BigDecimal.valueOf goes through Double.toString, so 1.0E7 becomes "10000000" and 0.1
        // stays "0.1". A null value gives an empty string.
        return value != null ? BigDecimal.valueOf(value).toPlainString() : "";
    }
}
