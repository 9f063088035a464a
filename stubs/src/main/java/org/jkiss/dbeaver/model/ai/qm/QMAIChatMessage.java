// Stand-in for the host platform's QMAIChatMessage: only the members this project uses.
package org.jkiss.dbeaver.model.ai.qm;

/**
 * A message of an AI conversation, with the tokens it took.
 */
public record QMAIChatMessage(int messageId, String role, String content, int tokenCount, long timestamp) {
}
