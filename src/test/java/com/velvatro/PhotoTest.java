/*
 * Drives the profile photo flow end to end under Robolectric. showPhotoPicker opens a dialog, and
 * the choose-image button starts a pick request. A picked result starts a UCrop request, and the
 * crop result makes the app save two square images, whose paths arrive as a SaveImgTOLocalSuccess
 * JSON with keys "p" and "b". Cancelled or non-OK results must send nothing, and an unreadable
 * crop must send empty paths.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.soundcloud.android.crop.Crop;
import com.velvatro.app.main.R;
import com.velvatro.util.RGAndroidUnityHelper;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

public class PhotoTest extends AppTestBase {
    /**
     * Builds a 60x40 bitmap whose columns 0 to 29 are red and 30 to 59 blue. For example, pixel 95
     * sits in column 35 and is blue. It is saved as JPEG at quality 100 so that the halves survive
     * decoding.
     */
    private static Uri image(File file) throws Exception {
        int[] px = new int[60 * 40];
        for (int i = 0; i < px.length; i++) px[i] = i % 60 < 30 ? Color.RED : Color.BLUE;
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(px, 60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Samples the middle row at fraction x of the width; a width of 128 with x of .1 reads column
     * 12. The loose thresholds allow for JPEG colour drift.
     */
    private static boolean red(Bitmap bm, float x) {
        int p = bm.getPixel((int) (x * bm.getWidth()), bm.getHeight() / 2);
        return Color.red(p) > 200 && Color.blue(p) < 60;
    }

    @Test
    public void pickedImageIsCroppedAndSavedInBothSizes() throws Exception {
        RGAndroidUnityHelper.showPhotoPicker(64, 128, 1f);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This call opens the picker with the camera button hidden, so choosing from the gallery
        // is the only path.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_open_camera).getVisibility());
        dialog.findViewById(R.id.btn_choose_img).performClick();
        assertFalse(dialog.isShowing());
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri picked = image(new File(activity.getCacheDir(), "picked.jpg"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The ratio X/Y must equal the 1f argument exactly, since the delta is 0.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(128, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        // Writes the two-colour image at the output path the crop request asked for, so the result
        // below points at a readable file.
        Uri output = image(new File(((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath()));

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        JSONObject paths = new JSONObject(sent("SaveImgTOLocalSuccess").get(0));
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Bitmap small = decode(paths.getString("p"));
        Bitmap big = decode(paths.getString("b"));
        assertEquals(dir, new File(paths.getString("p")).getParentFile());
        assertEquals(dir, new File(paths.getString("b")).getParentFile());
        // The 60x40 input comes back as 64x64 and 128x128, the two sizes passed to
        // showPhotoPicker.
        assertEquals(64, small.getWidth());
        assertEquals(64, small.getHeight());
        assertEquals(128, big.getWidth());
        assertEquals(128, big.getHeight());
        // A red left and non-red right in the large image show that the left-right order of the
        // input is kept.
        assertTrue(red(big, .1f) && !red(big, .9f));
        // Only the small path is remembered in the WB_CACHE preferences.
        assertEquals(paths.getString("p"), activity.getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE)
                .getString("LOCAL_HEADIMG_CACHE", null));
    }

    @Test
    public void cancelAndResultsNotOkAreDropped() throws Exception {
        RGAndroidUnityHelper.showPhotoPicker(64, 128, 1f);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        Uri picked = image(new File(activity.getCacheDir(), "picked.jpg"));
        activity.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_CANCELED, new Intent().setData(picked));
        // A cancelled pick must not go on to start a crop request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_CANCELED, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, picked));
        // An OK crop result with null data must be ignored rather than fail.
        activity.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, null);
        assertTrue(sent("SaveImgTOLocalSuccess").isEmpty());
    }

    @Test // a crop output that is missing or not an image reports err2 with empty paths
    public void unreadableCropReportsFailure() throws Exception {
        File bad = new File(activity.getCacheDir(), "cropped");
        // The first call runs before the file exists; the second runs after it holds three bytes
        // that are not an image.
        activity.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(bad)));
        Files.write(bad.toPath(), new byte[] {1, 2, 3});
        // Makes Robolectric's BitmapFactory return null for invalid data instead of a fake bitmap,
        // so the decode fails as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(bad)));
        // Each of the two failures sends exactly one message, and both paths in each are empty.
        assertEquals(Collections.nCopies(2, "{\"p\":\"\",\"b\":\"\"}"), sent("SaveImgTOLocalSuccess"));
    }
}
