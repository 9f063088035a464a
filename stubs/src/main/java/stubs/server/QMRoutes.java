// Stand-in for the query manager: the routes under /qm/, with sessions, the query history (kept as
// the JSON the client sent), result filters, smart-completion history, AI conversations and
// embeddings kept in memory.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renritor.model.ai.rag.RAGDataSourceKey;
import com.renritor.model.ai.rag.RAGEmbeddedRecord;
import com.renritor.model.ai.rag.RAGObjectKey;
import com.renritor.model.ai.rag.RAGPrefixRelevantRecordFilter;
import com.renritor.model.ai.rag.RAGRelevantRecordFilter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.jkiss.dbeaver.model.DBPConnectionInformation;
import org.jkiss.dbeaver.model.ai.qm.QMAIChatMessage;
import org.jkiss.dbeaver.model.ai.qm.QMAIContextObject;
import org.jkiss.dbeaver.model.ai.qm.QMAIConversationHistory;
import org.jkiss.dbeaver.model.ai.qm.QMAIMessageMeta;
import org.jkiss.dbeaver.model.qm.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;

import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.ServerError;
import stubs.server.StandInServer.User;

public class QMRoutes {

    private static final String QUERIES = "/qm/queries/";
    private static final String RAG = "/qm/rag/";

    private record QMSession(String sessionId, String userId, QMSessionInfo info) {
    }

    /** A saved event, with the user whose session sent it. */
    private record StoredEvent(String userId, JsonObject event) {
    }

    private static final class Conversation {
        String ownerId;
        String name;
        String profileId;
        String engineId;
        final List<QMAIChatMessage> messages = new ArrayList<>();
        final Set<QMAIContextObject> context = new LinkedHashSet<>();
    }

    private final StandInServer server;
    private final Map<String, QMSession> sessions = new LinkedHashMap<>();
    private final List<StoredEvent> events = new ArrayList<>();
    /** User and query, then the filters, most recently used first. */
    private final Map<String, List<QMQueryFilter>> queryFilters = new LinkedHashMap<>();
    /** User, data source, catalog and schema, then the items, newest first. */
    private final Map<String, List<QMTranslationHistoryItem>> completions = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<RAGObjectKey, RAGEmbeddedRecord> embeddings = new LinkedHashMap<>();

    QMRoutes(StandInServer server) {
        this.server = server;
        addHistoryRoutes();
        addChatRoutes();
        addEmbeddingRoutes();
    }

    private void addHistoryRoutes() {
        server.route("POST", QUERIES + "openSession", true, request -> {
            QMSession session = new QMSession(UUID.randomUUID().toString(), request.session().user.userId,
                request.json(QMSessionInfo.class));
            sessions.put(session.sessionId(), session);
            return session.sessionId();
        });
        server.route("GET", QUERIES + "closeSession/([^/]+)", true, request -> {
            qmSession(request, request.path().group(1));
            sessions.remove(request.path().group(1));
            return null;
        });
        server.route("POST", QUERIES + "saveEvent", true, request -> {
            for (JsonElement event : request.json(JsonElement.class).getAsJsonArray()) {
                saveEvent(request, event.getAsJsonObject());
            }
            return null;
        });
        server.route("POST", QUERIES + "getQueryCursor", true, request -> cursor(request.json(QMCursorFilter.class),
            event -> event.userId().equals(request.session().user.userId)));
        server.route("POST", QUERIES + "getAdminQueryCursor", true, request -> {
            if (!request.session().user.permissions.contains(StandInServer.ADMIN_PERMISSION)) {
                throw new ServerError(403, "Administrator permission required");
            }
            QMAdminCursorFilter filter = request.json(QMAdminCursorFilter.class);
            return cursor(filter, event -> filter.getUserName() == null || filter.getUserName().equals(event.userId()));
        });
        // A supervisor sees the history of the members of its teams.
        server.route("POST", QUERIES + "getSupervisorHistoryCursor", true, request -> {
            QMAdminCursorFilter filter = request.json(QMAdminCursorFilter.class);
            Set<String> teams = request.session().user.teams.keySet();
            return cursor(filter, event -> {
                User user = server.users.get(event.userId());
                return (filter.getUserName() == null || filter.getUserName().equals(event.userId()))
                    && user != null && user.teams.keySet().stream().anyMatch(teams::contains);
            });
        });
        server.route("GET", QUERIES + "queryFilterHistory", true, request ->
            queryFilters.getOrDefault(filterKey(request, request.query("query")), List.of()));
        server.route("PUT", QUERIES + "queryFilterValue", true, request -> useFilter(request));
        server.route("PUT", QUERIES + "queryFilterUse", true, request -> useFilter(request));
        server.route("DELETE", QUERIES + "queryFilterValue", true, request -> {
            QMQueryFilter filter = request.json(QMQueryFilter.class);
            queryFilters.getOrDefault(filterKey(request, filter.query()), new ArrayList<>()).remove(filter);
            return null;
        });
        server.route("GET", QUERIES + "readSmartCompletionHistory", true, request -> {
            List<QMTranslationHistoryItem> items = completions.getOrDefault(completionKey(request), List.of());
            return items.subList(0, Math.min(items.size(), Integer.parseInt(request.query("maxCount"))));
        });
        server.route("POST", QUERIES + "saveSmartCompletionHistory", true, request -> {
            completions.computeIfAbsent(completionKey(request), key -> new ArrayList<>())
                .add(0, new QMTranslationHistoryItem(request.query("natualText"), request.json(String.class)));
            return null;
        });
        // A failed connect is kept in the history as an event of its session.
        server.route("POST", QUERIES + "saveDataSourceConnectError", true, request -> {
            JsonObject object = new JsonObject();
            object.addProperty("type", "QMMDataSourceConnectErrorInfo");
            request.json(JsonObject.class).entrySet().forEach(entry -> object.add(entry.getKey(), entry.getValue()));
            JsonObject event = new JsonObject();
            event.add("object", object);
            event.addProperty("action", "END");
            event.addProperty("sessionId", request.query("sessionId"));
            saveEvent(request, event);
            return null;
        });
        server.route("GET", QUERIES + "ping", true, request -> "pong " + Instant.now());
        server.route("GET", QUERIES + "databaseInfo", true, request ->
            new DBPConnectionInformation("In-memory stand-in (" + events.size() + " query events)", server.getUrl()));
    }

    private void addChatRoutes() {
        server.route("GET", QUERIES + "conversations", true, request -> {
            String ownerId = qmSession(request, request.query("sessionId")).userId();
            return conversations.entrySet().stream().filter(entry -> entry.getValue().ownerId.equals(ownerId))
                .map(entry -> toHistory(entry.getKey(), entry.getValue())).toList();
        });
        server.route("PUT", QUERIES + "conversations", true, request -> {
            QMAIConversationHistory chat = request.json(QMAIConversationHistory.class);
            Conversation conversation = new Conversation();
            conversation.ownerId = qmSession(request, request.query("sessionId")).userId();
            conversation.name = chat.name();
            conversation.profileId = chat.profileId();
            conversation.engineId = chat.engineId();
            if (chat.messages() != null) {
                conversation.messages.addAll(chat.messages());
            }
            if (chat.context() != null) {
                conversation.context.addAll(chat.context());
            }
            conversations.put(chat.conversationId(), conversation);
            return null;
        });
        server.route("PUT", QUERIES + "conversation/messages", true, request -> {
            conversation(request).messages.addAll(request.json(new TypeToken<List<QMAIChatMessage>>() {
            }.getType()));
            return null;
        });
        server.route("DELETE", QUERIES + "conversation/message", true, request -> {
            int messageId = Integer.parseInt(request.query("messageId"));
            conversation(request).messages.removeIf(message -> message.messageId() == messageId);
            return null;
        });
        server.route("PUT", QUERIES + "conversation/context", true, request -> {
            conversation(request).context.addAll(request.json(new TypeToken<List<QMAIContextObject>>() {
            }.getType()));
            return null;
        });
        server.route("DELETE", QUERIES + "conversation", true, request -> {
            conversations.remove(request.query("conversationId"));
            return null;
        });
        server.route("PUT", QUERIES + "conversation/profile", true, request -> {
            Conversation conversation = conversation(request);
            conversation.profileId = request.query("profileId");
            conversation.engineId = request.query("engineId");
            return null;
        });
        server.route("PUT", QUERIES + "conversation/name", true, request -> {
            conversation(request).name = request.json(String.class);
            return null;
        });
        // Metrics of one conversation, or of a session's conversations on one engine in a time range.
        server.route("GET", QUERIES + "ai/metrics", true, request -> {
            List<QMAIMessageMeta> metrics = new ArrayList<>();
            String conversationId = request.query("conversationId");
            String ownerId = conversationId == null ? qmSession(request, request.query("sessionId")).userId() : null;
            conversations.forEach((id, conversation) -> {
                boolean selected = conversationId != null ? conversationId.equals(id)
                    : conversation.ownerId.equals(ownerId) && request.query("engineId").equals(conversation.engineId);
                for (QMAIChatMessage message : selected ? conversation.messages : List.<QMAIChatMessage>of()) {
                    if (conversationId != null || message.timestamp() >= Long.parseLong(request.query("from"))
                        && message.timestamp() <= Long.parseLong(request.query("to"))) {
                        metrics.add(new QMAIMessageMeta(id, message.messageId(), conversation.engineId,
                            message.tokenCount(), message.timestamp()));
                    }
                }
            });
            return metrics;
        });
    }

    private void addEmbeddingRoutes() {
        server.route("POST", RAG + "saveEmbeddings", true, request -> {
            for (RAGEmbeddedRecord record : request.json(RAGEmbeddedRecord[].class)) {
                embeddings.put(record.key(), record);
            }
            return null;
        });
        server.route("POST", RAG + "findByKeys", true, request ->
            List.of(request.json(RAGObjectKey[].class)).stream().map(embeddings::get).filter(record -> record != null).toList());
        server.route("POST", RAG + "findRelevantRecords", true, request -> {
            RAGRelevantRecordFilter filter = request.json(RAGRelevantRecordFilter.class);
            return relevant(filter.embedding(), filter.limit(), filter.dataSources(), "");
        });
        server.route("POST", RAG + "findPrefixRelevantRecords", true, request -> {
            RAGPrefixRelevantRecordFilter filter = request.json(RAGPrefixRelevantRecordFilter.class);
            return relevant(filter.embedding(), filter.limit(), filter.dataSources(), filter.objectPathPrefix());
        });
        server.route("GET", RAG + "findStaleDatasources", true, request -> {
            long olderThan = Instant.parse(request.query("olderThan")).toEpochMilli();
            Map<RAGDataSourceKey, Long> newest = new LinkedHashMap<>();
            embeddings.values().forEach(record -> newest.merge(record.key().dataSource(), record.updatedAt(), Math::max));
            return newest.entrySet().stream().filter(entry -> entry.getValue() < olderThan).map(Map.Entry::getKey).toList();
        });
        server.route("DELETE", RAG + "deleteDatasources", true, request -> {
            List<RAGDataSourceKey> keys = List.of(request.json(RAGDataSourceKey[].class));
            embeddings.keySet().removeIf(key -> keys.contains(key.dataSource()));
            return null;
        });
    }

    private void saveEvent(Request request, JsonObject event) throws ServerError {
        String sessionId = event.has("sessionId") ? event.get("sessionId").getAsString() : null;
        qmSession(request, sessionId);
        JsonObject stored = event.deepCopy();
        stored.addProperty("id", events.size() + 1L);
        stored.addProperty("eventTime", Instant.now().toEpochMilli());
        events.add(new StoredEvent(request.session().user.userId, stored));
    }

    /** The events that pass the filter, in the order they were saved, as RemoteQMCursor reads them. */
    private Map<String, Object> cursor(QMCursorFilter filter, Predicate<StoredEvent> visible) {
        String mask = filter.getQueryMask() == null ? null : filter.getQueryMask().toLowerCase();
        List<JsonObject> selected = events.stream().filter(visible).map(StoredEvent::event)
            .filter(event -> mask == null || queryOf(event).toLowerCase().contains(mask)).toList();
        return Map.of("qmEvents", selected, "cursorSize", selected.size());
    }

    private static String queryOf(JsonObject event) {
        JsonObject object = event.getAsJsonObject("object");
        JsonElement query = object == null ? null : object.get("queryString");
        return query == null || query.isJsonNull() ? "" : query.getAsString();
    }

    private List<RAGEmbeddedRecord> relevant(float[] embedding, int limit, List<RAGDataSourceKey> dataSources, String prefix) {
        return embeddings.values().stream()
            .filter(record -> dataSources == null || dataSources.isEmpty() || dataSources.contains(record.key().dataSource()))
            .filter(record -> prefix == null || record.key().objectPath().startsWith(prefix))
            .sorted(Comparator.comparingDouble((RAGEmbeddedRecord record) -> cosine(embedding, record.embedding())).reversed())
            .limit(limit).toList();
    }

    private static double cosine(float[] a, float[] b) {
        double dot = 0;
        double normA = 0;
        double normB = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            dot += a[i] * b[i];
            normA += a[i] * a[i];
            normB += b[i] * b[i];
        }
        return normA == 0 || normB == 0 ? 0 : dot / Math.sqrt(normA * normB);
    }

    /** The caller's open session with this id. */
    private QMSession qmSession(Request request, String sessionId) throws ServerError {
        QMSession session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null || !session.userId().equals(request.session().user.userId)) {
            throw new ServerError(404, "No query manager session " + sessionId);
        }
        return session;
    }

    private Object useFilter(Request request) throws ServerError {
        QMQueryFilter filter = request.json(QMQueryFilter.class);
        List<QMQueryFilter> filters = queryFilters.computeIfAbsent(filterKey(request, filter.query()), key -> new ArrayList<>());
        filters.remove(filter);
        filters.add(0, filter);
        return null;
    }

    private String filterKey(Request request, String query) throws ServerError {
        return qmSession(request, request.query("sessionId")).userId() + "\n" + query;
    }

    private String completionKey(Request request) throws ServerError {
        return String.join("\n", qmSession(request, request.query("sessionId")).userId(), request.query("dataSourceId"),
            request.query("logicalDataSourceName"), request.query("currentCatalog"), request.query("currentSchema"));
    }

    private Conversation conversation(Request request) throws ServerError {
        Conversation conversation = conversations.get(request.query("conversationId"));
        if (conversation == null || !conversation.ownerId.equals(request.session().user.userId)) {
            throw new ServerError(404, "No conversation " + request.query("conversationId"));
        }
        return conversation;
    }

    private static QMAIConversationHistory toHistory(String conversationId, Conversation conversation) {
        return new QMAIConversationHistory(conversationId, conversation.name, conversation.profileId, conversation.engineId,
            conversation.messages, conversation.context);
    }
}
