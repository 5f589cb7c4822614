/*
 * Robolectric tests that launch AppActivity and call Helper, SdkManager, AdjustSDK and
 * AppsFlyerSdk the way scripts would, checking what reaches Android and the scripts. Before each
 * test, external storage is pointed at one temporary folder and a fresh activity is set up, so
 * onCreate has already handed it to the bridges. Started activities are read back from the
 * ShadowActivity, and activity results are fed in with receiveResult, which travels through
 * AppActivity.onActivityResult into SdkManager. Scripts and service events are observed through
 * ShadowLog, because the script bridge and the Adjust and AppsFlyer classes used here log them
 * under their own tags.
 */
package com.game.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.game.javascript.sdk.AdjustSDK;
import com.game.javascript.sdk.AppsFlyerSdk;
import com.game.javascript.sdk.SdkManager;
import com.livechatinc.inappchat.ChatWindowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    // FileProvider keeps its roots for the process: one new storage folder for all tests
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "storage" + System.nanoTime());
    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // Set before the activity is built, so that Environment.getExternalStorageDirectory, which
        // the hidden folder is built on, points into STORAGE.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // setup() runs create, start and resume, so onCreate has stored this activity in the
        // static bridges before any test body runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Returns the message of the newest entry under the tag, or null when nothing was logged;
     * tests use it to see the last script or event recorded.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Writes a blank PNG of the given size and returns the file; the extension does not change the
     * format, so the .jpg files in these tests hold PNG data.
     */
    private static File writePicture(String path, int width, int height) throws Exception {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startHandsTheActivityOn() {
        // The application object itself is an AppsFlyerSdk, so the manifest used by the tests
        // names that class as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppsFlyerSdk);
        assertSame(activity, Helper.mContext);
        assertSame(activity, AppsFlyerSdk.mContext);
        assertFalse(Helper.getAdjustGetAdId().isEmpty());
    }

    @Test
    public void hidePathAndFileAge() throws Exception {
        String dir = Helper.getHidePath();
        // The hidden folder is a dot followed by the Base64 of the package name, encoded with
        // NO_WRAP so no newline ends up in the folder name.
        String pkn = Base64.encodeToString("com.game.haxi".getBytes(), Base64.NO_WRAP);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "." + pkn).getAbsolutePath(), dir);
        File file = new File(dir, "a.txt");
        file.createNewFile();
        file.setLastModified(1700000123456L);
        // The age is given in whole seconds: 1700000123456 ms becomes 1700000123, so the last
        // three digits are dropped; a file that does not exist gives "0".
        assertEquals("1700000123", Helper.getHidePathLastTime("a.txt"));
        assertEquals("0", Helper.getHidePathLastTime("missing.txt"));
    }

    @Test
    public void openWebPage() {
        Helper.openURL("https://example.com/a");
        Helper.toOpenWebPage("https://example.com/b", 1);
        SdkManager.openURL("https://example.com/c");
        // getNextStartedActivity hands back the most recent start first, so the three pages come
        // out in reverse order, c, b, a.
        for (String page : new String[]{"c", "b", "a"}) {
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://example.com/" + page, intent.getDataString());
        }
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Phone 1");
        shadowOf((TelephonyManager) activity.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        assertEquals("Phone 1", Helper.getModel());
        assertEquals("Acme", Helper.getBrand());
        assertEquals("15&35", Helper.getSystemVersion());
        // getSystemInfo joins brand, model and system version with colons, giving Acme:Phone
        // 1:15&35.
        assertEquals("Acme:Phone 1:15&35", Helper.getSystemInfo());
        assertEquals("46000", Helper.getSimOperator());
        // no getprop on this host
        assertEquals("armeabi", Helper.getSystemABI());
    }

    @Test
    public void deviceIdComesFromAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        String uuid = SdkManager.getDeviceUUid2();
        // The high 64 bits of the UUID equal the int hashCode of the Android id, widened to long
        // for the compare; a second call returns the same string, so the id stays fixed while
        // ANDROID_ID does.
        assertEquals("abc123".hashCode(), UUID.fromString(uuid).getMostSignificantBits());
        assertEquals(uuid, SdkManager.getDeviceUUid2());
    }

    @Test
    public void appFacts() throws Exception {
        assertEquals("1.0.0", Helper.getAppVersionName());
        assertEquals("YOUR_CHANNEL_ID", Helper.getPackageChannelId());
        assertFalse(Helper.getIsDebug());
        // With the default sourceDir the comment is empty, because that file has no zip comment or
        // cannot be opened.
        assertEquals("", Helper.getPackageComment());
        File apk = File.createTempFile("app", ".apk");
        // The one entry is needed because ZipOutputStream refuses to finish an archive that has no
        // entries.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.setComment("channel=7");
            zip.putNextEntry(new java.util.zip.ZipEntry("a"));
        }
        // Both values are changed on the live ApplicationInfo and the next calls see them, so
        // Helper reads them at call time rather than keeping them from startup.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        activity.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("channel=7", Helper.getPackageComment());
        assertTrue(Helper.getIsDebug());
    }

    @Test
    public void shock() {
        Helper.shock(200);
        // The shadow vibrator records the last requested duration, so 200 ms passed in is read
        // back as 200.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void pasteboard() {
        // An empty clipboard reads as "", not null.
        assertEquals("", Helper.getPasteboardString());
        assertTrue(Helper.copyToPasteboard("code 42"));
        assertEquals("code 42", Helper.getPasteboardString());
    }

    @Test
    public void adjustIdsReachTheScriptsOnce() {
        AdjustSDK.getAdjustADID("onIds");
        // getAdjustADID sends one script that calls window.onIds with a JSON object holding adid
        // and gpsID, the same values Helper's two getters return.
        assertEquals("window.onIds({\"adid\":\"" + Helper.getAdjustGetAdId() + "\",\"gpsID\":\"" + Helper.getAdjustGetGPSADID() + "\"});",
                lastLog("Cocos2dxJavascriptJavaBridge"));
        // The bridge log count is taken here, so that the next step can show onAdjustInitEnd adds
        // no script once the ids have already been sent.
        int scripts = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").size();
        AdjustSDK.onAdjustInitEnd();
        assertEquals(scripts, ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").size());
        AdjustSDK.trackEvent("tok1");
        // The event token is passed unchanged to Adjust.trackEvent, which logs it under the tag
        // Adjust.
        assertEquals("event tok1", lastLog("Adjust"));
    }

    @Test
    public void appsFlyerEventsAndIds() throws Exception {
        AppsFlyerSdk.appsFlyer_login(42);
        // appsFlyer_login sends the event af_login with the member id under the key mid.
        assertEquals("af_login {mid=42}", lastLog("AppsFlyer"));
        AppsFlyerSdk.appsFlyer_Report("pay", "{\"price\":3}");
        assertEquals("pay {price=3}", lastLog("AppsFlyer"));
        // Text that does not parse as JSON still sends the event, with an empty value map rather
        // than an error.
        AppsFlyerSdk.appsFlyer_Report("pay", "not json");
        assertEquals("pay {}", lastLog("AppsFlyer"));
        assertFalse(AppsFlyerSdk.getAppsFlyerUID().isEmpty());
        // getADID returns the same id as Helper's Adjust getter.
        assertEquals(Helper.getAdjustGetAdId(), AppsFlyerSdk.getADID());
    }

    @Test
    public void liveChat() {
        Helper.showLiveChat();
        Intent intent = shadow.getNextStartedActivity();
        // The chat opens as ChatWindowActivity, with the licence number from the configuration
        // bundle as an extra.
        assertEquals(ChatWindowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("LIVECHAT_LICENCE_NUMBER", intent.getStringExtra("KEY_LICENCE_NUMBER"));
    }

    @Test
    public void saveImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Base64 PNG bytes are written as screenshot.png under Pictures and give true; bytes that
        // do not decode as an image give false.
        assertTrue(Helper.saveImageData(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screenshot.png").exists());
        assertFalse(Helper.saveImageData(Base64.encodeToString("no image".getBytes(), Base64.DEFAULT)));
        File shot = writePicture(Helper.getHidePath() + "/shot.png", 4, 4);
        SdkManager.saveImageToGallery(shot.getPath());
        // The re-encoded copy goes next to the source, with _reencoded.png appended to the full
        // path, so shot.png becomes shot.png_reencoded.png.
        assertTrue(new File(shot.getPath() + "_reencoded.png").exists());
    }

    @Test
    public void share() throws Exception {
        SdkManager.nativeShare("hi");
        Intent chooser = shadow.getNextStartedActivity();
        // nativeShare starts a chooser; the send intent carrying the text is nested in its
        // EXTRA_INTENT.
        assertEquals("hi", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        SdkManager.shareToPackage("com.other", "hello");
        // shareToPackage sends straight to the named package instead of through a chooser.
        assertEquals("com.other", shadow.getNextStartedActivity().getPackage());
        File img = writePicture(Helper.getHidePath() + "/share.png", 4, 4);
        SdkManager.shareImgToApp("com.other", "look", img.getPath());
        // The image goes out as a content URI from the FileProvider with authority
        // com.game.haxi.fileprovide, not as a file path; the file lies under the hidden folder,
        // which is why the provider's roots depend on STORAGE.
        Uri uri = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.game.haxi.fileprovide", uri.getAuthority());
    }

    @Test
    public void appInstalled() {
        // The answer is a JSON string with result and name; the package under test counts as
        // installed, an unknown one does not.
        assertEquals("{\"result\":true,\"name\":\"com.game.haxi\"}", SdkManager.isAppInstall("com.game.haxi"));
        assertEquals("{\"result\":false,\"name\":\"com.none\"}", SdkManager.isAppInstall("com.none"));
    }

    @Test
    public void photoFromAlbumIsScaledDown() throws Exception {
        String out = Helper.getHidePath() + "/album.jpg";
        File picked = writePicture(Helper.getHidePath() + "/picked.png", 400, 200);
        // The pick is started for a result with CHOOSE_PHOTO, and the answer comes back through
        // AppActivity.onActivityResult into SdkManager.
        SdkManager.getPhotoFromAlbum(out, 100, false);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(SdkManager.CHOOSE_PHOTO, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap saved = BitmapFactory.decodeFile(out);
        // A 400×200 picture with a limit of 100 is saved at 100×50: the larger side is brought to
        // 100 and the ratio is kept.
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());
    }

    @Test
    public void photoFromCameraCallsItsHandler() throws Exception {
        String out = Helper.getHidePath() + "/camera.jpg";
        // The last argument, 7, is the script handler id that comes back in
        // window.callbackLuaFunc.
        SdkManager.getPhotoFromCamera(out, 100, false, 7);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The result carries no data, so the photo is read from _xda_tmp_img.jpg in the hidden
        // folder; the picture is put there before the result is sent.
        writePicture(Helper.getHidePath() + "/_xda_tmp_img.jpg", 80, 60);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        // 80×60 already fits within 100, so the width stays 80: pictures are scaled down but never
        // up.
        assertEquals(80, BitmapFactory.decodeFile(out).getWidth());
        // Slashes in the path are escaped as \/ in the callback JSON.
        assertEquals("window.callbackLuaFunc(7, {\"result\":true,\"path\":\"" + out.replace("/", "\\/") + "\"});",
                lastLog("Cocos2dxJavascriptJavaBridge"));
    }

    @Test
    public void squarePhotoGoesThroughTheCrop() throws Exception {
        String out = Helper.getHidePath() + "/square.jpg";
        SdkManager.getPhotoFromCamera(out, 100, true, 7);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        writePicture(Helper.getHidePath() + "/_xda_tmp_img.jpg", 80, 60);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        // With the square flag nothing is written after the capture; a crop is started instead.
        assertFalse(new File(out).exists());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(SdkManager.PIC_CROP, crop.requestCode);
        // The crop is started with PIC_CROP and a 1:1 aspect.
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        writePicture(Helper.getHidePath() + "/_xda_tmp_crop_img.jpg", 300, 300);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The crop output is read from _xda_tmp_crop_img.jpg; 300×300 fitted to 100 gives 100×100.
        assertEquals(100, BitmapFactory.decodeFile(out).getHeight());
    }

    @Test
    public void cancelledPickWritesNothing() {
        String out = Helper.getHidePath() + "/cancelled.jpg";
        SdkManager.getPhotoFromAlbum(out, 100, false);
        // RESULT_CANCELED leaves the output path untouched.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(out).exists());
    }

    @Test
    public void locationAfterThePermission() {
        // Without the permission, getLocation returns "" at once and asks for the permission with
        // GET_LOCATION as the request code.
        assertEquals("", SdkManager.getLocation());
        assertEquals(SdkManager.GET_LOCATION, shadow.getLastRequestedPermission().requestCode);
        // Once the permission is granted and GPS is enabled with a last known fix, the next call
        // returns latitude and longitude as JSON.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.5);
        location.setLongitude(2.5);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertEquals("{\"latitude\":1.5,\"longitude\":2.5}", SdkManager.getLocation());
    }
}
