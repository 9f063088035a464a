// Stand-in for the host platform's GsonUtils: only the members this project uses.
package org.jkiss.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.time.LocalDateTime;

public class GsonUtils {

    /**
     * A builder that writes nulls and carries LocalDateTime values as ISO text.
     */
    public static GsonBuilder gsonBuilder() {
        return new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(LocalDateTime.class,
                (JsonSerializer<LocalDateTime>) (value, type, context) -> new JsonPrimitive(value.toString()))
            .registerTypeAdapter(LocalDateTime.class,
                (JsonDeserializer<LocalDateTime>) (json, type, context) -> LocalDateTime.parse(json.getAsString()));
    }
}
