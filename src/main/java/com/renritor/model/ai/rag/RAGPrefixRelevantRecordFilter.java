package com.renritor.model.ai.rag;

import java.util.List;

/**
 * Like RAGRelevantRecordFilter, among the objects whose path starts with the prefix.
 */
public record RAGPrefixRelevantRecordFilter(float[] embedding, int limit, List<RAGDataSourceKey> dataSources, String objectPathPrefix) {
}
