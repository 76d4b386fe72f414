/*
 * Wraps the AIHelp support SDK in a lazily created singleton, and init starts the SDK on the
 * current activity and registers this object for the initialized callback. Until that callback
 * arrives, updateLanguage and startGetUnreadCnt only store their argument, and onAIHelpInitialized
 * replays whatever is stored. Once initialized, startGetUnreadCnt binds the user id and polls for
 * unread messages, forwarding each count to Unity as JSON. showElva first pushes user details
 * through updateUserInfo, then opens a bot conversation or the FAQ view depending on the role
 * string.
 */
package com.velvatro.util;

import android.util.Log;

import com.velvatro.BaseActivity;
import com.velvatro.common.RGGameMessageName;

import java.util.ArrayList;
import java.util.Arrays;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONObject;

public class AIHelpManager implements OnAIHelpInitializedCallback {
    private static AIHelpManager _instance;

    public static final String TAG = "AIHelpManager";

    /**
     * Set only by onAIHelpInitialized; it decides whether calls go to the SDK now or are deferred.
     */
    private boolean _initialized = false;
    /**
     * Each pending slot holds a single value, so repeated calls before initialization keep only
     * the last one.
     */
    private String _pendingLang = null;
    private String _pendingUid = null;

    public static AIHelpManager getInstance() {
        if (null == _instance) {
            _instance = new AIHelpManager();
        }
        return _instance;
    }

    public void init() {
        try {
            String domainName = "yourcompany.aihelp.example";
            String appId = "YOUR_AIHELP_APP_ID";
            String appKey = "YOUR_AIHELP_APP_KEY";
            AIHelpSupport.init(BaseActivity.current, appKey, domainName, appId);
            AIHelpSupport.setOnAIHelpInitializedCallback(this); //注册回调函数

        } catch (Exception e) {
            // The failure is only logged, so _initialized stays false and later language or uid
            // calls keep being stored rather than applied.
            Log.e(TAG, "AIHelp init  errorMsg: " + e);

        }
    }

    @Override
    public void onAIHelpInitialized() {
        // The flag is set before the replay so that the replayed calls take their initialized
        // branch instead of storing the value again.
        _initialized = true;
        if (_pendingLang != null){
            updateLanguage(_pendingLang);
        }
        if (_pendingUid != null){
            startGetUnreadCnt(_pendingUid);
        }
    }

    public  void updateLanguage(String lang){
        if (_initialized){
            // Clearing the slot keeps a value that has already been applied from being replayed
            // later.
            _pendingLang = null;
            AIHelpSupport.updateSDKLanguage(lang);
        }
        else{
            _pendingLang = lang;
        }
    }

    public void startGetUnreadCnt(String uid){
        if (_initialized){
            _pendingUid = null;
            // The user info is reset before the id is set, so only the new uid is attached when
            // polling starts.
            AIHelpSupport.resetUserInfo();
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(uid).build());
            AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
                @Override
                public void onMessageCountArrived(int cnt) {
                    // Each count is wrapped as a one-field object, for example 3 becomes
                    // {"cnt":3}.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("cnt", cnt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UnityMessage.send(RGGameMessageName.SYNC_ELVA_UNREAD_COUNT, data.toString());
                }
            });
        }
        else{
            _pendingUid = uid;
        }

    }

    // 设置用户信息, 便于AI客服和人工更加智能的客服
    public void updateUserInfo(String userName, String userId, String serverId, String userTags, String customData) {

        JSONObject jsonObject = new JSONObject();
        try {
            // customData is read as comma-separated key:value pairs split at the first colon, so
            // "vip:3,zone:a:b" gives {"vip":"3","zone":"a:b"}. Entries without a colon are
            // skipped, a repeated key keeps its later value, and null or empty input yields {}.
            if (customData != null && customData.length() > 0) {

                ArrayList<String> customDataList = new ArrayList<>(Arrays.asList(customData.split(",")));
                int len = customDataList.size();
                if(len>0){
                    for (String value : customDataList) {
                        String[] item = value.split(":", 2);
                        if(item.length == 2){
                            jsonObject.put(item[0],item[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Pairs added before the error are kept, and the user info is still sent below.
            Log.d(TAG, "Elva CustomData error!");
        }

        AIHelpSupport.updateUserInfo(new UserConfig.Builder().setUserId(userId).setUserName(userName).setServerId(serverId).setUserTags(userTags).setCustomData(jsonObject.toString()).build());
    }



    public void showElva(String userName, String userId, String serverId, String userTags, String userRole, String customData

    ) {
        updateUserInfo(userName,userId,serverId,userTags,customData);


        // Roles are matched as substrings and NomalMode is tested first, so a role containing both
        // markers opens the plain bot page. A null role falls through to the FAQ branch.
        if(userRole != null && userRole.indexOf("NomalMode")>=0){
            ConversationConfig.Builder builder = new ConversationConfig.Builder();
            builder.setAlwaysShowHumanSupportButtonInBotPage(true); // 是否在AI客服页面展示人工客服按钮
            builder.setConversationIntent(ConversationIntent.BOT_SUPPORT); // 显示AI客服或者直接显示人工客服

            AIHelpSupport.showConversation(builder.build()); //显示AI客服
        }
        else if(userRole != null && userRole.indexOf("LoadingCall") >=0 ) {
            ConversationConfig.Builder builder = new ConversationConfig.Builder();
            builder.setAlwaysShowHumanSupportButtonInBotPage(true); // 是否在AI客服页面展示人工客服按钮
            builder.setConversationIntent(ConversationIntent.BOT_SUPPORT); // 显示AI客服或者直接显示人工客服

            // The story node is the only difference from the NomalMode branch.
            builder.setStoryNode("LOADINGWELCOMETEXT");
            AIHelpSupport.showConversation(builder.build());
        }else {
            // The FAQ view embeds the same bot conversation config, and the entry to it is always
            // shown.
            FaqConfig.Builder faqConfigBuilder = new FaqConfig.Builder(); //若只展示FAQ和讨论社区,调用此配置类
            ConversationConfig.Builder conversationConfigBuilder = new ConversationConfig.Builder(); //若需要展示客服配置,调用此配置类
            faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS); //设置显示AI客服或人工客服的时机
            conversationConfigBuilder.setAlwaysShowHumanSupportButtonInBotPage(true); // 是否在AI客服页面展示人工客服按钮
            conversationConfigBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT); // 显示AI客服或者直接显示人工客服
            faqConfigBuilder.setConversationConfig(conversationConfigBuilder.build());

            AIHelpSupport.showAllFAQSections(faqConfigBuilder.build());
        }
    }
}
