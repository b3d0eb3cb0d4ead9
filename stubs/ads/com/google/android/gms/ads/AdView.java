/*
 * Stand-in for the AdMob SDK's AdView: a plain grey view of the ad size's height. An ad loads when
 * the unit id is not empty and fails otherwise, answered on the main thread after loadAd returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(96, 125, 139));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as its ad, however much room the container offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                // An empty unit id gives a failed load with the no-fill code in this stub, while
                // the AdMob SDK throws IllegalStateException from loadAd when the size or unit id
                // was not set.
                if (TextUtils.isEmpty(adUnitId)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
