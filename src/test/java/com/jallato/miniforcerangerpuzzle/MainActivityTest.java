/*
 * Tests MainActivity against a config server started as a separate Java process from
 * stubs/config/ConfigServer.java on port 8765. The process is started once and shared by the
 * tests, and every line it prints is collected in requests. Before each test, the saved
 * preferences are cleared through reflection on BaseActivity's static field, so every test starts
 * as a fresh install. start builds the activity and pumps the looper until the config request has
 * been answered or has failed. The tests then check the window, the config handshake, the offline
 * fallback, and the share, rate, store, start and quit actions.
 */
package com.jallato.miniforcerangerpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jallato.miniforcerangerpuzzle.support.AnimatedDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The main screen, against the config server stand-in of stubs/config. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must equal the app's package. The expected store links and request lines are built from it.
     */
    private static final String PACKAGE = "com.jallato.miniforcerangerpuzzle";
    /**
     * Static so the process outlives each test. Null means none is running, which setUp uses to
     * start one, for example after withoutServerTheSavedConfigIsApplied has stopped it.
     */
    private static Process server;
    /**
     * Holds each output line of the server process, stdout and stderr merged, such as PACKAGE + "
     * config 1".
     */
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // Runs the single source file directly with the java launcher of the running JDK,
            // passing 8765 as the port.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/config/ConfigServer.java", "8765")
                    .redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // A background thread drains the output, so the process never blocks on a full pipe
            // and every line is queued.
            new Thread(() -> output.lines().forEach(requests::add)).start();
            // Polls up to 100 x 100 ms, or 10 s, until a connection succeeds. If it never does,
            // the tests go on anyway.
            for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
        }
        // Drops lines left from earlier tests, so each poll sees only this test's requests.
        requests.clear();
        // The preferences are static and outlive a test: start each one as a fresh install.
        Field field = preferences();
        // Null means the preferences were never opened, so there is nothing to clear.
        if (field.get(null) != null) ((SharedPreferences) field.get(null)).edit().clear().commit();
    }

    /** BaseActivity's static preferences. */
    private static Field preferences() throws NoSuchFieldException {
        // Depends on BaseActivity keeping a static field named preferences.
        Field field = BaseActivity.class.getDeclaredField("preferences");
        field.setAccessible(true);
        return field;
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        stop();
    }

    private static void stop() throws InterruptedException {
        // waitFor makes sure the process has exited before the next setUp starts a new one on the
        // same port.
        if (server != null) server.destroyForcibly().waitFor();
        server = null;
    }

    private static boolean listening() {
        // Success in connecting is the sign of a listening server. The probe socket is closed
        // right away by try-with-resources.
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until done holds, for 15 s at most. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 300 x 50 ms, or 15 s. The final idle runs anything posted after the last check.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen and waits for its config request to be answered or to fail. */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either exit ends the wait: a hidden progress view means the config was handled, while
        // status text means the request failed.
        settle(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE
                || ((TextView) activity.findViewById(R.id.status)).length() > 0);
        return activity;
    }

    private static Uri nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void startShowsFullScreenMainScreenWithoutTitle() throws Exception {
        // Checked before the main looper runs, so before the config answer is handled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // Tests the FLAG_FULLSCREEN bit in the window flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getSupportActionBar());
        assertEquals("Start", ((TextView) activity.findViewById(R.id.start)).getText().toString());
        assertEquals("Share", ((TextView) activity.findViewById(R.id.share)).getText().toString());
        assertEquals("Rate", ((TextView) activity.findViewById(R.id.rate)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.more).getVisibility());
        // The ico view sits inside the more button's layout.
        assertEquals(activity.findViewById(R.id.more), activity.findViewById(R.id.ico).getParent());
        assertTrue(activity.findViewById(R.id.banner) instanceof ViewGroup);
        controller.start().resume().visible();
        // The lifecycle is finished and the config work waited for, so it cannot spill into the
        // next test.
        settle(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void firstStartReadsPreferencesAtOnce() throws Exception {
        // A fresh process, where opening the preferences has to wait for a lock that this thread holds.
        preferences().set(null, null);
        // Java monitors are reentrant, so this thread can still take the lock. getPreference
        // returning at all shows it did not wait on another thread that would need the lock.
        synchronized (Class.forName("android.app.ContextImpl")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
            // With nothing saved, the default "1" comes back.
            assertEquals("1", activity.getPreference("neo", "1"));
        }
    }

    @Test
    public void configIsRequestedSavedAndApplied() throws Exception {
        MainActivity activity = start();
        // The number after "config" follows the saved neo value. It is 1 on a first start and 0
        // once the config has been saved, as the second request shows.
        assertEquals(PACKAGE + " config 1", requests.poll(5, TimeUnit.SECONDS));
        assertTrue(activity.loadConfig().ps);
        assertEquals("0", activity.getPreference("neo", "1"));
        // Applied: the "more" button shows, with a click that opens one of the apps entries.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // ps is true in the served config, so the banner container gets an AdView.
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
        activity.findViewById(R.id.more).performClick();
        String store = nextStarted(activity).toString();
        // Either an apps entry or the publisher search is accepted.
        assertTrue(store, store.equals("market://details?id=com.example.slidingpuzzle")
                || store.equals("market://search?q=pub:Example Puzzle Studio"));

        start();
        // The second start sends the updated neo value.
        assertEquals(PACKAGE + " config 0", requests.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void withoutServerTheSavedConfigIsApplied() throws Exception {
        // With the server down, the config request can only fail.
        stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity first = controller.get();
        // Saved between create and start, so the fallback finds it.
        first.putPreference("config", "{\"ps\":true,\"pb\":\"pub:Studio\",\"apps\":[]}");
        controller.start().resume().visible();
        settle(() -> first.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, first.findViewById(R.id.more).getVisibility());
        first.findViewById(R.id.more).performClick();
        // pb is "pub:Studio" and apps is empty, so the more button opens the publisher search.
        assertEquals("market://search?q=pub:Studio", nextStarted(first).toString());

        // A saved value that gives no object leaves the status text.
        first.putPreference("config", "null");
        // Gson parses "null" to null, so no config applies: the status text is shown and the
        // progress stays visible.
        MainActivity second = start();
        assertEquals("Connection time out! Try to restart App", ((TextView) second.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void shareOffersTheStoreLink() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String name = activity.getString(R.string.app_name);
        assertEquals(name, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Let's play " + name + ": https://play.google.com/store/apps/details?id=" + PACKAGE,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensThisAppsStorePage() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.rate).performClick();
        // Rate opens this app's own details page.
        assertEquals("market://details?id=" + PACKAGE, nextStarted(activity).toString());
    }

    @Test
    public void openStoreFallsBackToTheWebStoreAndSearchesPublishers() throws Exception {
        MainActivity activity = start();
        activity.openStore("pub:Studio");
        // A "pub:" argument becomes a search link, while any other value becomes a details link,
        // as with "a.b" below.
        assertEquals("market://search?q=pub:Studio", nextStarted(activity).toString());

        // With no app for market:// links, the web store opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        for (String page : new String[]{"https://play.google.com/store/apps/details?id=a.b", "https://play.google.com/store/search?q=pub:Studio"}) {
            // Only the two exact web pages below resolve, to a fake browser.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        activity.openStore("a.b");
        assertEquals("https://play.google.com/store/apps/details?id=a.b", nextStarted(activity).toString());
        activity.openStore("pub:Studio");
        assertEquals("https://play.google.com/store/search?q=pub:Studio", nextStarted(activity).toString());
    }

    @Test
    public void startButtonOpensTheGame() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.start).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsQuitDialogWithBanner() throws Exception {
        MainActivity activity = start();
        activity.onBackPressed();
        AnimatedDialog dialog = (AnimatedDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        View banner = ((ViewGroup) dialog.findView(R.id.banner)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        // The banner's minimum height is 250 dp in pixels, for example 250 px at density 1.0.
        assertEquals((int) (250 * activity.getResources().getDisplayMetrics().density), banner.getMinimumHeight());

        dialog.findView(R.id.rate).performClick();
        // Rate in the dialog opens the same store page as the main Rate button.
        assertEquals("market://details?id=" + PACKAGE, nextStarted(activity).toString());
        dialog.findView(R.id.quit).performClick();
        // Quit finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitIsIgnoredWhileAViewHangsOnTheRoot() throws Exception {
        MainActivity activity = start();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(new View(activity));
        // An extra view has been added to the decor root.
        activity.onBackPressed();
        ((AnimatedDialog) ShadowDialog.getLatestDialog()).findView(R.id.quit).performClick();
        // Quit then leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadConfigReadsTheSavedConfig() throws Exception {
        MainActivity activity = start();
        // Overwrites the saved config after start, so loadConfig must read the stored value
        // afresh.
        activity.putPreference("config", "{\"ps\":false,\"pb\":\"pub:Studio\",\"ads\":[\"a\",\"b\",\"c\",\"d\"]}");
        assertNotNull(activity.loadConfig());
        assertFalse(activity.loadConfig().ps);
        assertEquals("pub:Studio", activity.loadConfig().pb);
        // ads keeps the JSON order, so index 3 is "d".
        assertEquals("d", activity.loadConfig().ads[3]);
    }
}
