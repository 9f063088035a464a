package com.renritor.model.ai.rag;

/**
 * The embedding of an object's description, and when it was made (epoch milliseconds).
 */
public record RAGEmbeddedRecord(RAGObjectKey key, String text, float[] embedding, long updatedAt) {
}
