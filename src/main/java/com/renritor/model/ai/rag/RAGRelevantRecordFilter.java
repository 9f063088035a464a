package com.renritor.model.ai.rag;

import java.util.List;

/**
 * Asks for the records closest to an embedding, at most limit of them, from the given data
 * sources (all when none are given).
 */
public record RAGRelevantRecordFilter(float[] embedding, int limit, List<RAGDataSourceKey> dataSources) {
}
