/*
 * Resolves the app's launch intent through the package manager and drives that activity through
 * its Robolectric lifecycle. It can optionally tap one view and follow the activity it starts.
 * Then it walks the visible view tree to stdout and draws the decor view into a bitmap. Native
 * graphics mode is what makes the drawing produce real pixels.
 */
package com.jallato.miniforcerangerpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric is the app's host. It starts the launcher activity that the manifest
 * names, lets the main looper run the start-up work for three seconds, prints what the screen
 * shows and writes it to target/screen.png. Not part of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the launcher activity from the manifest that Robolectric
        // loaded.
        Activity activity = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // -Dtap=ID taps the view of that id, then shows the screen that the tap started.
        String tap = System.getProperty("tap");
        if (tap != null) {
            // The id name from the command line, for example -Dtap=start, is looked up as an "id"
            // resource of this package and then clicked.
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", context.getPackageName())).performClick();
            // getNextStartedActivity is non-null only when the click asked for a new activity, and
            // only then is the shown screen replaced.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = launch(next);
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, which setup in launch has already
        // produced.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static Activity launch(Intent intent) throws Exception {
        // The activity class is loaded by the component's class name. asSubclass throws if the
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of idle plus 100 ms sleep give about 3 s of wall time. Work posted from
        // background threads during that time still reaches the main looper and runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity;
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree of an invisible or gone view.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids with 0x7f in the top byte, the app's own resource package, get a name. NO_ID
        // (-1), 0 and framework ids print nothing. For example, 0x7f0a0012 >>> 24 is 0x7f.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Prints one line per view, such as `  TextView #level "Level 1"`.
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
