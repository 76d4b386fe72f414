/*
 * Static helpers for an Android app that hosts a Unity player: empty-string and MD5 checks,
 * storage and foreground queries, toasts, and an avatar picking pipeline. The avatar flow starts
 * from showSelectImage or showPhotoPicker, which store the target sizes in shared static fields.
 * The hosting activity then passes its activity results to onPhotoActivityResult, which chains a
 * gallery pick into a UCrop square crop and a crop result into saveImg. saveImg and
 * getBitmapFromIntent report back through RGAndroidUnityHelper.savedLocalHeadPathCallBack, with
 * paths and "success" or with empty paths and "err2". Every UI and context call goes through
 * BaseActivity.current, so it must be set before any of these methods run.
 */
package com.velvatro.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velvatro.BaseActivity;
import com.velvatro.app.main.R;
import com.velvatro.util.permission.PermissionSupervisor;
import com.soundcloud.android.crop.Crop;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class RGCommonUtil {

    /**
     * Only null and "" count as empty; a string of spaces is non-empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }


    /**
     * Any exception from the storage state query is reported as "no card" rather than thrown.
     */
    public static boolean isAvailableSDcard() {
        boolean sdCardExist;

        try {
            sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); //判断sd卡是否存在
        } catch (Exception e) {
            return false;
        }

        return sdCardExist;
    }

    /**
     * Returns "" when the canonical path cannot be resolved, so callers must check for an empty
     * result before building paths on it.
     */
    public static String getSDcardPath() {
        String sdcardPath = "";
        try {
            sdcardPath = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException e) {
            return sdcardPath;
        }

        return sdcardPath;
    }

    /**
     * Before Lollipop, it checks whether the top activity of the most recent task belongs to this
     * package. From Lollipop on, it scans running processes for one with foreground importance,
     * reason code 0, a reflected processState equal to 2 and a process name equal to the package
     * name. Reflection failures are printed, and the method falls through to false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
            if (!taskList.isEmpty()) {
                ComponentName topActivity = taskList.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager.getRunningAppProcesses();
            try {
                // processState is not a public field, so it is looked up with getDeclaredField; if
                // the lookup fails, the outer catch ends the scan and the method returns false.
                Field processState = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcess) {
                    if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcessInfo.importanceReasonCode == 0) {
                        try {
                            int state = processState.getInt(appProcessInfo);
                            if (state == 2) {
                                if (appProcessInfo.processName.equals(context.getPackageName())) {
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Posting to the UI thread of BaseActivity.current lets this be called from any thread, such
     * as a Unity callback thread.
     */
    public static void  showToast(final String msg){

        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override

            public void run() {

                Toast.makeText(BaseActivity.current, msg, Toast.LENGTH_LONG).show();

            }

        });
    }


    /**
     * Hashes the string's bytes in the platform default charset and renders the digest as
     * lowercase hex. BigInteger.toString drops leading zeros, so the loop pads the result back to
     * 32 characters; a digest whose first byte is 0x0a yields 31 hex digits, and one "0" is
     * prefixed.
     */
    public static String getMd5(String info) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(info.getBytes());
            byte[] messageDigest = algorithm.digest();
            BigInteger bigInt = new BigInteger(1,messageDigest);
            String md5 = bigInt.toString(16);
            while( md5.length() < 32 ){
                md5 = "0" + md5;
            }

            return md5;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Stores the sizes in the static fields before posting, so later result handling scales to
     * them, then builds a bottom-anchored dialog on the UI thread.
     */
    public static void showSelectImage(final int size, final int bigSize, final float scale) {
        targetSize = size;
        targetBigSize = bigSize;
        targetScale = scale;
        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Dialog mCameraDialog = new Dialog(BaseActivity.current, R.style.BottomDialog);
                LinearLayout root = (LinearLayout) LayoutInflater.from(BaseActivity.current).inflate(
                        R.layout.layout_avatar_popup, null);
                // The camera button is hidden, so its listener below runs only if this visibility
                // line is changed; gallery pick and cancel are the reachable choices.
                root.findViewById(R.id.btn_open_camera).setVisibility(View.GONE);
                root.findViewById(R.id.btn_open_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPhotoPicker(size, bigSize, scale);
                        mCameraDialog.dismiss();
                    }
                });
                root.findViewById(R.id.btn_choose_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Crop.pickImage opens the gallery with Crop.REQUEST_PICK as request code,
                        // which onPhotoActivityResult turns into a UCrop crop.
                        Crop.pickImage(BaseActivity.current);
                        mCameraDialog.dismiss();
                    }
                });
                root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCameraDialog.dismiss();
                    }
                });

                mCameraDialog.setContentView(root);
                Window dialogWindow = mCameraDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // Setting the width to the full screen width, together with bottom gravity, makes
                // the dialog span the screen like a bottom sheet.
                lp.width = BaseActivity.current.getResources().getDisplayMetrics().widthPixels; // 宽度
                dialogWindow.setAttributes(lp);
                mCameraDialog.show();
            }
        });

    }


    /**
     * Shared by the entry points and the result handlers, which run later in separate calls;
     * defaults of 100 and 450 pixels apply if no entry point stored sizes first.
     */
    static int targetSize = 100;
    static int targetBigSize = 450;
    static float targetScale = 1.0f;
    /**
     * The hosting activity must deliver camera results under this request code for the
     * TAKE_PICTURE case to handle them.
     */
    public static final int TAKE_PICTURE = 72000; // request code for take picture
    /**
     * True on KitKat (API 19) and later; onPhotoActivityResult uses it to choose between cropping
     * the stored camera file and the intent thumbnail fallback.
     */
    public static boolean canUseExternalDir() {//安卓4.4以上有权限使用第二个getExternalFilesDir()参数
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Registers the current activity with PermissionSupervisor and, only if the device reports a
     * camera, asks it to check the portrait permissions; here the outcome goes only to the log.
     */
    public static void showPhotoPicker(final int size, final int bigSize, final float scale) {
        targetSize = size;
        targetBigSize = bigSize;
        targetScale = scale;
        PermissionSupervisor.getInstance().setMainActivity(BaseActivity.current);
        //检查相机相册的权限是否允许
        if (checkCameraHardware()) {
            boolean res = PermissionSupervisor.getInstance().checkLordPortraitPermissions(BaseActivity.current);
            if (!res) {
                Log.d("LORD PORTRAIT", "permission denied!");
            } else {
                Log.d("LORD PORTRAIT", "permission permitted!");
            }
        }
    }
    /**
     * Crops to a 1:1 square capped at targetBigSize per side; UCrop returns the result to the
     * current activity under UCrop.REQUEST_CROP.
     */
    private static void StartImageCrop(Uri input , Uri output) {
        UCrop.of(input, output)
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(targetBigSize, targetBigSize)
                .start(BaseActivity.current);
    }
    /**
     * Any non-OK result, including a user cancel, returns without calling back to Unity. Gallery
     * picks go to UCrop, results from either crop library go to saveImg, and camera results go to
     * a crop or the thumbnail path.
     */
    public static void  onPhotoActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("onPhotoActivityResult", "" + requestCode);

        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode)
        {
            case Crop.REQUEST_PICK:
            {
                // The crop always writes the same "cropped" file in the cache directory, so each
                // crop replaces the previous one.
                Uri output = Uri.fromFile(new File(BaseActivity.current.getApplicationContext().getCacheDir(), "cropped"));
                Uri input = data.getData();
                StartImageCrop(input, output);
            }
            break;
            // UCrop and Crop results are handled identically: a null intent returns silently, and
            // an IOException while saving is reported as "err2".
            case UCrop.REQUEST_CROP:
            {
                if (data == null) {
                    return;
                }
                Uri output = UCrop.getOutput(data);
                try {
                    saveImg(output);
                } catch (IOException e) {
                    e.printStackTrace();
                    RGAndroidUnityHelper.savedLocalHeadPathCallBack("", "", "err2");
                }
            }
            break;
            case Crop.REQUEST_CROP:{
                if (data == null) {
                    return;
                }
                Uri output = Crop.getOutput(data);
                try {
                    saveImg(output);
                } catch (IOException e) {
                    e.printStackTrace();
                    RGAndroidUnityHelper.savedLocalHeadPathCallBack("", "", "err2");
                }
            }
            break;
            // On KitKat and later, reads the photo from a fixed worldbattle.jpg in the app's
            // external Pictures directory and wraps it with FileProvider; the authority, package
            // name plus ".fileprovider", must match a provider declared in the manifest.
            case TAKE_PICTURE:{
                if (canUseExternalDir()) {
                    String filename = BaseActivity.current.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/"+"worldbattle"+".jpg";
                    File targetFile = new File(filename);
                    Uri mImageUri = FileProvider.getUriForFile(
                            BaseActivity.current.getApplicationContext(),
                            BaseActivity.current.getPackageName() + ".fileprovider",
                            targetFile);
                    Uri output = Uri.fromFile(new File(BaseActivity.current.getApplicationContext().getCacheDir(), "cropped"));
                    StartImageCrop(mImageUri, output);
                } else {
                    getBitmapFromIntent(data);
                }
            }

        }

    }
    /**
     * Resolves the file for the rotation angle and decodes the bitmap, then rejects null or
     * zero-sized images. It rotates the image, scales it to two squares and writes both as JPEG
     * into the external Pictures directory under fixed names. It reports success only if both
     * files exist afterwards.
     */
    private static void saveImg(Uri output) throws IOException {
        Log.d("showPhotoPicker","start save Img");
        File file = BitmapUtil.getFileFromMediaUri(BaseActivity.current.getApplicationContext(), output);
        final Bitmap bitmap = BitmapUtil.getBitmapFromUri(BaseActivity.current, output);
        if (bitmap == null || (bitmap.getWidth() == 0) || bitmap.getHeight()==0) {
            Log.d("showPhotoPicker","photoBmp is null or zero size");
            RGAndroidUnityHelper.savedLocalHeadPathCallBack("", "", "err2");
            return;
        }
        Log.d("showPhotoPicker", "width:" + bitmap.getWidth() + "height:" + bitmap.getHeight());
        // The rotation angle is read from the file path resolved from the URI, while the pixels
        // come from the URI itself.
        Bitmap newBm = BitmapUtil.rotateBitmapByDegree(bitmap, BitmapUtil.getBitmapDegree(file.getAbsolutePath()));
        // createScaledBitmap stretches to a square without filtering; after the 1:1 crop the
        // aspect ratio already matches, so nothing is distorted.
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(newBm, targetSize, targetSize, false);
        Bitmap bigBitmap = Bitmap.createScaledBitmap(newBm, targetBigSize, targetBigSize, false);

        String targetPath = BaseActivity.current.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String localPath = savePhotoToSDCard(resizeBitmap, targetPath, "world_battle_head_icon");
        String localPathBig = savePhotoToSDCard(bigBitmap, targetPath, "world_battle_head_icon_big");
        File file1 = new File(localPath);
        File file2 = new File(localPathBig);
        if(file1.exists() && file2.exists()) {
            RGAndroidUnityHelper.savedLocalHeadPathCallBack(localPath, localPathBig,"success");
        }else {
            RGAndroidUnityHelper.savedLocalHeadPathCallBack("", "", "err2");
        }

    }

    /**
     * Fallback for camera results before KitKat: scales the "data" extra bitmap to targetSize
     * only, saves it to the cache directory and reports that path with an empty large path. Null
     * extras or any exception end without a callback.
     */
    public static void getBitmapFromIntent(Intent data){
        Bundle extras = data.getExtras();
        if (extras != null) {
            try {
                Bitmap bitmap = (Bitmap) extras.get("data");
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, false);
                BitmapUtil.saveMyBitmap(resizeBitmap, BaseActivity.current.getApplicationContext().getCacheDir().getAbsolutePath(), "/worldbattle.jpg");
                String imageFile = BaseActivity.current.getApplicationContext().getCacheDir().getAbsolutePath() + "/worldbattle.jpg";
                File file = new File(imageFile);
                if (file.exists()) {
                    Log.d("showPhotoPicker","path is find");
                    RGAndroidUnityHelper.savedLocalHeadPathCallBack(imageFile, "","success");
                } else {
                    Log.d("showPhotoPicker","path is not find");
                    RGAndroidUnityHelper.savedLocalHeadPathCallBack("", "","err2");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 将图片存入本地
     *
     * @param sdCardDir 外部存储的基础路径
     */
    public static String savePhotoToSDCard(Bitmap bmp, String sdCardDir, String fileBaseName) {
        // Returns the path even when compression fails or bmp is null; the file is then removed, so
        // callers confirm the file exists. Quality 100 JPEG; the directory is created if missing.
        if (checkSDCardAvailable()) {
            // The result of mkdirs is not checked; if the directory cannot be made, opening the
            // stream throws FileNotFoundException, the file is deleted and the path is still
            // returned.
            File dirFile = new File(sdCardDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(sdCardDir, fileBaseName + ".jpg");
            String path = file.getAbsolutePath();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (bmp != null) {
                    // Quality 100 is the maximum JPEG quality.
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                        //check that the file was written
                        if(file.exists()) {
                            Log.d("showPhotoPicker","gen file success!");
                        }
                        else
                            Log.d("showPhotoPicker","gen file fail!");
                        Log.d("showPhotoPicker", "savePhotoToSDCard: flush success");
                    } else {
                        file.delete();
                        Log.d("showPhotoPicker", "savePhotoToSDCard: compress is error!!!");
                    }
                } else {
                    file.delete();
                    Log.d("showPhotoPicker", "savePhotoToSDCard: photoBitmap is null!!!");
                }
            } catch (FileNotFoundException e) {
                file.delete();
                e.printStackTrace();
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            } finally {
                // Catching Throwable here also absorbs the NullPointerException raised when the
                // stream was never opened.
                try {
                    fos.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            return path;
        }

        return "";
    }

    /**
     * Always returns true, so savePhotoToSDCard never takes its "" branch.
     */
    public static boolean checkSDCardAvailable() {
        return true;
    }
    /**
     * Reports whether the device declares a camera feature; showPhotoPicker skips the permission
     * check when it does not.
     */
    private static boolean checkCameraHardware() {
        PackageManager pm = BaseActivity.current.getApplicationContext().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
}
