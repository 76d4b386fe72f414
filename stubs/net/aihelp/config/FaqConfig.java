/* Stand-in for the AIHelp SDK's FaqConfig: how the FAQ screen offers the conversation. */
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public final class FaqConfig {
    private final ShowConversationMoment showConversationMoment;
    private final ConversationConfig conversationConfig;

    private FaqConfig(Builder builder) {
        showConversationMoment = builder.showConversationMoment;
        conversationConfig = builder.conversationConfig;
    }

    public ShowConversationMoment getShowConversationMoment() {
        return showConversationMoment;
    }

    public ConversationConfig getConversationConfig() {
        return conversationConfig;
    }

    public static final class Builder {
        private ShowConversationMoment showConversationMoment = ShowConversationMoment.NEVER;
        private ConversationConfig conversationConfig = new ConversationConfig.Builder().build();

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            this.showConversationMoment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            this.conversationConfig = conversationConfig;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
