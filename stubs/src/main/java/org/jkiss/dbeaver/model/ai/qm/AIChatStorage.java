// Stand-in for the host platform's AIChatStorage: only the members this project uses.
package org.jkiss.dbeaver.model.ai.qm;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;

/**
 * Keeps AI conversations, their messages and what they cost.
 */
public interface AIChatStorage {

    List<QMAIConversationHistory> findConversations(String sessionId) throws DBException;

    void saveConversation(String sessionId, QMAIConversationHistory chat) throws DBException;

    void appendMessages(String conversationId, List<QMAIChatMessage> messages) throws DBException;

    void deleteMessage(String conversationId, int messageId) throws DBException;

    void extendContext(String conversationId, Set<QMAIContextObject> extra) throws DBException;

    void deleteConversation(String conversationId) throws DBException;

    void changeConversationProfile(String conversationId, String profileId, String engineId) throws DBException;

    void renameConversation(String conversationId, String newName) throws DBException;

    List<QMAIMessageMeta> getConversationHistoryMeta(UUID conversationId) throws DBException;

    List<QMAIMessageMeta> getConversationHistoryMeta(String sessionId, String engineId, Instant from, Instant to) throws DBException;
}
