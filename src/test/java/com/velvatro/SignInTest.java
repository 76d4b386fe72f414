/*
 * Tests the sign-in bridge. CanPFLogin accepts only Google and Facebook. A FunTap code request
 * runs a native login and then reuses the stored token. A Google sign-in returns its account
 * through an activity result, and a new login signs out the earlier account first. A Facebook
 * login sends success, cancel or error messages. Each test starts with Google signed out, so no
 * last signed-in account carries over between tests.
 */
package com.velvatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.game.sdk.comon.config.AuthenConfigs;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.velvatro.util.RGAndroidUnityHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {
    @Before
    public void signedOut() {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /**
     * Peeks first to keep the intent, then takes the same entry off the queue while checking its
     * request code. A get alone would consume it before the intent could be read.
     */
    private Intent next(int code) {
        Intent i = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Fails the test if the next started screen was asked with a different request code.
        assertEquals(code, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        return i;
    }

    // Only Google and Facebook are offered as sign-in platforms.
    @Test
    public void canLoginGoogleAndFacebookOnly() {
        assertTrue(RGAndroidUnityHelper.CanPFLogin("google"));
        assertTrue(RGAndroidUnityHelper.CanPFLogin("facebook"));
        for (String n : new String[]{"twitter", "funtap", "other"}) assertFalse(RGAndroidUnityHelper.CanPFLogin(n));
    }

    // FunTap: the native login runs when signed out; once signed in the kept token comes at once.
    @Test
    public void funTapCodeAfterNativeLoginThenKeptToken() throws Exception {
        // An empty stored token forces the native login path on the first request.
        AuthenConfigs.getInstance().saveAccessToken("");
        RGAndroidUnityHelper.requestLoginCodeAsync("funtap");
        idle();
        JSONObject code = waitFor("SyncPlatformLoginCode");
        String token = AuthenConfigs.getInstance().getAccessToken();
        assertFalse(token.isEmpty());
        // The code sent to Unity is the token the login stored, with an empty message.
        assertEquals(token, code.getString("code"));
        assertEquals("", code.getString("msg"));
        // With a token now stored, the second request sends its code without waiting for the
        // looper, so the count is already 2.
        RGAndroidUnityHelper.requestLoginCodeAsync("funtap");
        assertEquals(2, sent("SyncPlatformLoginCode").size());
        assertEquals(token, waitFor("SyncPlatformLoginCode").getString("code"));
    }

    // Google: the account comes back through onActivityResult; a new login signs the earlier one out first.
    @Test
    public void googleLoginSendsAccountAndSignsEarlierOut() throws Exception {
        RGAndroidUnityHelper.LoginSNSPF("google");
        Intent screen = next(9002);
        // The sign-in request carries the server client id the app configured.
        assertEquals("YOUR_GOOGLE_VN_CLIENT_ID", screen.getStringExtra("server_client_id"));
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, GoogleSignIn.signInResultIntent("g1", "tk1", "Ann", "ann@x.vn"));
        JSONObject ok = waitFor("OnLoginGoogleSuccess");
        assertEquals("g1", ok.getString("openId"));
        assertEquals("tk1", ok.getString("token"));
        assertEquals("Ann", ok.getString("name"));
        assertEquals("ann@x.vn", ok.getString("mail"));
        // The second login signs the first account out before starting. After idling, no account
        // remains signed in.
        RGAndroidUnityHelper.LoginSNSPF("google");
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        shadowOf(activity).receiveResult(next(9002), Activity.RESULT_OK, GoogleSignIn.signInResultIntent("g2", "tk2", "Bo", ""));
        assertEquals("g2", waitFor("OnLoginGoogleSuccess").getString("openId"));
        assertFalse(waitFor("OnLoginGoogleSuccess").has("mail"));
    }

    // Google: no id token signs out and starts again; a failed result sends its status code.
    @Test
    public void googleWithoutTokenRetriesAndFailureSendsCode() throws Exception {
        RGAndroidUnityHelper.LoginSNSPF("google");
        // A result without an id token must not count as success.
        shadowOf(activity).receiveResult(next(9002), Activity.RESULT_OK, GoogleSignIn.signInResultIntent("g1", null, "Ann", null));
        idle();
        assertTrue(sent("OnLoginGoogleSuccess").isEmpty());
        // The account is signed out again, and a new sign-in screen is started, which the next()
        // call below takes.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // A cancelled result passes its status code of 7 through as "error".
        shadowOf(activity).receiveResult(next(9002), Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7));
        assertEquals(7, waitFor("OnLoginGoogleFailed").getInt("error"));
    }

    // Facebook: logs out, starts the login screen; success, cancel and error reach Unity.
    @Test
    public void facebookLoginResults() throws Exception {
        RGAndroidUnityHelper.LoginSNSPF("facebook");
        // The first log under the FacebookLogin tag is the logout, so it runs before the login
        // screen is started.
        assertEquals("logOut", ShadowLog.getLogsForTag("FacebookLogin").get(0).msg);
        Intent screen = next(LoginManager.LOGIN_REQUEST_CODE);
        assertEquals(LoginManager.ACTION_LOGIN, screen.getAction());
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, LoginManager.createResultIntent("fbtk", null));
        assertEquals("fbtk", waitFor("OnLoginFBSuccess").getString("token"));
        RGAndroidUnityHelper.LoginSNSPF("facebook");
        // A cancel with null data sends exactly one cancel message.
        shadowOf(activity).receiveResult(next(LoginManager.LOGIN_REQUEST_CODE), Activity.RESULT_CANCELED, null);
        assertEquals(1, sent("OnLoginFBCancel").size());
        RGAndroidUnityHelper.LoginSNSPF("facebook");
        // An error result reaches Unity with its text and is also shown as a toast prefixed with
        // "Facebook:".
        shadowOf(activity).receiveResult(next(LoginManager.LOGIN_REQUEST_CODE), Activity.RESULT_OK, LoginManager.createResultIntent(null, "denied"));
        idle();
        assertTrue(waitFor("OnLoginFBError").getString("error").contains("denied"));
        assertEquals("Facebook:denied", ShadowToast.getTextOfLatestToast());
    }
}
