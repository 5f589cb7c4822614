// Stand-in for the Adjust attribution service, which is not rebuilt: ids are made here, events logged.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static String adid;
    private static String googleAdId;

    public static void onCreate(AdjustConfig config) {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static String getAdid() {
        return adid;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        if (googleAdId == null) {
            googleAdId = UUID.randomUUID().toString();
        }
        listener.onGoogleAdIdRead(googleAdId);
    }

    /**
     * Only logs the token here; Adjust sends the event to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.eventToken);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
