/*
 * An Application subclass whose onCreate initialises AppsFlyer with the key from resources, starts
 * it, and then starts Adjust through AdjustSDK.init. Its static methods log login and custom
 * events and read ids. They pass the static mContext to AppsFlyer as the context, so it must be
 * set first. The conversion and attribution listeners only log what they receive.
 */
package com.game.javascript.sdk;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.game.haxi.R;
import com.game.javascript.AppActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerSdk extends Application {

    /**
     * Set from outside; the static event and id methods pass it to AppsFlyer.
     */
    public static AppActivity mContext = null;


    @Override
    public void onCreate() {
        super.onCreate();

        //appsFlyer
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init comes before start; the key is read from the appsflyer_key string resource.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_key), conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().setDebugLog(false);

        AppsFlyerLib.getInstance().start(this);

        // Adjust starts after AppsFlyer, with this Application so it can register its lifecycle
        // callbacks.
        AdjustSDK.init(this);
    }

    public static void appsFlyer_login(long userId) {
        // Logs "af_login" with the user id under "mid"; the request listener ignores both success
        // and failure.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("mid", userId);
        AppsFlyerLib.getInstance().logEvent(mContext, "af_login", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, @NonNull String message) {
            }
        });
    }

    // 玩家上报
    public static void appsFlyer_Report(String eventName, String reportJson) throws JSONException {
        // Each top-level key of reportJson becomes one event value, so {"level":5,"coin":20} gives
        // level=5 and coin=20; nested objects stay JSON objects.
        Map<String, Object> eventValue = new HashMap<String, Object>();

        JSONObject json = null;

        try {
            json = new JSONObject(reportJson);
        } catch (JSONException e) {
            // Text that is not a JSON object is printed, and the event is still sent with no
            // values.
            e.printStackTrace();
            json = null;
        }
        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                eventValue.put(key, json.get(key));
            }
        }

        AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, @NonNull String message) {
            }
        });
    }

    public static String getAppsFlyerUID() {
        // AppsFlyer's own id for this install.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
    }

    public static String getADID() {
        // The Adjust id that AdjustSDK holds, "" until Adjust has one.
        return AdjustSDK.getAdjustGetAdId();
    }
}
