/* Stand-in for the AIHelp SDK's ConversationConfig: how the support conversation opens. */
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public final class ConversationConfig {
    private final boolean alwaysShowHumanSupportButtonInBotPage;
    private final ConversationIntent conversationIntent;
    private final String storyNode;

    private ConversationConfig(Builder builder) {
        alwaysShowHumanSupportButtonInBotPage = builder.alwaysShowHumanSupportButtonInBotPage;
        conversationIntent = builder.conversationIntent;
        storyNode = builder.storyNode;
    }

    public boolean isAlwaysShowHumanSupportButtonInBotPage() {
        return alwaysShowHumanSupportButtonInBotPage;
    }

    public ConversationIntent getConversationIntent() {
        return conversationIntent;
    }

    public String getStoryNode() {
        return storyNode;
    }

    public static final class Builder {
        private boolean alwaysShowHumanSupportButtonInBotPage;
        private ConversationIntent conversationIntent = ConversationIntent.BOT_SUPPORT;
        private String storyNode = "";

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            this.alwaysShowHumanSupportButtonInBotPage = show;
            return this;
        }

        public Builder setConversationIntent(ConversationIntent conversationIntent) {
            this.conversationIntent = conversationIntent;
            return this;
        }

        public Builder setStoryNode(String storyNode) {
            this.storyNode = storyNode;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
