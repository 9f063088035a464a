/*
 * Converts any DBSSecretObject to and from JSON through the concrete DCSecretObject shape.
 */
package com.renritor.remote.client.dc.json;

import com.renritor.remote.model.dc.secret.DCSecretObject;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.jkiss.dbeaver.model.secret.DBSSecretObject;
import org.jkiss.utils.GsonUtils;

public class DCSecretObjectTypeAdapter implements JsonSerializer<DBSSecretObject>, JsonDeserializer<DBSSecretObject> {
    /**
     * A separate Gson without this adapter, which avoids recursing back into it while writing
     * DCSecretObject.
     */
    private static final Gson gson = GsonUtils.gsonBuilder().create();

    @Override
    public JsonElement serialize(DBSSecretObject secretObject, Type type, JsonSerializationContext jsonSerializationContext) {
        // Copies any implementation into DCSecretObject, so the wire form is that class's fields.
        DCSecretObject dcSecretObject = new DCSecretObject(secretObject);
        return gson.toJsonTree(dcSecretObject);
    }

    @Override
    public DBSSecretObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Always yields a DCSecretObject, whatever subtype was requested.
        return gson.fromJson(jsonElement, DCSecretObject.class);
    }
}
