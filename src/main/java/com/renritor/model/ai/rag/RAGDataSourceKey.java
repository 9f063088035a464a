package com.renritor.model.ai.rag;

/**
 * A data source whose objects have embeddings.
 */
public record RAGDataSourceKey(String projectId, String dataSourceId) {
}
