/*
 * A single shared Jackson ObjectMapper, created lazily. It ignores unknown JSON fields when
 * reading, allows objects with no properties when writing, and leaves null fields out of the
 * output.
 */
package ru.drarelor.merchant.business.connector;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonMapper {

    private static JsonMapper instance;

    public final ObjectMapper mapper;

    private JsonMapper() {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized JsonMapper getInstance() {
        if (instance == null)
            instance = new JsonMapper();
        return instance;
    }
}
