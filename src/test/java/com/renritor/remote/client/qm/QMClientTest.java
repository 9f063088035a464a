package com.renritor.remote.client.qm;

import com.renritor.model.ai.rag.RAGDataSourceKey;
import com.renritor.model.ai.rag.RAGEmbeddedRecord;
import com.renritor.model.ai.rag.RAGObjectKey;
import com.renritor.model.ai.rag.RAGPrefixRelevantRecordFilter;
import com.renritor.model.ai.rag.RAGRelevantRecordFilter;
import com.renritor.remote.client.StandInServerTestBase;
import com.renritor.remote.client.dc.DCRemoteSession;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.qm.QMAIChatMessage;
import org.jkiss.dbeaver.model.ai.qm.QMAIContextObject;
import org.jkiss.dbeaver.model.ai.qm.QMAIConversationHistory;
import org.jkiss.dbeaver.model.ai.qm.QMAIMessageMeta;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;
import org.jkiss.dbeaver.model.qm.QMMetaEventEntity;
import org.jkiss.dbeaver.model.qm.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;
import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMDataSourceConnectErrorInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QMClientTest extends StandInServerTestBase {

    /** A query manager configuration for a session signed in as the admin, as the workspace builds it. */
    private QMClientConfiguration configuration() throws DBException {
        // Each configuration signs in afresh, so every test gets its own session and token.
        DCRemoteSession session = signIn("admin", "secret");
        return QMClientConfiguration.builder()
            .setApiUrl(server.getUrl() + "/qm/")
            .setCredentialsProvider(session)
            .setRefreshSMSessionFunction(session::refreshSMSession)
            .build();
    }

    private static List<QMMetaEventEntity> readAll(QMEventCursor cursor) throws DBException {
        List<QMMetaEventEntity> events = new ArrayList<>();
        // Drains the cursor until hasNextEvent reports no more; the cursor itself must end there,
        // even when its reported total is larger than what it holds.
        while (cursor.hasNextEvent(null)) {
            events.add(cursor.nextEvent(null));
        }
        return events;
    }

    @Test
    void queryHistoryIsSavedAndReadThroughCursorsFiltersAndCompletions() throws Exception {
        QMClient qm = new QMClient(configuration());
        String sessionId = qm.openSession(new QMSessionInfo("desktop"));
        QMMConnectionInfo connection = new QMMConnectionInfo(1, 10, "pg", "Postgres");
        // Both statements run on one connection under the session just opened; row counts 5 and 1
        // are kept with them.
        qm.saveEvents(List.of(
            new QMMetaEvent(new QMMStatementExecuteInfo(2, 11, connection, "select * from orders", 5, null), QMMetaEvent.Action.END, sessionId),
            new QMMetaEvent(new QMMStatementExecuteInfo(3, 12, connection, "delete from carts", 1, null), QMMetaEvent.Action.END, sessionId)));

        // The upper-case text "ORDERS" still matches "select * from orders", so the match ignores
        // case and picks just the first statement.
        List<QMMetaEventEntity> orders = readAll(qm.getQueryHistoryCursor(new QMCursorFilter("ORDERS")));
        assertEquals(1, orders.size());
        // The row count of 5 survives the round trip, and the cast shows the event comes back as
        // the same kind of object.
        assertEquals(5, ((QMMStatementExecuteInfo) orders.get(0).getObject()).getRowCount());
        // A total above the events delivered, as a paged answer gives, ends at the last one delivered
        assertEquals(orders, readAll(new RemoteQMCursor(orders, 5)));
        // Both saved statements belong to the admin, so the admin cursor totals 2; the supervisor
        // cursor totals 0 here.
        assertEquals(2, qm.getAdminQueryHistoryCursor(new QMAdminCursorFilter(null, "admin")).getTotalSize());
        assertEquals(0, qm.getSupervisorQueryHistoryCursor(new QMAdminCursorFilter(null, null)).getTotalSize());

        QMQueryFilter byId = new QMQueryFilter("select * from orders", "id > 10");
        QMQueryFilter byName = new QMQueryFilter("select * from orders", "name like 'a%'");
        qm.saveQueryFilterValue(sessionId, byId);
        qm.saveQueryFilterValue(sessionId, byName);
        // Both filters were saved before this; after byId is used it comes first in the history,
        // followed by byName.
        qm.useQueryFilter(sessionId, byId);
        assertEquals(List.of(byId, byName), List.copyOf(qm.getQueryFilterHistory(sessionId, "select * from orders")));
        // Deleting one value leaves the other filter for the same query text in place.
        qm.deleteQueryFilterValue(sessionId, byId);
        assertEquals(List.of(byName), List.copyOf(qm.getQueryFilterHistory(sessionId, "select * from orders")));

        qm.saveSmartCompletionHistory(sessionId, "pg", "Postgres", null, "public", "all orders", "select * from orders");
        qm.saveSmartCompletionHistory(sessionId, "pg", "Postgres", null, "public", "all carts", "select * from carts");
        // With a limit of 1, only the entry saved last ("all carts") is returned, so the newest
        // entry comes first.
        assertEquals(List.of(new QMTranslationHistoryItem("all carts", "select * from carts")),
            qm.readSmartCompletionHistory(sessionId, "pg", "Postgres", null, "public", 1));

        // A connect error counts as a query event too: 2 statements plus this error give the total
        // of 3.
        qm.saveDataSourceConnectError(sessionId, new QMMDataSourceConnectErrorInfo(4, 13, "mysql", "Access denied"));
        assertEquals(3, qm.getQueryHistoryCursor(new QMCursorFilter(null)).getTotalSize());
        assertTrue(qm.ping().startsWith("pong"));
        // The server reports the same count of 3 in the product name of its internal database
        // information.
        assertTrue(qm.getInternalDatabaseInformation().getDatabaseProductName().contains("3 query events"));
        qm.closeSession(sessionId);
        // After the session is closed, saving under its id fails with DBException.
        assertThrows(DBException.class, () -> qm.saveEvents(List.of(new QMMetaEvent(connection, QMMetaEvent.Action.BEGIN, sessionId))));
    }

    @Test
    void everyKindOfMetaObjectComesBackWholeAndInOrder() throws Exception {
        QMClient qm = new QMClient(configuration());
        String sessionId = qm.openSession(new QMSessionInfo("desktop"));
        QMMConnectionInfo connection = new QMMConnectionInfo(1, 10, "pg", "Postgres");
        QMMTransactionInfo transaction = new QMMTransactionInfo(2, 11, connection, true);
        // The connection and its transaction point at each other, so saving them has to carry the
        // link across.
        connection.setTransaction(transaction);
        qm.saveEvents(List.of(
            new QMMetaEvent(connection, QMMetaEvent.Action.BEGIN, sessionId),
            new QMMetaEvent(transaction, QMMetaEvent.Action.UPDATE, sessionId),
            new QMMetaEvent(new QMMStatementExecuteInfo(3, 12, connection, "select 1", 1, "none"), QMMetaEvent.Action.END, sessionId),
            new QMMetaEvent(new QMMDataSourceConnectErrorInfo(4, 13, "mysql", "Access denied"), QMMetaEvent.Action.END, sessionId)));

        List<QMMetaEventEntity> events = readAll(qm.getQueryHistoryCursor(new QMCursorFilter(null)));
        // The ids given to the constructors (1 to 4) come back in the order the events were saved.
        assertEquals(List.of(1L, 2L, 3L, 4L), events.stream().map(QMMetaEventEntity::getId).toList());
        QMMConnectionInfo readConnection = (QMMConnectionInfo) events.get(0).getObject();
        assertEquals("Postgres", readConnection.getContainerName());
        // The committed flag is reached through the connection, so the rebuilt connection must
        // hold its transaction.
        assertTrue(readConnection.getTransaction().isCommitted());
        QMMTransactionInfo readTransaction = (QMMTransactionInfo) events.get(1).getObject();
        assertEquals("pg", readTransaction.getConnection().getContainerId());
        // The rebuilt transaction and the one its connection points to are a single object, not
        // two copies.
        assertSame(readTransaction, readTransaction.getConnection().getTransaction());
        QMMStatementExecuteInfo statement = (QMMStatementExecuteInfo) events.get(2).getObject();
        assertEquals("select 1", statement.getQueryString());
        assertEquals("Postgres", statement.getConnection().getContainerName());
        assertEquals("Access denied", ((QMMDataSourceConnectErrorInfo) events.get(3).getObject()).getErrorMessage());
        // The action saved with each event is kept, here UPDATE for the transaction.
        assertEquals(QMMetaEvent.Action.UPDATE, events.get(1).getAction());
    }

    @Test
    void closingASessionNeverFails() throws Exception {
        QMClient qm = new QMClient(configuration());
        assertDoesNotThrow(() -> qm.closeSession("no-such-session"));
        // With the server stopped, closing a session still does not throw.
        server.stop();
        assertDoesNotThrow(() -> qm.closeSession("any"));
    }

    @Test
    void aiConversationsKeepMessagesContextAndMetrics() throws Exception {
        QMClient qm = new QMClient(configuration());
        String sessionId = qm.openSession(new QMSessionInfo("desktop"));
        // The same id is passed as text to the conversation calls and as a UUID to the
        // per-conversation metadata lookup.
        UUID id = UUID.randomUUID();
        qm.saveConversation(sessionId, new QMAIConversationHistory(id.toString(), "Orders", "default", "gpt",
            List.of(new QMAIChatMessage(1, "user", "top orders?", 12, 1_000)), Set.of()));
        qm.appendMessages(id.toString(), List.of(new QMAIChatMessage(2, "assistant", "select ...", 30, 2_000),
            new QMAIChatMessage(3, "user", "thanks", 2, 3_000)));
        // Removing message 3 leaves messages 1 and 2, with 12 and 30 tokens, as checked below.
        qm.deleteMessage(id.toString(), 3);
        qm.extendContext(id.toString(), Set.of(new QMAIContextObject("table", "public.orders")));
        qm.renameConversation(id.toString(), "Top orders");
        // The profile change also replaces the engine id, which becomes "mini".
        qm.changeConversationProfile(id.toString(), "fast", "mini");

        QMAIConversationHistory chat = qm.findConversations(sessionId).get(0);
        assertEquals("Top orders", chat.name());
        assertEquals("mini", chat.engineId());
        assertEquals(2, chat.messages().size());
        assertEquals(Set.of(new QMAIContextObject("table", "public.orders")), chat.context());
        assertEquals(List.of(12, 30), qm.getConversationHistoryMeta(id).stream().map(QMAIMessageMeta::tokenCount).toList());
        // Only message 2, stamped 2000 ms, falls in the 1500 to 2500 ms window: message 1 at 1000
        // ms is earlier and message 3 was deleted.
        assertEquals(List.of(2), qm.getConversationHistoryMeta(sessionId, "mini", Instant.ofEpochMilli(1_500), Instant.ofEpochMilli(2_500))
            .stream().map(QMAIMessageMeta::messageId).toList());
        qm.deleteConversation(id.toString());
        // Deleting the conversation leaves the session with none, so the lookup returns an empty
        // list.
        assertEquals(List.of(), qm.findConversations(sessionId));
    }

    @Test
    void embeddingsAreSavedFoundRankedAndDeleted() throws Exception {
        RAGStorageClient rag = new RAGStorageClient(configuration());
        RAGDataSourceKey pg = new RAGDataSourceKey("p1", "pg");
        RAGDataSourceKey my = new RAGDataSourceKey("p1", "my");
        RAGObjectKey orders = new RAGObjectKey(pg, "public.orders");
        // All three vectors have length 1 (0.6² + 0.8² = 1), so ranking by dot product or by
        // cosine gives the same order.
        rag.save(List.of(
            new RAGEmbeddedRecord(orders, "orders table", new float[]{1, 0}, 1_000),
            new RAGEmbeddedRecord(new RAGObjectKey(pg, "public.carts"), "carts table", new float[]{0.6f, 0.8f}, 1_000),
            new RAGEmbeddedRecord(new RAGObjectKey(my, "shop.items"), "items table", new float[]{0, 1}, 5_000)));

        assertEquals("orders table", rag.findByKeys(List.of(orders)).get(0).text());
        // Against the query vector {0, 1}, items scores 1, carts 0.8 and orders 0; the limit of 2
        // keeps the top two.
        assertEquals(List.of("items table", "carts table"), rag.findRelevantRecords(new RAGRelevantRecordFilter(new float[]{0, 1}, 2, null))
            .stream().map(RAGEmbeddedRecord::text).toList());
        // Restricting to the pg source and the prefix "public.c" leaves only carts, even though
        // the limit allows 5.
        assertEquals(List.of("carts table"), rag.findRelevantRecords(new RAGPrefixRelevantRecordFilter(new float[]{0, 1}, 5, List.of(pg), "public.c"))
            .stream().map(RAGEmbeddedRecord::text).toList());
        // The pg records are stamped 1000 ms and the my record 5000 ms, so only pg is older than
        // 2000 ms.
        assertEquals(List.of(pg), rag.findStaleDataSources(Instant.ofEpochMilli(2_000)));
        rag.deleteByDatasourceIds(List.of(pg));
        assertEquals(List.of(), rag.findByKeys(List.of(orders)));
    }
}
