/*
 * Tests AdManager's choice between AdMob and StartApp for banners and interstitials, driven by a
 * DataSet.Config parsed from JSON. AdManager keeps static state, so setUp resets three static
 * fields by reflection and calls init before every test. setup applies a config and then idles the
 * main looper so posted ad loads complete. Each test then checks which ad class comes back,
 * whether the container got a view, and when the follow-up Runnable has run, counted in followUps.
 */
package com.jallato.miniforcerangerpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.jallato.miniforcerangerpuzzle.model.DataSet;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Four non-empty entries. Blanking the second one, as in the fallback test, is what turns off
     * the AdMob banner.
     */
    private static final String ADS = "\"ads\":[\"app\",\"banner\",\"interstitial\",\"puzzle\"]";
    /**
     * JUnit builds a new test instance per test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private int followUps;

    @Before
    public void setUp() throws Exception {
        // AdManager's statics outlive a test: start each one as a fresh app.
        for (String name : new String[]{"instance", "config", "clickCount"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // A primitive int field cannot be set to null, so clickCount gets 0 and the other two
            // get null.
            field.set(null, name.equals("clickCount") ? (Object) 0 : null);
        }
        AdManager.init();
    }

    private void setup(String json) {
        AdManager.setup(activity, new Gson().fromJson(json, DataSet.Config.class));
        // Without this idle, ads loaded in response to setup would not be ready for the assertions
        // that follow.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final Runnable followUp = new Runnable() {
        @Override
        public void run() {
            followUps++;
        }
    };

    @Test
    public void interstitialRunsTheFollowUpAfterCloseAndSkipsAdMobOnTheSecondOfFive() {
        setup("{\"ps\":true," + ADS + "}");
        // On the first call AdMob is ready, so an InterstitialAd is returned.
        Object first = AdManager.showInterstitialThen(activity, followUp);
        assertTrue(first instanceof InterstitialAd);
        // The follow-up is not run during the call itself.
        assertEquals(0, followUps);
        idle();
        // It runs only once the looper idles, after the ad has closed.
        assertEquals(1, followUps);

        // count % 5 == 2: StartApp, though AdMob has reloaded.
        assertTrue(AdManager.showInterstitialThen(activity, followUp) instanceof StartAppAd);
        // The StartApp path also defers the follow-up until the looper runs.
        idle();
        assertEquals(2, followUps);

        // On the third call the count is back on the AdMob branch.
        Object third = AdManager.showInterstitialThen(activity, followUp);
        assertTrue(third instanceof InterstitialAd);
        // A different object from the first shows that AdMob loaded a new interstitial after the
        // first was shown.
        assertNotSame(first, third);
    }

    @Test
    public void withNoAdReadyTheFollowUpRunsAtOnce() {
        // All ids are blank, so no network is ready to show an interstitial.
        setup("{\"ps\":true,\"ads\":[\"\",\"\",\"\",\"\"]}");
        // Null is returned, and the follow-up runs synchronously, with no idle needed.
        assertNull(AdManager.showInterstitialThen(activity, followUp));
        assertEquals(1, followUps);
    }

    @Test
    public void adMobBannerFillsTheContainer() {
        setup("{\"ps\":true," + ADS + "}");
        FrameLayout container = new FrameLayout(activity);
        AdView adView = AdManager.loadBanner(activity, AdSize.SMART_BANNER, container);
        idle();
        // The AdView is attached as the container's first child once its load has run on the
        // looper.
        assertSame(adView, container.getChildAt(0));
    }

    @Test
    public void startAppBannerTakesOverWhenAdMobFailsOrIsOff() {
        FrameLayout container = new FrameLayout(activity);
        // An empty config leaves ps false and no ids, so neither network supplies a banner: null
        // is returned and the container stays empty.
        setup("{}");
        assertNull(AdManager.loadBanner(activity, AdSize.SMART_BANNER, container));
        assertEquals(0, container.getChildCount());

        // The AdMob banner id is blank while ps is true, so StartApp supplies the banner once the
        // looper runs.
        setup("{\"ps\":true,\"ads\":[\"app\",\"\",\"interstitial\",\"puzzle\"]}");
        AdManager.loadBanner(activity, AdSize.SMART_BANNER, container);
        idle();
        assertTrue(container.getChildAt(0) instanceof Banner);

        setup("{\"ps\":false," + ADS + "}");
        // Cleared so the next assertion sees only what this call adds.
        container.removeAllViews();
        // With ps false, no AdView is returned. A StartApp Banner is still added at once, without
        // idling.
        assertNull(AdManager.loadBanner(activity, AdSize.SMART_BANNER, container));
        assertTrue(container.getChildAt(0) instanceof Banner);
    }
}
