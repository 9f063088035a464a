package com.renritor.model.qm.serializer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;
import org.jkiss.utils.GsonUtils;

/**
 * Writes a transaction or a statement execution with its connection nested in it. The
 * connection's own link back to its transaction is left out, which would otherwise loop, and is
 * restored when the object is read back. Like QMTypeAdapter it writes the kind of the object, which
 * Gson may pick this serializer for in its place.
 */
public class QMNestedConnectionInfoSerializer implements JsonSerializer<QMMObject>, JsonDeserializer<QMMObject> {

    private static final Gson gson = GsonUtils.gsonBuilder()
        .setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return field.getDeclaringClass() == QMMConnectionInfo.class && field.getDeclaredClass() == QMMTransactionInfo.class;
            }

            @Override
            public boolean shouldSkipClass(Class<?> type) {
                return false;
            }
        })
        .create();

    @Override
    public JsonElement serialize(QMMObject object, Type type, JsonSerializationContext context) {
        return QMTypeAdapter.withType(gson.toJsonTree(object, object.getClass()), object);
    }

    @Override
    public QMMObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        QMMObject object = gson.fromJson(json, type);
        if (object instanceof QMMTransactionInfo transaction && transaction.getConnection() != null) {
            transaction.getConnection().setTransaction(transaction);
        }
        return object;
    }
}
