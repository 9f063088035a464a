package com.renritor.model.qm.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMDataSourceConnectErrorInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;

/**
 * Writes a query-manager object with the name of its kind in the property "type", so it is read
 * back as the same kind: {"type": "QMMStatementExecuteInfo", "objectId": 1, ...}.
 */
public class QMTypeAdapter implements JsonSerializer<QMMObject>, JsonDeserializer<QMMObject> {

    /** The property that names the kind; every serializer of query-manager objects writes it. */
    public static final String TYPE = "type";
    private static final List<Class<? extends QMMObject>> KINDS = List.of(
        QMMConnectionInfo.class, QMMTransactionInfo.class, QMMStatementExecuteInfo.class, QMMDataSourceConnectErrorInfo.class);

    @Override
    public JsonElement serialize(QMMObject object, Type type, JsonSerializationContext context) {
        return withType(context.serialize(object, object.getClass()), object);
    }

    @Override
    public QMMObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        String kind = json.getAsJsonObject().get(TYPE).getAsString();
        Class<? extends QMMObject> objectClass = KINDS.stream()
            .filter(candidate -> candidate.getSimpleName().equals(kind)).findFirst()
            .orElseThrow(() -> new JsonParseException("Unknown query manager object type: " + kind));
        return context.deserialize(json, objectClass);
    }

    /** Adds the kind of the object to its JSON form. */
    static JsonElement withType(JsonElement json, QMMObject object) {
        JsonObject typed = new JsonObject();
        typed.addProperty(TYPE, object.getClass().getSimpleName());
        json.getAsJsonObject().entrySet().forEach(entry -> typed.add(entry.getKey(), entry.getValue()));
        return typed;
    }
}
