/*
 * Starts the Adjust SDK and collects two ids that arrive at different times: the Google
 * advertising id comes through a callback, and the Adjust id comes either at once or through a
 * timer that polls every 100 ms. Both arrival paths call onAdjustInitEnd. It sends the pair to the
 * script function named by getAdjustADID only once both ids are known, then clears the name. A
 * script may ask before or after the ids arrive, because the stored name covers the gap, and the
 * synchronized methods keep the timer thread and callers from touching that name at the same time.
 */
package com.game.javascript.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdjustSDK {
    /**
     * null until the Google ad id callback sets it.
     */
    private static String gaid;
    /**
     * "" until Adjust answers a non-empty id.
     */
    private static String adjustADID = "";
    private static Timer timer;
    /**
     * Name of the script function waiting for the ids; null after a delivery attempt.
     */
    private static String callbackFunName = "";

    /**
     * Called from AppsFlyerSdk.onCreate with the Application, which it also uses to register the
     * lifecycle forwarding below.
     */
    public static void init(Application application) {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION; // 设为release，对外发布使用。

        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);

        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        if (gaid == null)
        {
            Adjust.getGoogleAdId(application, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String gpsID) {
                    gaid = gpsID;
                    // The open event is tracked when the Google id arrives, not when Adjust
                    // starts.
                    reportOpen();//adjust_open;
                    onAdjustInitEnd();
                }
            });
        }

        if (Adjust.getAdid() != null && !Adjust.getAdid().equals("")) {
            //如果接口直接可以拿到数据，直接处理
            adjustADID = Adjust.getAdid();
        } else {
            //如果接口没有直接拿到数据，定时器轮询
            timer = new Timer();
            // Polls on the timer thread from 0 ms, every 100 ms, until a non-empty id appears,
            // then cancels itself.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (Adjust.getAdid() != null && !Adjust.getAdid().equals("")) {
                        adjustADID = Adjust.getAdid();
                        onAdjustInitEnd();
                        timer.cancel();
                        timer = null;
                    }
                }
            }, 0, 100);
        }

    }

    /**
     * Stores the callback name and tries at once: if both ids are known the script is called now,
     * otherwise later when the missing id arrives.
     */
    public static synchronized void getAdjustADID(String callbackName){
        callbackFunName = callbackName;
        onAdjustInitEnd();
    }

    public static synchronized void onAdjustInitEnd()
    {
        if (adjustADID != null)
        {
            // Returning here keeps callbackFunName, so the next arrival of an id can still deliver
            // it.
            if (adjustADID.equals("") || gaid == null) {
                // 数据未就绪时保留回调名，等待之后再次触发
                return;
            }
            try {
                JSONObject myJsonData = new JSONObject();
                myJsonData.put("adid", adjustADID);
                myJsonData.put("gpsID", (gaid != null) ? gaid : "");
                // For example, with ids "a" and "g" the script gets {"adid":"a","gpsID":"g"};
                // SdkManager skips the call when the name is null or empty, so a trigger after
                // delivery reaches no script.
                SdkManager.callbackLuaFunc(callbackFunName, myJsonData);
            } catch (Exception e) {
            }
        }
        // Cleared after one attempt, so each getAdjustADID call gets at most one answer.
        callbackFunName = null;
    }

    public static String getAdjustGetAdId() {
        return adjustADID;
    }

    public static String getAdjustGetGPSADID() {
        return gaid;
    }

    public static void trackEvent(String eventToken){
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public static void reportOpen(){
        trackEvent("YOUR_ADJUST_OPEN_EVENT_TOKEN");
    }

    /**
     * Only resume and pause are forwarded, which Adjust uses to track sessions; the other
     * callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }
    }
}
