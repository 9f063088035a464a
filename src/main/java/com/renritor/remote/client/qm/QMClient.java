/*
 * A client that forwards query-manager, query-history and AI-chat storage operations to a remote
 * server over REST and returns the decoded replies. The constructor builds the base client with an
 * auth interceptor and a trusted-service interceptor taken from the configuration, then swaps in a
 * gson with query-manager type adapters. That gson is the only state the methods share. The
 * methods fall into groups: event and session logging, history cursors decoded into
 * RemoteQMCursor, query-filter values keyed by sessionId, smart-completion history, and chat
 * storage, whose second path segment comes from QMAIChatEndpoints.
 */
package com.renritor.remote.client.qm;

import com.renritor.model.qm.QMEventManager;
import com.renritor.model.qm.QMService;
import com.renritor.model.qm.serializer.QMNestedConnectionInfoSerializer;
import com.renritor.model.qm.serializer.QMTypeAdapter;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.rest.client.MediaType;
import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPConnectionInformation;
import org.jkiss.dbeaver.model.ai.qm.AIChatStorage;
import org.jkiss.dbeaver.model.ai.qm.QMAIChatMessage;
import org.jkiss.dbeaver.model.ai.qm.QMAIContextObject;
import org.jkiss.dbeaver.model.ai.qm.QMAIConversationHistory;
import org.jkiss.dbeaver.model.ai.qm.QMAIMessageMeta;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;
import org.jkiss.dbeaver.model.qm.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;
import org.jkiss.dbeaver.model.qm.meta.QMMDataSourceConnectErrorInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.GsonUtils;
import org.jkiss.utils.MapUtils;

/**
 * Remote implementation of the query manager, event and AI chat storage interfaces. Each method
 * makes exactly one REST call under the "queries" path.
 */
public class QMClient extends AbstractRemoteClient implements QMService, QMEventManager, AIChatStorage {

    /**
     * First path segment for every endpoint in this class, including the chat endpoints. Changing
     * it moves all of them at once.
     */
    private static final String QUERIES = "queries";

    /**
     * The configuration must supply the API URL, the session-refresh function, the credentials
     * provider and the certificate. Each one is read only once, here, when the client is built.
     */
    public QMClient(QMClientConfiguration clientConfiguration) {
        super(
                clientConfiguration.getApiUrl(),
                List.of(
                        new DCAuthInterceptor(
                                clientConfiguration.getRefreshSMSessionFunction(),
                                clientConfiguration.getCredentialsProvider()),
                        new DCTrustedServiceInterceptor(clientConfiguration.getDcCertificate())
                )
        );

        // The inherited gson is replaced after super() so that responses and bodies use these
        // adapters. The transaction and statement execute types share a single serializer instance
        // type.
        gson = GsonUtils.gsonBuilder()
                .registerTypeAdapter(QMMObject.class, new QMTypeAdapter())
                .registerTypeAdapter(QMMTransactionInfo.class, new QMNestedConnectionInfoSerializer())
                .registerTypeAdapter(QMMStatementExecuteInfo.class, new QMNestedConnectionInfoSerializer())
                .create();
    }

    /**
     * Void.class tells the request helper that no result is expected, so nothing is returned to
     * the caller.
     */
    @Override
    public void saveEvents(List<QMMetaEvent> events) throws DBException {
        // The query parameter map is empty and the whole event list goes as one JSON body.
        executePostRequest(buildEndpointUrl(QUERIES, "saveEvent"), MapUtils.of(), events, MediaType.JSON, Void.class);
    }

    /**
     * The session info is sent as the body with no query parameters. The server's reply is read as
     * a plain String and returned unchanged.
     */
    @Override
    public String openSession(QMSessionInfo sessionInfo) throws DBException {
        return executePostRequest(buildEndpointUrl(QUERIES, "openSession"), sessionInfo, String.class);
    }

    /**
     * The catch is for Exception, so runtime exceptions from building the URL or running the
     * request are absorbed as well as DBException.
     */
    @Override
    public void closeSession(String appSessionId) {
        // Closing is best-effort. Every failure is swallowed, so this method never throws. The
        // session id goes into the path, not into a query parameter.
        try {
            executeGetRequest(buildEndpointUrl(QUERIES, "closeSession", appSessionId), Void.class);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The admin and supervisor cursors take the same filter type and the same request shape. They
     * differ only in the endpoint name.
     */
    @Override
    public QMEventCursor getAdminQueryHistoryCursor(QMAdminCursorFilter cursorFilter) throws DBException {
        // The response is deserialized straight into RemoteQMCursor, so the server reply must
        // carry its fields (qmEvents, cursorSize).
        return executePostRequestVal(buildEndpointUrl(QUERIES, "getAdminQueryCursor"), cursorFilter, RemoteQMCursor.class);
    }

    /**
     * Like the admin cursor, every event in the reply is held in memory by RemoteQMCursor. Later
     * reads make no further calls.
     */
    @Override
    public QMEventCursor getSupervisorQueryHistoryCursor(QMAdminCursorFilter cursorFilter) throws DBException {
        return executePostRequestVal(buildEndpointUrl(QUERIES, "getSupervisorHistoryCursor"), cursorFilter, RemoteQMCursor.class);
    }

    /**
     * Both the query text and the sessionId are sent as query parameters, and no body is sent.
     */
    @Override
    public Collection<QMQueryFilter> getQueryFilterHistory(String sessionId, String query) throws DBException {
        // A parameterized TypeToken is needed because List.class alone would lose the
        // QMQueryFilter element type to erasure.
        return executeGetRequestVal(
                buildEndpointUrl(QUERIES, "queryFilterHistory"),
                MapUtils.of("query", query, "sessionId", sessionId),
                TypeToken.getParameterized(List.class, QMQueryFilter.class).getType());
    }

    /**
     * Saving and deleting a filter value use the same queryFilterValue path and differ only by
     * HTTP verb. In both, the whole filter object is the body and sessionId is the only query
     * parameter.
     */
    @Override
    public void saveQueryFilterValue(String sessionId, QMQueryFilter queryFilter) throws DBException {
        executePutRequest(buildEndpointUrl(QUERIES, "queryFilterValue"), MapUtils.of("sessionId", sessionId), queryFilter, Void.class);
    }

    /**
     * This DELETE sends the filter in the body, so it needs the overload that takes both a
     * parameter map and a body.
     */
    @Override
    public void deleteQueryFilterValue(String sessionId, QMQueryFilter queryFilter) throws DBException {
        executeDeleteRequest(buildEndpointUrl(QUERIES, "queryFilterValue"), MapUtils.of("sessionId", sessionId), queryFilter, Void.class);
    }

    /**
     * Marking a filter as used has its own path, queryFilterUse, but is sent the same way as a
     * save: a PUT with the filter as the body.
     */
    @Override
    public void useQueryFilter(String sessionId, QMQueryFilter queryFilter) throws DBException {
        executePutRequest(buildEndpointUrl(QUERIES, "queryFilterUse"), MapUtils.of("sessionId", sessionId), queryFilter, Void.class);
    }

    /**
     * This is the non-admin history cursor. It takes a QMCursorFilter rather than the admin filter
     * type, and its reply is decoded the same way.
     */
    @Override
    public QMEventCursor getQueryHistoryCursor(QMCursorFilter cursorFilter) throws DBException {
        return executePostRequestVal(buildEndpointUrl(QUERIES, "getQueryCursor"), cursorFilter, RemoteQMCursor.class);
    }

    /**
     * This reads what saveSmartCompletionHistory writes. The context values use the same parameter
     * names in both maps, so renaming one means changing both. maxCount goes as a number in the
     * query and is passed on without any check.
     */
    @Override
    public List<QMTranslationHistoryItem> readSmartCompletionHistory(
            String sessionId,
            String dataSourceId,
            String logicalDataSourceName,
            String currentCatalog,
            String currentSchema,
            int maxCount) throws DBException {

        // CommonUtils.notEmpty turns a null catalog or schema into an empty string before it is
        // sent.
        return executeGetRequest(
                buildEndpointUrl(QUERIES, "readSmartCompletionHistory"),
                MapUtils.of(
                        "sessionId",
                        sessionId,
                        "dataSourceId",
                        dataSourceId,
                        "logicalDataSourceName",
                        logicalDataSourceName,
                        "currentCatalog",
                        CommonUtils.notEmpty(currentCatalog),
                        "currentSchema",
                        CommonUtils.notEmpty(currentSchema),
                        "maxCount",
                        maxCount
                ),
                TypeToken.getParameterized(List.class, QMTranslationHistoryItem.class).getType()
        );
    }

    /**
     * For example, a call with currentCatalog "main" and a null currentSchema sends
     * currentCatalog=main and currentSchema as an empty string, and the SQL text goes as the POST
     * body.
     */
    @Override
    public void saveSmartCompletionHistory(
            String sessionId,
            String dataSourceId,
            String logicalDataSourceName,
            String currentCatalog,
            String currentSchema,
            String naturalText,
            String sqlText) throws DBException {

        // Here sqlText is the request body and the other values are query parameters. The String
        // response is discarded.
        executePostRequest(
                buildEndpointUrl(QUERIES, "saveSmartCompletionHistory"),
                MapUtils.of(
                        "sessionId",
                        sessionId,
                        "dataSourceId",
                        dataSourceId,
                        "logicalDataSourceName",
                        logicalDataSourceName,
                        "currentCatalog",
                        CommonUtils.notEmpty(currentCatalog),
                        "currentSchema",
                        CommonUtils.notEmpty(currentSchema),
                        "natualText",
                        naturalText
                ), sqlText, String.class);
    }

    /**
     * The connect-error info is the JSON body, and sessionId is the only query parameter.
     */
    @Override
    public void saveDataSourceConnectError(String sessionId, QMMDataSourceConnectErrorInfo dataSourceInfo) throws DBException {
        executePostRequest(
                buildEndpointUrl(QUERIES, "saveDataSourceConnectError"),
                MapUtils.of("sessionId", sessionId),
                dataSourceInfo,
                Void.class);
    }

    /**
     * Unlike closeSession, a failure here reaches the caller as DBException. The reply text is
     * returned as it is.
     */
    @Override
    public String ping() throws DBException {
        return executeGetRequest(
                buildEndpointUrl(QUERIES, "ping"),
                String.class);
    }

    /**
     * The reply is decoded straight into DBPConnectionInformation. The adapters registered in the
     * constructor do not cover this type.
     */
    @Override
    public DBPConnectionInformation getInternalDatabaseInformation() throws DBException {
        return executeGetRequestVal(
                buildEndpointUrl(QUERIES, "databaseInfo"),
                DBPConnectionInformation.class);
    }

    /**
     * Lists every stored conversation for a session. The parameterized TypeToken keeps the element
     * type for gson.
     */
    @Override
    public List<QMAIConversationHistory> findConversations(String sessionId) throws DBException {
        return executeGetRequestVal(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHATS),
                MapUtils.of("sessionId", sessionId),
                TypeToken.getParameterized(List.class, QMAIConversationHistory.class).getType());
    }

    /**
     * A whole conversation is written in one call. Its messages can also be added separately
     * through appendMessages.
     */
    @Override
    public void saveConversation(String sessionId, QMAIConversationHistory chat) throws DBException {
        // This is a PUT to the same path that findConversations reads with GET. The chat is the
        // body.
        executePutRequest(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHATS), MapUtils.of("sessionId", sessionId), chat, Void.class
        );
    }

    /**
     * An empty list is still sent as one request, because the list is not checked before sending.
     */
    @Override
    public void appendMessages(String conversationId, List<QMAIChatMessage> messages) throws DBException {
        // The whole list is sent in one request, keyed by conversationId.
        executePutRequest(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHAT_MESSAGES_ENDPOINT), MapUtils.of("conversationId", conversationId), messages, Void.class
        );
    }

    @Override
    public void deleteMessage(String conversationId, int messageId) throws DBException {
        // messageId travels as a query parameter together with conversationId. There is no body.
        executeDeleteRequest(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHAT_MESSAGE_ENDPOINT),
                MapUtils.of("conversationId", conversationId, "messageId", messageId), Void.class
        );
    }

    /**
     * Gson writes the Set as a JSON array, so element order in the body follows the set's
     * iteration order.
     */
    @Override
    public void extendContext(String conversationId, Set<QMAIContextObject> extra) throws DBException {
        executePutRequest(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHAT_CONTEXT_ENDPOINT), MapUtils.of("conversationId", conversationId), extra, Void.class
        );
    }

    /**
     * Only the conversationId is sent, as a query parameter. The DELETE has no body.
     */
    @Override
    public void deleteConversation(String conversationId) throws DBException {
        executeDeleteRequest(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHAT_ENDPOINT), MapUtils.of("conversationId", conversationId), Void.class
        );
    }

    /**
     * This uses the PUT overload that has no body argument, unlike the other chat PUTs here.
     */
    @Override
    public void changeConversationProfile(String conversationId, String profileId, String engineId) throws DBException {
        // All three values are query parameters and no body is sent.
        executePutRequest(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHAT_PROFILE_ENDPOINT), MapUtils.of(
                        "conversationId", conversationId,
                        "profileId", profileId,
                        "engineId", engineId
                ), Void.class
        );
    }

    /**
     * The name string itself is serialized as the body, so gson sends it as JSON text rather than
     * as a form field.
     */
    @Override
    public void renameConversation(String conversationId, String newName) throws DBException {
        // Unlike the profile change, the new name is the request body, not a query parameter.
        executePutRequest(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.CHAT_NAME_ENDPOINT), MapUtils.of("conversationId", conversationId), newName, Void.class
        );
    }

    /**
     * conversationId must be non-null, because toString would throw NullPointerException before
     * any request is made. The UUID travels in its standard hyphenated text form.
     */
    @Override
    public List<QMAIMessageMeta> getConversationHistoryMeta(UUID conversationId) throws DBException {
        return executeGetRequestVal(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.METRICS_ENDPOINT),
                MapUtils.of("conversationId", conversationId.toString()),
                TypeToken.getParameterized(List.class, QMAIMessageMeta.class).getType());
    }

    /**
     * This targets the same metrics endpoint as the UUID overload. The two calls differ only in
     * which query parameters they send: session, engine and time window here, and a conversation
     * id there.
     */
    @Override
    public List<QMAIMessageMeta> getConversationHistoryMeta(String sessionId, String engineId, Instant from, Instant to) throws DBException {
        // Both instants must be non-null. They are sent as epoch milliseconds, so precision below
        // a millisecond is dropped. For example, Instant.ofEpochSecond(1, 500_999_999) becomes
        // 1500.
        return executeGetRequestVal(
                buildEndpointUrl(QUERIES, QMAIChatEndpoints.METRICS_ENDPOINT),
                MapUtils.of(
                        "sessionId",
                        sessionId,
                        "engineId",
                        engineId,
                        "from",
                        from.toEpochMilli(),
                        "to",
                        to.toEpochMilli()
                ),
                TypeToken.getParameterized(List.class, QMAIMessageMeta.class).getType());
    }
}
