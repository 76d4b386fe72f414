package com.velvatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velvatro.app.main.R;
import com.velvatro.util.RGAndroidUnityHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and runs the steps of the system property "calls" ("step arg arg;step arg"):
 * bridge calls made the way the game's C# does, printing each return value, and steps that let time pass or play
 * the user's part on the screens of other apps that the app waits on. After each step it prints the messages Unity
 * received, the screens the app started and the notifications shown. Run with:
 * mvn -B test -Dtest=StartApp -Dcalls="..."
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final List<IntentForResult> waiting = new ArrayList<>();
    private final Set<Notification> shown = new HashSet<>();
    private BaseActivity activity;
    private int printed = 0;

    @Test
    public void start() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        System.out.println("started " + BaseActivity.current.getClass().getName());
        printEvents();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                String result = step(words);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(call.trim() + result);
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println(call.trim() + " threw " + cause);
            }
            printEvents();
        }
        controller.pause().stop().destroy();
        System.out.println("stopped");
    }

    /** Runs one step; what it printed after the step's words. */
    private String step(String[] words) throws Exception {
        switch (words[0]) {
            case "wait": // Android's clock runs this many seconds; what falls due meanwhile runs, alarms go off
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Float.parseFloat(words[1]) * 1000)));
                return "";
            case "click": // a button of the dialog shown, by its id name
                ShadowDialog.getLatestDialog().findViewById(R.id.class.getField(words[1]).getInt(null)).performClick();
                return "";
            case "cancel": // the user leaves the screen on top
                return answer(Activity.RESULT_CANCELED, null);
            case "google": // google ID TOKEN NAME [EMAIL] signs in; google STATUS_CODE fails
                return words.length == 2
                        ? answer(Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, Integer.parseInt(words[1])))
                        : answer(Activity.RESULT_OK, GoogleSignIn.signInResultIntent(words[1], words[2], words[3], words.length > 4 ? words[4] : null));
            case "facebook": // facebook token TOKEN, or facebook error MESSAGE
                String value = String.join(" ", List.of(words).subList(2, words.length));
                return answer(Activity.RESULT_OK, LoginManager.createResultIntent(
                        words[1].equals("token") ? value : null, words[1].equals("error") ? value : null));
            case "pick": // the image picker, with the image file the user chose
                return answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(words[1]).getAbsoluteFile())));
            case "crop": // the crop screen writes its crop of its input to its output
                return answer(Activity.RESULT_OK, crop(top().intent));
            default:
                Method method = find(words[0], words.length - 1);
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = convert(method.getParameterTypes()[i], words[i + 1]);
                }
                return " -> " + method.invoke(null, args);
        }
    }

    private IntentForResult top() {
        if (waiting.isEmpty()) {
            throw new IllegalStateException("no screen waits for an answer");
        }
        return waiting.get(waiting.size() - 1);
    }

    private String answer(int resultCode, Intent data) {
        IntentForResult screen = top();
        waiting.remove(screen);
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        return " -> answered " + describe(screen.intent);
    }

    /** Crops the middle of the input to the asked aspect ratio, no larger than the asked size, into the output. */
    private Intent crop(Intent request) throws Exception {
        Bitmap image;
        try (InputStream in = new FileInputStream(((Uri) request.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath())) {
            image = BitmapFactory.decodeStream(in);
        }
        float ratio = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1) / request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
        int width = Math.min(image.getWidth(), Math.round(image.getHeight() * ratio));
        int height = Math.min(image.getHeight(), Math.round(width / ratio));
        float scale = Math.min(1, Math.min(request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width) / (float) width,
                request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height) / (float) height));
        Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height), Math.round(width * scale), Math.round(height * scale), true);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output);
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

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type ").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            text.append(' ').append(intent.getComponent().flattenToShortString());
        }
        return text.toString();
    }

    /** Prints what Unity received, the screens started and the notifications shown since the last call. */
    private void printEvents() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; printed < logs.size(); printed++) {
            System.out.println("  Unity <- " + logs.get(printed).msg);
        }
        for (Intent screen; (screen = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  screen " + describe(screen));
        }
        for (IntentForResult screen; (screen = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            waiting.add(screen);
        }
        for (Notification notification : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (shown.add(notification)) {
                System.out.println("  notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
