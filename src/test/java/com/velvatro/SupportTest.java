/*
 * Robolectric tests of how RGAndroidUnityHelper drives the AIHelp support SDK. showElva stores the
 * caller's user fields and parsed custom data in AIHelpSupport's user config, then starts a
 * support activity whose extras depend on the role string. Language, user-id sync and unread-count
 * sync requested before callOnEnterGame are held until it runs, so the showElva tests call it (and
 * idle) first. Results are read back through AIHelpSupport getters, the started intent via
 * shown(), and the payloads sent() returns for SyncElvaUnreadCount.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvatro.util.RGAndroidUnityHelper;

import java.util.Arrays;
import java.util.Collections;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;

public class SupportTest extends AppTestBase {
    /**
     * Pops the next started intent, so successive calls read the launches in order, and flattens
     * its action and five extras into one string; a missing boolean extra reads false and a
     * missing string reads "null". With no launch left, i is null and the call throws
     * NullPointerException.
     */
    private String shown() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i.getAction() + " faq=" + i.getBooleanExtra(AIHelpSupport.EXTRA_FAQ, false) + " "
                + i.getStringExtra(AIHelpSupport.EXTRA_CONVERSATION_INTENT) + " human="
                + i.getBooleanExtra(AIHelpSupport.EXTRA_ALWAYS_SHOW_HUMAN_SUPPORT, false) + " node="
                + i.getStringExtra(AIHelpSupport.EXTRA_STORY_NODE) + " moment="
                + i.getStringExtra(AIHelpSupport.EXTRA_SHOW_CONVERSATION_MOMENT);
    }

    @Test // showElva updates user info with parsed custom data, then opens the bot conversation
    public void showElvaOpensBotConversation() throws Exception {
        RGAndroidUnityHelper.callOnEnterGame();
        idle();
        // Custom data is split on commas and each part at its first colon, so "url:a:b" keeps
        // "a:b". "bad" has no colon and is dropped. The repeated vip key ends with the later value
        // "4" but keeps its first position in the JSON.
        RGAndroidUnityHelper.showElva("Ann", "u1", "s1", "t1", "NomalMode", "vip:3,url:a:b,bad,vip:4");
        assertEquals("u1 Ann s1 t1 {\"vip\":\"4\",\"url\":\"a:b\"}", user());
        assertEquals(AIHelpSupport.ACTION_SUPPORT + " faq=false BOT_SUPPORT human=true node= moment=null", shown());
    }

    @Test // LoadingCall opens the conversation at its story node, other roles the FAQ; no custom data gives {}
    public void showElvaRoles() throws Exception {
        RGAndroidUnityHelper.callOnEnterGame();
        idle();
        // A role list containing LoadingCall selects story node LOADINGWELCOMETEXT; null custom
        // data still gives "{}".
        RGAndroidUnityHelper.showElva("Ann", "u1", "s1", "t1", "x,LoadingCall", null);
        assertEquals("{}", AIHelpSupport.getUserConfig().getCustomData());
        assertEquals(AIHelpSupport.ACTION_SUPPORT + " faq=false BOT_SUPPORT human=true node=LOADINGWELCOMETEXT moment=null", shown());
        // An empty custom-data string gives "{}" like null, and the Vip role turns on the FAQ with
        // moment ALWAYS.
        RGAndroidUnityHelper.showElva("Ann", "u1", "s1", "t1", "Vip", "");
        assertEquals("{}", AIHelpSupport.getUserConfig().getCustomData());
        assertEquals(AIHelpSupport.ACTION_SUPPORT + " faq=true BOT_SUPPORT human=true node= moment=ALWAYS", shown());
    }

    @Test // language and unread uid wait for init (last one only), then apply at once
    public void languageAndUnreadUidWaitForInit() throws Exception {
        // Starts with no SDK language, so the assertNull below shows that setElvaLanguage had no
        // effect before init.
        AIHelpSupport.updateSDKLanguage(null);
        AIHelpSupport.setUnreadCount(activity, 3);
        RGAndroidUnityHelper.setElvaLanguage("fr");
        RGAndroidUnityHelper.setElvaLanguage("de");
        RGAndroidUnityHelper.syncGameData("p1", "s1", "a");
        // Only the latest pending sync survives: after init the user id is p2, not p1.
        RGAndroidUnityHelper.syncGameData("p2", "s1", "a");
        idle();
        assertNull(AIHelpSupport.getSDKLanguage());
        assertEquals(0, sent("SyncElvaUnreadCount").size());
        RGAndroidUnityHelper.callOnEnterGame();
        idle();
        assertEquals("de", AIHelpSupport.getSDKLanguage());
        assertEquals("p2", AIHelpSupport.getUserConfig().getUserId());
        assertEquals(Collections.singletonList("{\"cnt\":3}"), sent("SyncElvaUnreadCount"));
        AIHelpSupport.setUnreadCount(activity, 5);
        RGAndroidUnityHelper.setElvaLanguage("es");
        RGAndroidUnityHelper.syncGameData("p3", "s1", "a");
        idle();
        assertEquals("es", AIHelpSupport.getSDKLanguage());
        assertEquals("p3", AIHelpSupport.getUserConfig().getUserId());
        assertEquals(Arrays.asList("{\"cnt\":3}", "{\"cnt\":5}"), sent("SyncElvaUnreadCount"));
    }

    /**
     * Joins id, name, server id, tags and custom data in that order, which is how the expected "u1
     * Ann s1 t1" above maps showElva's arguments Ann, u1, s1, t1.
     */
    private static String user() {
        net.aihelp.config.UserConfig u = AIHelpSupport.getUserConfig();
        return u.getUserId() + " " + u.getUserName() + " " + u.getServerId() + " " + u.getUserTags() + " " + u.getCustomData();
    }
}
