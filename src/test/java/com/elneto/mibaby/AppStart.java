/*
 * Follows the app from its launcher intent. The single test opens that activity, then repeatedly
 * advances the main looper, taps a matching dialog button, and opens any activity the current one
 * started, until the time is up. The last activity opened counts as the screen shown. Its window,
 * or the latest dialog's window when one is showing, is printed by a depth-first text walk and
 * drawn into a bitmap.
 */
package com.elneto.mibaby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test of the suite: the app as Android starts it, under Robolectric. The
 * manifest's application class is created, then its launcher activity, and each screen the app opens
 * by itself follows, for start.seconds seconds (default 5). The API stand-in answers from
 * stubs/server/data. It prints the texts of the screen shown (and of a dialog over it) and saves the picture of the
 * one on top as target/start.png. A dialog's button whose text is start.tap is tapped when it shows.
 *
 *     mvn -q test -Dtest=AppStart -Dstart.tap=同意
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStandIn.start(new File("stubs/server/data"));
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        // start.seconds is read as a system property; -Dstart.seconds=10 runs the loop for about
        // ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 5);
        while (System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 100 ms and runs whatever falls due,
            // then sleeps 20 ms of real time so background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Dialog shown = ShadowDialog.getLatestDialog();
            // Without start.tap the searched text is null, no TextView's text equals null, and
            // nothing is tapped. The button is looked up again on each pass, so it is tapped each
            // time it is found while the dialog shows.
            View button = shown != null && shown.isShowing() ? withText(shown.getWindow().getDecorView(), System.getProperty("start.tap")) : null;
            if (button != null) {
                button.performClick();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // One started intent is taken per pass; an intent without a component, such as an
            // implicit one, is not opened.
            if (next != null && next.getComponent() != null) {
                // The new activity becomes the one watched; the previous one is not finished here.
                activity = open(next);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            root = dialog.getWindow().getDecorView();
            printTexts(root);
        }
        // createBitmap rejects zero sizes, so a root that has no size still gets a 1 by 1 picture;
        // the white fill shows through transparent parts.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        root.draw(new Canvas(picture));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the loop runs.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View withText(View view, String text) {
        // The search is depth-first and the first match wins; only an exact match of the whole
        // text counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so its children are not printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
