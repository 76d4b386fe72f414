/* Stand-in for the AIHelp SDK's ConversationIntent: whether a conversation opens with the bot or
   with a human agent. */
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT, HUMAN_SUPPORT
}
