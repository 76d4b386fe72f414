/* Stand-in for the AIHelp SDK's ShowConversationMoment: when the FAQ screen offers the
   conversation. */
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    NEVER, ALWAYS
}
