/*
 * Stand-in for the StartApp SDK's StartAppAd: an ad loads when the app id given to StartAppSDK.init
 * is not empty and fails otherwise, answered on the main thread after the call returns. A shown ad
 * counts as hidden at once.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

public class StartAppAd extends Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public StartAppAd(Context context) {
    }

    /**
     * Empty in this stub; in the StartApp SDK this turns off the splash ad it would otherwise show
     * when the app starts.
     */
    public static void disableSplash() {
    }

    public boolean isReady() {
        return ready;
    }

    public void loadSplash(AdPreferences adPreferences, final AdEventListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(StartAppSDK.appId);
                if (listener == null) return;
                if (ready) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(final AdDisplayListener listener) {
        if (!ready) return;
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.adDisplayed(StartAppAd.this);
                listener.adHidden(StartAppAd.this);
            }
        });
    }
}
