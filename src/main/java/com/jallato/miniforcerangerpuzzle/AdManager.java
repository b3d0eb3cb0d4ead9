/*
 * Picks and shows full-screen and banner ads from two networks, StartApp and AdMob, using a config
 * that setup stores. One instance holds one preloaded StartApp ad and one AdMob interstitial,
 * while the config and a call counter are static. loadAds refills whichever of the two is missing,
 * and it runs again after each shown ad is closed. showInterstitialThen tries AdMob, then
 * StartApp, then neither, and the counter decides when AdMob is passed over. init must run before
 * setup, showInterstitialThen or any other path into loadAds, since they dereference the instance
 * without a null check.
 */
package com.jallato.miniforcerangerpuzzle;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jallato.miniforcerangerpuzzle.model.DataSet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

public final class AdManager {
    /**
     * Stays null until init runs. The ad fields live on it, while the config and counter are
     * static.
     */
    private static AdManager instance = null;
    private StartAppAd startAppAd;
    private InterstitialAd admobInterstitial;
    private static DataSet.Config config;
    /**
     * Counts every showInterstitialThen call from any activity. Over ten calls, AdMob is passed
     * over at counts 2 and 7.
     */
    private static int clickCount = 0;

    /**
     * Repeated calls keep the first instance and its loaded ads.
     */
    public static void init() {
        if (instance == null) {
            instance = new AdManager();
        }
    }

    /**
     * Does nothing until setup has stored a config with an ads array. A StartApp ad is rebuilt
     * when it is absent or not ready. An AdMob interstitial is built only when config.ps is true
     * and none exists or the current one is neither loading nor loaded, so a request that is still
     * pending is not restarted.
     */
    private static void loadAds(Activity activity) {
        if (config == null || config.ads == null) return;
        if (AdManager.instance.startAppAd == null || !AdManager.instance.startAppAd.isReady()) {
            // The SDK is initialised with config.ads[0] whenever a new StartApp ad is needed, and
            // the splash is disabled before the ad object is created.
            StartAppSDK.init(activity, config.ads[0], true);
            StartAppAd.disableSplash();
            // The application context keeps the preloaded ad independent of the activity that
            // triggered the load.
            AdManager.instance.startAppAd = new StartAppAd(activity.getApplicationContext());
            AdManager.instance.startAppAd.loadSplash(new AdPreferences(), null);
            Log.e("Ads", "Loading startapp");
        }

        if (config.ps && (AdManager.instance.admobInterstitial == null || (!AdManager.instance.admobInterstitial.isLoading() && !AdManager.instance.admobInterstitial.isLoaded()))) {
            AdManager.instance.admobInterstitial = new InterstitialAd(activity.getApplicationContext());
            AdManager.instance.admobInterstitial.setAdUnitId(config.ads[2]);
            // The keyword is the fixed "site:wikipedia.org " prefix followed by config.ads[3].
            // loadBanner sends the same keyword.
            AdManager.instance.admobInterstitial.loadAd(new AdRequest.Builder().addKeyword("site:wikipedia.org " + config.ads[3]).build());
            Log.e("Ads", "Loading admob");
        }
    }

    /**
     * Replaces the static config on every call and preloads both interstitials. It then requests a
     * separate StartApp splash ad for this activity that is shown as soon as it arrives. A failure
     * to receive that ad is ignored.
     */
    public static void setup(final Activity activity, DataSet.Config config) {
        AdManager.config = config;
        loadAds(activity);

        new StartAppAd(activity).loadSplash(new AdPreferences(), new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                ((StartAppAd) ad).showAd();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        });
    }

    /**
     * Has the same rotation and fallback as showInterstitialThen, with nothing run after the ad.
     */
    public static Object showInterstitial(Activity activity) {
        return showInterstitialThen(activity, null);
    }

    /**
     * Returns the ad object it displayed, or null when neither network had one ready. onClosed
     * runs after the ad is dismissed, or at once when nothing is shown, so callers can continue
     * the same way in every case.
     */
    public static Object showInterstitialThen(final Activity activity, final Runnable onClosed) {
        AdManager.clickCount++;
        // Every fifth call (count % 5 == 2) skips AdMob and falls back to StartApp.
        if (AdManager.instance.admobInterstitial != null && AdManager.instance.admobInterstitial.isLoaded() && (AdManager.clickCount % 5 != 2)) {
            // The listener is attached on each show, so the close callback belongs to this call.
            AdManager.instance.admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (onClosed != null)
                        onClosed.run();
                    // Clearing the reference makes the null check in loadAds request a fresh
                    // interstitial.
                    AdManager.instance.admobInterstitial = null;
                    AdManager.loadAds(activity);
                }
            });
            AdManager.instance.admobInterstitial.show();
            return AdManager.instance.admobInterstitial;
        } else if (AdManager.instance.startAppAd != null && AdManager.instance.startAppAd.isReady()) {
            AdManager.instance.startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    if (onClosed != null)
                        onClosed.run();
                    // The StartApp ad is cleared in the same way, so loadAds builds and loads a
                    // new one.
                    AdManager.instance.startAppAd = null;
                    AdManager.loadAds(activity);
                }

                @Override
                public void adDisplayed(Ad ad) {
                }

                @Override
                public void adClicked(Ad ad) {
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                }
            });
            return AdManager.instance.startAppAd;
        } else {
            // With no ad to show, the caller's continuation still runs and loading is retried for
            // next time.
            if (onClosed != null)
                onClosed.run();
            AdManager.loadAds(activity);
            return null;
        }
    }

    /**
     * Returns the AdMob view only on the config.ps path, and null otherwise or before setup. The
     * container is cast to ViewGroup and has all its children replaced. The AdMob view is inserted
     * only after it loads, and a StartApp Banner takes its place if loading fails.
     */
    public static AdView loadBanner(final Activity activity, AdSize adSize, final View container) {
        if (config == null || config.ads == null) return null;

        if (config.ps) {
            final AdView adView = new AdView(activity);
            adView.setAdUnitId(config.ads[1]);
            adView.setAdSize(adSize);
            adView.loadAd(new AdRequest.Builder().addKeyword("site:wikipedia.org " + config.ads[3]).build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (container != null) {
                        ((ViewGroup) container).removeAllViews();
                        ((ViewGroup) container).addView(adView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Banner banner = new Banner(activity);
                    if (container != null) {
                        ((ViewGroup) container).removeAllViews();
                        ((ViewGroup) container).addView(banner);
                    }
                }
            });
            // Returned before loading completes, so the caller can pause, resume and destroy it
            // with its activity.
            return adView;
        } else {
            // When config.ps is false, a StartApp banner goes into the container at once.
            Banner banner = new Banner(activity);
            if (container != null) {
                ((ViewGroup) container).removeAllViews();
                ((ViewGroup) container).addView(banner);
            }
            return null;
        }
    }

}
