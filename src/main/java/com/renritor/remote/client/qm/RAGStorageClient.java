/*
 * Implements the embedding-storage contract by sending each operation as an HTTP request to a
 * remote service under the "rag" path. The service handles all of the storage and searching. The
 * constructor takes the URL, certificate, session-refresh function and credentials from a
 * QMClientConfiguration. It registers one interceptor for authentication and one for
 * trusted-service checks, and every request then passes through both of them. Each method picks an
 * endpoint name, sends its argument as a JSON body or a query parameter, and maps the reply back
 * into model types.
 */
package com.renritor.remote.client.qm;

import com.renritor.model.ai.rag.RAGDataSourceKey;
import com.renritor.model.ai.rag.RAGEmbeddedRecord;
import com.renritor.model.ai.rag.RAGEmbeddingStorage;
import com.renritor.model.ai.rag.RAGObjectKey;
import com.renritor.model.ai.rag.RAGPrefixRelevantRecordFilter;
import com.renritor.model.ai.rag.RAGRelevantRecordFilter;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.rest.client.MediaType;
import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.MapUtils;

public class RAGStorageClient extends AbstractRemoteClient implements RAGEmbeddingStorage {
    /**
     * Prefix for every endpoint, so each URL is built as "rag" followed by the operation name.
     */
    private static final String RAG = "rag";

    public RAGStorageClient(QMClientConfiguration clientConfiguration) {
        super(
                clientConfiguration.getApiUrl(),
                5_000,
                120_000,
                List.of(
                        new DCAuthInterceptor(
                                clientConfiguration.getRefreshSMSessionFunction(),
                                clientConfiguration.getCredentialsProvider()),
                        new DCTrustedServiceInterceptor(clientConfiguration.getDcCertificate())
                )
        );
    }

    @Override
    public void save(Collection<RAGEmbeddedRecord> records) throws DBException {
        // Uses Void.class as the response type, so the reply body is not mapped into anything and
        // only a failure shows up, as a DBException.
        executePostRequest(buildEndpointUrl(RAG, "saveEmbeddings"), MapUtils.of(), records, MediaType.JSON, Void.class);
    }

    @Override
    public List<RAGEmbeddedRecord> findByKeys(Collection<RAGObjectKey> objectKeys) throws DBException {
        // Uses a runtime-built parameterized type for List of RAGEmbeddedRecord, so the JSON array
        // comes back as typed records and not as generic maps.
        return executePostRequestVal(
                buildEndpointUrl(RAG, "findByKeys"),
                MapUtils.of(),
                objectKeys,
                MediaType.JSON,
                TypeToken.getParameterized(List.class, RAGEmbeddedRecord.class).getType()
        );
    }

    @Override
    public List<RAGEmbeddedRecord> findRelevantRecords(RAGRelevantRecordFilter filter) throws DBException {
        return executePostRequestVal(
                buildEndpointUrl(RAG, "findRelevantRecords"),
                MapUtils.of(),
                filter,
                MediaType.JSON,
                TypeToken.getParameterized(List.class, RAGEmbeddedRecord.class).getType()
        );
    }

    /**
     * This overload is picked from the argument's static type at compile time. A prefix filter
     * goes to a different endpoint than the plain relevance filter above.
     */
    @Override
    public List<RAGEmbeddedRecord> findRelevantRecords(RAGPrefixRelevantRecordFilter filter) throws DBException {
        return executePostRequestVal(
                buildEndpointUrl(RAG, "findPrefixRelevantRecords"),
                MapUtils.of(),
                filter,
                MediaType.JSON,
                TypeToken.getParameterized(List.class, RAGEmbeddedRecord.class).getType()
        );
    }

    @Override
    public List<RAGDataSourceKey> findStaleDataSources(Instant olderThan) throws DBException {
        // Sends the cutoff as a query parameter in the ISO-8601 UTC text form from
        // Instant.toString. A null olderThan fails with a NullPointerException before any request
        // is sent.
        return executeGetRequestVal(
                buildEndpointUrl(RAG, "findStaleDatasources"),
                MapUtils.of("olderThan", olderThan.toString()),
                TypeToken.getParameterized(List.class, RAGDataSourceKey.class).getType()
        );
    }

    @Override
    public void deleteByDatasourceIds(Collection<RAGDataSourceKey> keys) throws DBException {
        // Sends the keys as a request body on a DELETE call instead of as query parameters.
        executeDeleteRequest(buildEndpointUrl(RAG, "deleteDatasources"), MapUtils.of(), keys, Void.class);
    }
}
