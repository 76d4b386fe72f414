package com.velvatro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvatro.util.RGAndroidUnityHelper;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and makes the bridge calls of the system property "calls"
 * ("method arg arg;method arg") the way the game's C# does, printing each return value and the
 * messages Unity received. Run with: mvn -B test -Dtest=StartApp -Dcalls="..."
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private int printed = 0;

    @Test
    public void start() throws Exception {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        System.out.println("started " + BaseActivity.current.getClass().getName());
        printMessages();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Method method = find(words[0], words.length - 1);
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = convert(method.getParameterTypes()[i], words[i + 1]);
            }
            Object result = method.invoke(null, args);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(call.trim() + " -> " + result);
            printMessages();
        }
        controller.pause().stop().destroy();
        System.out.println("stopped");
    }

    private static Method find(String name, int count) {
        for (Method method : RGAndroidUnityHelper.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                return method;
            }
        }
        throw new IllegalArgumentException("no bridge method " + name + " with " + count + " arguments");
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }

    private void printMessages() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; printed < logs.size(); printed++) {
            System.out.println("  Unity <- " + logs.get(printed).msg);
        }
    }
}
