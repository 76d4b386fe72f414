/*
 * Implements the login listener with empty handlers, so login and registration events are accepted
 * and ignored.
 */
package com.velvatro.util;

import com.game.sdk.comon.listener.ILoginListener;

class FunTapLoginListener implements ILoginListener {

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onRegisterSuccess(String uid) {
    }
}
