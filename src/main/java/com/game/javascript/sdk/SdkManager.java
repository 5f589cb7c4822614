/*
 * Connects the game scripts to Android features: it runs script callbacks on the GL thread, shares
 * text and images, opens links, checks installed apps, builds a device id, saves pictures to the
 * gallery, reads the last known location and runs a photo flow. The photo flow keeps its request
 * in static fields, starts the camera or album and, when asked, a square crop. On the activity
 * result it scales the picture into a JPEG at the requested path and calls the script back. The
 * host activity must call init first and forward onActivityResult and onRequestPermissionsResult
 * to the instance from getInstance, because all state lives in static fields shared by every call.
 */
package com.game.javascript.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.game.javascript.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class SdkManager {

    /**
     * Created on first use in getInstance, without locking.
     */
    private static SdkManager instance = null;
    private static AppActivity appActivity = null;
    /**
     * The first three request codes come back through onActivityResult, and GET_LOCATION comes
     * back through onRequestPermissionsResult.
     */
    public static final int TAKE_PHOTO = 10086;
    public static final int CHOOSE_PHOTO = 10087;
    public static final int PIC_CROP = 10088;
    public static final int GET_LOCATION = 10089;
    /**
     * Where the camera writes its picture; read back when TAKE_PHOTO returns.
     */
    private static Uri tempPhotoUri;
    /**
     * Where the crop writes its output; read back when PIC_CROP returns.
     */
    private static Uri tempCropUri;
    /**
     * Longest side allowed for the saved photo, in pixels.
     */
    private static float maxPixels;
    private static boolean isSquare = false;
    /**
     * Script callback id for the photo result; 0 means no callback.
     */
    private static int get_photo_handler = 0;
    private static int get_location_handler = 0;
    /**
     * Destination file of the finished photo.
     */
    private static String retImgPath;
    /**
     * Folder for the temporary camera and crop files, set by init.
     */
    private static String hidePath;
    private static final String TAG = "------->";
    /**
     * The temporary names are fixed, so each new photo or crop overwrites the last one.
     */
    private static String tmpPhotoImgName = "_xda_tmp_img.jpg";
    private static String tmpCropName = "_xda_tmp_crop_img.jpg";

    public  static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Must run before any method that reads appActivity or hidePath; it builds the hidden folder
     * path the same way Helper does and creates the folder.
     */
    public  void init(AppActivity act){
        appActivity = act;

        String pkn = appActivity.getPackageName();
        pkn = Base64.encodeToString(pkn.getBytes(), Base64.NO_WRAP);

        hidePath = Environment.getExternalStorageDirectory() +  "/." + pkn + "/";
        createHidePath();
    }

    public static void callbackLuaFunc(final String funName, final JSONObject jsonObject){
        // evalString runs on the GL thread; for example, "onIds" with {"adid":"a"} evaluates
        // window.onIds({"adid":"a"});.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(funName!=null && !funName.equals("")){
                    Cocos2dxJavascriptJavaBridge.evalString("window."+funName+"(" + jsonObject.toString() + ");");
                }
            }
        });
    }

    /**
     * java给lua回调
     * @param nLuaFuncID
     */
    public static void callbackLuaFunc(final int nLuaFuncID, final String jsonStr) {
        // Ids of 0 or below send nothing, which is why album requests, stored with 0, get no
        // callback.
        if (nLuaFuncID > 0) {
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // For example, 3 with {"result":true} evaluates window.callbackLuaFunc(3, {"result":true});
                    Cocos2dxJavascriptJavaBridge.evalString("window.callbackLuaFunc(" + nLuaFuncID + ", " + jsonStr + ");");
                }
            });
        }
    }
    /**
     * 由android下一个接口来使得你的APP与其他分享操作
     */
    public static void nativeShare(String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT ,content);
        sendIntent.setType("text/plain");
        // Shows the system chooser titled "Share With", so the user picks the app.
        appActivity.startActivity(Intent.createChooser(sendIntent , "Share With"));
    }
    /**
     * 根据包名分享到指定平台
     * @param packName
     * @param text
     */
    public static void shareToPackage(String packName, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,text);
        share.setType("text/plain");
        try{
            // setPackage restricts the send to that one app; if it is not installed, startActivity
            // throws ActivityNotFoundException, which is only printed.
            share.setPackage(packName);
            appActivity.startActivity(share);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    // 分享图片到指定渠道
    public static void shareImgToApp(final String packName, final String text , final String imgName){
        Intent share=new Intent(Intent.ACTION_SEND);
        try{
            // imgName is a file path; from SDK 24 it becomes a FileProvider uri, and the read
            // grant lets the target app open it. Other exceptions, such as FileProvider refusing a
            // path outside its configured roots, are not caught here.
            Uri uri = getFileUri(new File(imgName));
            share.setPackage(packName);
            share.putExtra(Intent.EXTRA_TEXT, text);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/png");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            appActivity.startActivity(share);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }
    public static void openURL(String url)
    {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            appActivity.startActivity(intent);
        }catch (Exception e){
            // Failures are logged, not thrown.
            Log.e(TAG, "Failed to open url: " + url, e);
        }

    }
    public static String isAppInstall(String packageName) {
        boolean installed = false;
        try {
            // getPackageInfo throws for a package that is not installed, and the empty catch turns
            // that into result false; for example, an absent "com.x" answers
            // {"result":false,"name":"com.x"}.
            PackageInfo info = appActivity.getPackageManager().getPackageInfo(packageName, 0);
            if (info == null) {
                Log.i("cocos2d-x", packageName + " not  install!!!");
            } else {
                Log.i("cocos2d-x", packageName + " install!!!");
                installed = true;
            }
        } catch (Exception x) {
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", installed);
            jsonObject.put("name", packageName);
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }
    //获取手机的唯一标识符
    public static String getDeviceUUid2() {
        final String storedAndroidId = Settings.Secure.getString(appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID is replaced before hashing, so hashCode is never called on null.
        final String androidId = (storedAndroidId == null) ?"": storedAndroidId;
        String serialNumber = Build.SERIAL;
        // The UUID's high 64 bits are the id's hashCode sign-extended, and its low 64 bits are the
        // serial's hashCode shifted up 32, so the low 32 bits are always zero; the result stays
        // the same only while both source strings do.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)serialNumber.hashCode() << 32));
        return deviceUuid.toString();
    }
    public static void saveImageToGallery(final String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            try {
                Log.d(TAG, "File exists: " + filePath);
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    Log.e(TAG, "Failed to decode bitmap from file");
                } else {
                    // A PNG copy is written beside the source with "_reencoded.png" appended, so
                    // /a/b.jpg gives /a/b.jpg_reencoded.png.
                    File reencodedFile = new File(filePath + "_reencoded.png");
                    try (FileOutputStream out = new FileOutputStream(reencodedFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }

                    // The decoded bitmap, not the copy on disk, is inserted into the MediaStore
                    // under the copy's name; the scan broadcast then covers the copy.
                    String url = MediaStore.Images.Media.insertImage(appActivity.getApplicationContext().getContentResolver(), bitmap, reencodedFile.getName(), null);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(reencodedFile));
                    appActivity.getApplicationContext().sendBroadcast(intent);
                    Log.d(TAG, "Image saved to gallery: " + url);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to insert image", e);
            }
        } else {
            Log.e(TAG, "File does not exist: " + filePath);
        }
    }

    // A file as a uri that another app can open: a FileProvider one from SDK 24
    private static Uri getFileUri(File file){
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // The authority must match a FileProvider declared for the app, and the file must lie
            // under one of that provider's roots.
            uri = FileProvider.getUriForFile(appActivity, "com.game.haxi.fileprovide", file);
        }
        return uri;
    }

    private static void createHidePath(){
        // mkdirs also creates missing parents, and its result is ignored, so an existing folder
        // causes no error.
        new File(hidePath).mkdirs();
    }

    // hidePath here is the path that the finished picture is written to; the album has no handler
    public static void getPhotoFromAlbum(String hidePath, float maxPixels, boolean isSquare){
        // The parameter hidePath hides the static field, so only the finished picture goes to it;
        // camera and crop temporary files still use the folder from init.
        keepPhotoRequest(hidePath, maxPixels, isSquare, 0);
        openAlbum();
    }
    public static void getPhotoFromCamera(String hidePath, float maxPixels, boolean isSquare, final int handler){
        // The request is stored before the camera opens, so onActivityResult finds it.
        keepPhotoRequest(hidePath, maxPixels, isSquare, handler);
        openCamera();
    }
    /**
     * Only one request at a time: a new request made before the last result returns overwrites
     * these fields.
     */
    private static void keepPhotoRequest(String path, float maxPixels, boolean isSquare, int handler){
        retImgPath = path;
        SdkManager.maxPixels = maxPixels;
        SdkManager.isSquare = isSquare;
        get_photo_handler = handler;
    }
    /**
     * The last known location as {"latitude":1.5,"longitude":2.5}. Without the location permission
     * it asks for it and answers "", as it does when no location is known.
     */
    public static String getLocation(){
        // Only the fine permission is checked, although both fine and coarse are requested.
        if (appActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            appActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, GET_LOCATION);
            return "";
        }
        Location location = getLastKnownLocation();
        if (location == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Request codes other than the three photo codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled pick writes nothing
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PIC_CROP) {
            sendPhoto(tempCropUri);
        } else if (requestCode == CHOOSE_PHOTO || requestCode == TAKE_PHOTO) {
            // An album pick returns its uri in data, while the camera wrote to tempPhotoUri, which
            // was given as EXTRA_OUTPUT.
            Uri orig = (requestCode == CHOOSE_PHOTO) ? data.getData() : tempPhotoUri;
            // A square request goes through the crop first; its result comes back here as PIC_CROP
            // and is sent from tempCropUri.
            if (isSquare) {
                performCrop(orig);
            } else {
                sendPhoto(orig);
            }
        }
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Once granted, the next getLocation answers the location.
        if (requestCode == GET_LOCATION) {
            // Only logs the outcome; nothing asks for the location again.
            Log.d(TAG, "location permission granted: " + (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
        }
    }

    private static void openCamera(){
        // The temporary file lies under hidePath and is reused on each call.
        tempPhotoUri = getFileUri(new File(hidePath + tmpPhotoImgName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        // The grants let the camera app write to the content uri used from SDK 24.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        appActivity.startActivityForResult(intent, TAKE_PHOTO);
    }

    private static void openAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK over the external image collection, answered as CHOOSE_PHOTO.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        appActivity.startActivityForResult(intent, CHOOSE_PHOTO);
    }
    // The most accurate last known location of the enabled providers, null when none is known
    private static Location getLastKnownLocation(){
        LocationManager locationManager = (LocationManager) appActivity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers; a smaller accuracy radius wins, so a 5
        // m fix beats a 20 m one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }

    // Asks for a square crop of orig, written to tempCropUri
    void performCrop(Uri orig) {
        // The crop output file is fixed under hidePath and overwritten on each crop.
        tempCropUri = getFileUri(new File(hidePath + tmpCropName));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(orig, "image/*");
        intent.putExtra("crop", "true");
        // aspectX and aspectY of 1 ask for a square crop.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCropUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        appActivity.startActivityForResult(intent, PIC_CROP);
    }

    // Saves the picture to retImgPath and hands {"result":true,"path":retImgPath} to the scripts
    private void sendPhoto(Uri orig) {
        try {
            JSONObject jsonObject = new JSONObject();
            // result is savePhoto's answer, false when saving failed, while path is the intended
            // file either way.
            jsonObject.put("result", savePhoto(orig, retImgPath));
            jsonObject.put("path", retImgPath);
            callbackLuaFunc(get_photo_handler, jsonObject.toString());
        } catch (Exception e) {
            Log.e(TAG, "Failed to send photo", e);
        }
    }

    // Writes orig as JPEG to newPath, its longer side scaled down to maxPixels at the most
    boolean savePhoto(Uri orig, String newPath){
        try {
            Bitmap bitmap;
            try (InputStream in = appActivity.getContentResolver().openInputStream(orig)) {
                // A stream that is not a picture decodes to null, and reading its size below
                // throws, so the method answers false.
                bitmap = BitmapFactory.decodeStream(in);
            }
            // The scale never exceeds 1, so smaller pictures keep their size; for a 4000 by 3000
            // picture with maxPixels 1000, the scale is 0.25 and the output 1000 by 750.
            float scale = Math.min(1f, maxPixels / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // A maxPixels of 0 gives zero sizes, which createScaledBitmap rejects by throwing, so
            // that also answers false.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            try (FileOutputStream out = new FileOutputStream(newPath)) {
                // Always JPEG at quality 90, whatever extension newPath has.
                return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to save photo", e);
            return false;
        }
    }
}
