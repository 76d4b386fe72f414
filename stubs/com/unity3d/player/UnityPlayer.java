/* Stand-in for the Unity engine's UnityPlayer: the view that hosts the game. Messages to the game
   are logged under the tag "Unity" as "object.method: message"; the player keeps its run state. */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private boolean paused;
    private boolean gameFocused;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + ": " + message);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        paused = true;
    }

    public void windowFocusChanged(boolean hasFocus) {
        gameFocused = hasFocus;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean hasGameFocus() {
        return gameFocused;
    }
}
