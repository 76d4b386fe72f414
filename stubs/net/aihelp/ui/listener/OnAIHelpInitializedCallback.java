/* Stand-in for the AIHelp SDK's OnAIHelpInitializedCallback: told when the SDK is ready. */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
