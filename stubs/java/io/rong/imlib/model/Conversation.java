package io.rong.imlib.model;

/**
 * Stand-in for the chat SDK's conversation model (io.rong.imlib.model.Conversation), which cannot
 * be had here; only the conversation type the app uses (family group chats).
 */
public class Conversation {

    public enum ConversationType {
        GROUP("group");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name used in conversation URIs: rong://package/conversation/group?targetId=... */
        public String getName() {
            return name;
        }
    }
}
