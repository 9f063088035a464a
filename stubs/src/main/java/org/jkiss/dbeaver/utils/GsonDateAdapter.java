// Stand-in for the host platform's GsonDateAdapter: only the members this project uses.
// Dates travel as epoch milliseconds.
package org.jkiss.dbeaver.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    public static final GsonDateAdapter INSTANCE = new GsonDateAdapter();

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(date.getTime());
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return new Date(json.getAsLong());
    }
}
