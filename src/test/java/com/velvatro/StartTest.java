/*
 * Checks that the app starts with GPApplication, records its activity in BaseActivity.current, and
 * shows the Unity player with an ImageView above it.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    @Test
    public void appStartsWithUnityPlayerUnderSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GPApplication);
        assertSame(activity, BaseActivity.current);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Children draw in index order, so the ImageView at index 1 covers the player at index 0.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(1) instanceof ImageView);
    }
}
