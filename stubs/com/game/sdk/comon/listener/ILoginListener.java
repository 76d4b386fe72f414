/* Stand-in for the FunTap GameSdk's ILoginListener: the outcome of the SDK's sign-in. */
package com.game.sdk.comon.listener;

public interface ILoginListener {
    void onLoginSuccess();

    void onRegisterSuccess(String uid);
}
