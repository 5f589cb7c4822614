/*
 * Launcher activity that hands itself to the static bridges at startup, relays activity and
 * permission results to SdkManager, and reads and writes the system clipboard. clipSetString is
 * static and reaches the system only through Helper.mContext, so it depends on onCreate having
 * stored the activity there. clipGetString is an instance method and uses the activity itself.
 */
package com.game.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import com.game.javascript.sdk.AppsFlyerSdk;
import com.game.javascript.sdk.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It hands itself to the static bridges, which the scripts then call.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static callers can reach the activity only through these fields, so both are filled
        // before SdkManager is started; the tests check that both hold this very instance.
        Helper.mContext = this;
        AppsFlyerSdk.mContext = this;
        SdkManager.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a result, such as the album pick, camera capture and
        // crop, reach SdkManager only through this relay.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers, such as the one getLocation asks for, are passed on the same way.
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 写入系统粘贴板
    public static boolean clipSetString(String str) {
        // Throws NullPointerException if Helper.mContext was never set.
        ClipboardManager clipboard = (ClipboardManager) Helper.mContext.getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", str));
        return true;
    }

    // 读取系统粘贴板, 没有内容时返回 ""
    public String clipGetString() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // No clip, a clip with no items, or a first item without text all give an empty string,
        // never null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
