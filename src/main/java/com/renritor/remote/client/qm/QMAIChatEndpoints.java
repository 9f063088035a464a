/*
 * Groups string constants naming relative REST resource paths for conversations, single
 * conversations and their parts, and metrics.
 */
package com.renritor.remote.client.qm;

public final class QMAIChatEndpoints {
    public static final String CHATS = "conversations";
    public static final String CHAT_ENDPOINT = "conversation";
    public static final String CHAT_PROFILE_ENDPOINT = "conversation/profile";
    public static final String CHAT_NAME_ENDPOINT = "conversation/name";
    public static final String CHAT_MESSAGES_ENDPOINT = "conversation/messages";
    public static final String CHAT_MESSAGE_ENDPOINT = "conversation/message";
    public static final String CHAT_CONTEXT_ENDPOINT = "conversation/context";
    public static final String METRICS_ENDPOINT = "ai/metrics";
}
