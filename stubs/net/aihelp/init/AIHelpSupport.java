/* Stand-in for the AIHelp SDK's AIHelpSupport: the customer-support service. init reports ready on
   the main looper; language and user info are kept; unread polling reports the user's unread count
   (0 unless a test set one); the conversation and FAQ screens are started from the init context
   with their config in the intent's extras. */
package net.aihelp.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public final class AIHelpSupport {
    public static final String ACTION_SUPPORT = "net.aihelp.action.SUPPORT";
    public static final String EXTRA_FAQ = "faq";
    public static final String EXTRA_CONVERSATION_INTENT = "conversation_intent";
    public static final String EXTRA_ALWAYS_SHOW_HUMAN_SUPPORT = "always_show_human_support";
    public static final String EXTRA_STORY_NODE = "story_node";
    public static final String EXTRA_SHOW_CONVERSATION_MOMENT = "show_conversation_moment";
    private static final String TAG = "AIHelp";
    private static final String PREFS = "aihelp";
    private static final String KEY_UNREAD = "unread_count";

    private static Context context;
    private static boolean initialized;
    private static OnAIHelpInitializedCallback initCallback;
    private static String language;
    private static UserConfig userConfig;

    private AIHelpSupport() {
    }

    public static void init(Context initContext, String appKey, String domain, String appId) {
        context = initContext;
        initialized = false;
        Log.i(TAG, "init " + appId + " at " + domain);
        // Ready is posted to the main looper with no network work, and appKey is never used,
        // unlike AIHelp, which needs the key to reach its service before it is ready.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (initCallback != null) {
                initCallback.onAIHelpInitialized();
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initCallback = callback;
        if (initialized) {
            new Handler(Looper.getMainLooper()).post(callback::onAIHelpInitialized);
        }
    }

    public static void updateSDKLanguage(String lang) {
        language = lang;
    }

    public static void resetUserInfo() {
        userConfig = null;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        // One count is read from local preferences and reported once, while AIHelp keeps polling
        // its server for the unread count.
        int count = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_UNREAD, 0);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMessageCountArrived(count));
    }

    public static void showConversation(ConversationConfig config) {
        Intent intent = supportIntent(false);
        putConversation(intent, config);
        context.startActivity(intent);
    }

    public static void showAllFAQSections(FaqConfig config) {
        Intent intent = supportIntent(true);
        intent.putExtra(EXTRA_SHOW_CONVERSATION_MOMENT, config.getShowConversationMoment().name());
        putConversation(intent, config.getConversationConfig());
        context.startActivity(intent);
    }

    /** Test hook: the user's unread message count that polling reports. */
    public static void setUnreadCount(Context anyContext, int count) {
        anyContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_UNREAD, count).commit();
    }

    /** Test view: the language last given to updateSDKLanguage. */
    public static String getSDKLanguage() {
        return language;
    }

    /** Test view: the user info last given, null after resetUserInfo. */
    public static UserConfig getUserConfig() {
        return userConfig;
    }

    private static Intent supportIntent(boolean faq) {
        Intent intent = new Intent(ACTION_SUPPORT).setPackage(context.getPackageName()).putExtra(EXTRA_FAQ, faq);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void putConversation(Intent intent, ConversationConfig config) {
        intent.putExtra(EXTRA_CONVERSATION_INTENT, config.getConversationIntent().name())
                .putExtra(EXTRA_ALWAYS_SHOW_HUMAN_SUPPORT, config.isAlwaysShowHumanSupportButtonInBotPage())
                .putExtra(EXTRA_STORY_NODE, config.getStoryNode());
    }
}
