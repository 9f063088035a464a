package com.renritor.model.ai.rag;

import java.time.Instant;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;

/**
 * Keeps the embeddings of database objects and finds those relevant to a question.
 */
public interface RAGEmbeddingStorage {

    /** Saves the records, replacing those with the same keys. */
    void save(Collection<RAGEmbeddedRecord> records) throws DBException;

    List<RAGEmbeddedRecord> findByKeys(Collection<RAGObjectKey> objectKeys) throws DBException;

    /** The records most similar to the filter's embedding, most similar first. */
    List<RAGEmbeddedRecord> findRelevantRecords(RAGRelevantRecordFilter filter) throws DBException;

    List<RAGEmbeddedRecord> findRelevantRecords(RAGPrefixRelevantRecordFilter filter) throws DBException;

    /** The data sources whose newest record is older than the given time. */
    List<RAGDataSourceKey> findStaleDataSources(Instant olderThan) throws DBException;

    void deleteByDatasourceIds(Collection<RAGDataSourceKey> keys) throws DBException;
}
