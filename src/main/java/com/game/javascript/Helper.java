/*
 * Static helpers built on the AppActivity kept in mContext. They answer device, build and app
 * facts as strings, open links and the live chat screen, vibrate, pass clipboard and Adjust id
 * calls on, and write a Base64 PNG to the public pictures folder. The methods share no state
 * except mContext and the vibrator, and the ones that use mContext need it set before they are
 * called. The hidden work folder they look up is named by a dot plus the Base64 of the package
 * name under external storage, the same path SdkManager.init builds and creates.
 */
package com.game.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.game.haxi.R;
import com.game.javascript.sdk.AdjustSDK;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.livechatinc.inappchat.ChatWindowConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class Helper{
    /**
     * Set from outside this class; any method here that dereferences it throws a
     * NullPointerException while it is still null.
     */
    public static AppActivity mContext = null;

    private static Vibrator vibrator;

    /**
     * Answers the absolute path of the hidden folder, without the trailing slash, when it exists,
     * and "" otherwise, so an empty answer means the folder has not been made yet.
     */
    public static String getHidePath(){
        String pkn = mContext.getPackageName();
        pkn = Base64.encodeToString(pkn.getBytes(), Base64.NO_WRAP);

        final String workDir = Environment.getExternalStorageDirectory() +  "/." + pkn + "/";
        File f = new File(workDir);
        if(!f.exists()){
            return "";
        }
        return f.getAbsolutePath();
    }

    /**
     * Answers the file's last modification time in whole seconds as a string: lastModified is in
     * milliseconds, and cutting its last three digits divides by 1000, so 12345678 ms gives
     * "12345"; a missing file answers "0".
     */
    public static String getHidePathLastTime(String fileFullName){
        String pkn = mContext.getPackageName();
        pkn = Base64.encodeToString(pkn.getBytes(), Base64.NO_WRAP);

        final String workDir = Environment.getExternalStorageDirectory() +  "/." + pkn + "/";
        final String pathToFile = workDir + fileFullName;
        File f = new File(pathToFile);
        if(f.exists()){
            String tmpStr = f.lastModified() + "";
            return tmpStr.substring(0, tmpStr.length() - 3); // 去掉3个0
        }else{
            return "0";
        }
    }

    /**
     * finish closes the activity first, then System.exit(0) ends the whole process, so nothing
     * after this call runs.
     */
    public static void exitApp() {
        mContext.finish();
        System.exit(0);
    }

    /**
     * functId is not used, so this behaves exactly like openURL.
     */
    public static void toOpenWebPage(String url, int functId){
        openURL(url);
    }

    /**
     * Opens the url with whatever app handles ACTION_VIEW for it; when none does, or the start
     * fails in another way, the exception is swallowed and nothing happens.
     */
    public static void openURL(String url){
        System.out.println(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static String getModel(){
        return Build.MODEL;
    }

    public static String getBrand(){
        return Build.BRAND;
    }

    public static String getSystemVersion(){
        // Release name and SDK level joined by "&", for example "10&29".
        return Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT;
    }

    public static String getSystemInfo(){
        // Brand, model and the getSystemVersion string joined by ":", for example
        // "brand:model:10&29".
        return Build.BRAND + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT;
    }

    public static String getAppVersionName(){
        try{
            // The versionName of this app's own package; any failure is printed and answers "".
            PackageManager manager=mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static void shock(int milliseconds) {
        // The vibrator is fetched again on each call, and milliseconds is passed straight to the
        // one-shot vibrate call.
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * 拷贝到粘贴板
     * @param str
     */
    public static boolean copyToPasteboard(String str) {
        // Goes to the static AppActivity.clipSetString, and its answer is returned unchanged.
        return AppActivity.clipSetString(str);
    }

    /**
     * 从粘贴板获取
     */
    public static String getPasteboardString() {
        // Unlike copying, reading the clipboard goes through the instance in mContext.
        return mContext.clipGetString();
    }

    public static String getAdjustGetAdId() {
        // "" until Adjust has given an id; see AdjustSDK.
        return AdjustSDK.getAdjustGetAdId();
    }

    public  static String getAdjustGetGPSADID() {
        // null until the Google advertising id has been read.
        return AdjustSDK.getAdjustGetGPSADID();
    }

    // 获取手机支持的libs,返回 x86 armeabi-v7a armeabi
    public static String getSystemABI(){
        try {
            String abiProperty = "ro.product.cpu.abi";
            String strRet = "armeabi";  // 默认返回

            // Reads the system property through the getprop command; only the first line of its
            // output is used.
            Process process = Runtime.getRuntime().exec("getprop " + abiProperty);

            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String lineString = br.readLine();
            br.close();
            process.destroy();
            // x86 is checked first, so "x86_64" also answers "x86"; "arm64-v8a" is reported as
            // "armeabi-v7a", and anything else as "armeabi".
            if(lineString.contains("x86")){
                strRet = "x86";
            }else if(lineString.contains("armeabi-v7a") ||  lineString.contains("arm64-v8a")){
                strRet = "armeabi-v7a";
            }else{
                strRet = "armeabi";
            }
            return strRet;

        }catch (Exception e){
            return "armeabi"; // 默认返回
        }
    }


    public static String getSimOperator(){
        try {
            // Any exception while getting the service or the operator answers "".
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSimOperator();
        }catch (Exception e){
            return "";
        }
    }
    /**
     * 读取安装包注释
     */
    public static String getPackageComment() {
        // The comment is read by CommentReader and logged before it is returned.
        String comment = CommentReader.readComment(mContext);
        Log.d("------->newComment", "getPackageComment: " + comment);
        return comment;
    }

    /**
     * 获取渠道
     * @return
     */
    public static String getPackageChannelId(){
        // The channel comes from the channel_id string resource, so it is fixed when the app is
        // built.
        return mContext.getString(R.string.channel_id);
    }
    /**
     * 是否为debug模式
     * @return
     */
    public static boolean getIsDebug() {
        // True when the debuggable bit is set in this app's ApplicationInfo flags.
        return (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 显示留言功能
     */
    public static void  showLiveChat(){
        Intent intent = new Intent(mContext, ChatWindowActivity.class);
        // The chat screen gets its configuration, built from the licence number, as intent extras.
        intent.putExtras(
                new ChatWindowConfiguration.Builder()
                        .setLicenceNumber("LIVECHAT_LICENCE_NUMBER")
                        .build()
                        .asBundle()
        );
        mContext.startActivity(intent);

    }

    /**
     * 保存图片到相册
     * @param pngData
     */
    public static boolean saveImageData(String pngData){
        // Stays false unless every step below succeeds; any exception is printed.
        boolean isSuccess = false;
        try {
            byte[] decode = Base64.decode(pngData, Base64.DEFAULT);
            // If the decoded bytes are not a picture BitmapFactory can read, decodeByteArray
            // answers null and compress below throws, so the method answers false.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            // The file name is fixed, so each save overwrites the previous screenshot.png.
            String fileSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/screenshot.png";
            try (FileOutputStream f = new FileOutputStream(fileSavePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG,100,f);
                f.flush();
            }
            // The file is registered with the MediaStore and a scan broadcast is sent, so gallery
            // apps list it.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), fileSavePath, "screenshot", null);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fileSavePath))));
            isSuccess = true;
        }catch (Exception e){
            e.printStackTrace();
        }
       return isSuccess;
    }
}
