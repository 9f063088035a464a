package com.renritor.model.ai.rag;

/**
 * A database object with an embedding: its data source and its path there.
 */
public record RAGObjectKey(RAGDataSourceKey dataSource, String objectPath) {
}
