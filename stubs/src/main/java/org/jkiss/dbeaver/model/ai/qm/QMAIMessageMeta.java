// Stand-in for the host platform's QMAIMessageMeta: only the members this project uses.
package org.jkiss.dbeaver.model.ai.qm;

/**
 * What one message of a conversation cost: its engine, tokens and time.
 */
public record QMAIMessageMeta(String conversationId, int messageId, String engineId, int tokenCount, long timestamp) {
}
