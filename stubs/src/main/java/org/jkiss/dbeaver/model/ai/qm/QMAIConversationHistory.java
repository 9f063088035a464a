// Stand-in for the host platform's QMAIConversationHistory: only the members this project uses.
package org.jkiss.dbeaver.model.ai.qm;

import java.util.List;
import java.util.Set;

/**
 * An AI conversation: its name, the profile and engine it runs on, its messages and context.
 */
public record QMAIConversationHistory(
    String conversationId,
    String name,
    String profileId,
    String engineId,
    List<QMAIChatMessage> messages,
    Set<QMAIContextObject> context
) {
}
