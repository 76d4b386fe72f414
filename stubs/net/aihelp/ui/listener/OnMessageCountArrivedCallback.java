/* Stand-in for the AIHelp SDK's OnMessageCountArrivedCallback: told the user's unread message
   count. */
package net.aihelp.ui.listener;

public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int count);
}
