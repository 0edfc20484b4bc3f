/*
 * Drives the app as a scripted user and records each screen it reaches. start brings up the
 * server, grants location access, resolves the launcher activity and launches it, taps Skip, then
 * steps through Home's bottom navigation. launch turns a recorded Intent into a running activity
 * and drains the main looper. show then renders that activity's decor view to a PNG and prints the
 * visible text that collectText gathers. show must come after launch, because it sizes its bitmap
 * from the laid-out decor view.
 */
package com.peltenor.freewificonnect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric plays the host. It starts the replacement server,
 * launches the manifest's launcher activity as a first-time user who allows location access, taps
 * Skip on the sign-in screen and shows each page of Home, saving a picture of each screen into
 * target/screens/ and printing the text on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any screen is created, so the server is already listening when the app
        // first reaches it.
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        Context context = RuntimeEnvironment.getApplication();
        // The user allows the location access that Home asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The entry activity is resolved from the manifest rather than named, so the run follows
        // whatever the app declares as its launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = launch(launch);
        show(splash, "1-splash");

        // Robolectric only records the Intent that the click starts, and getNextStartedActivity
        // hands it to launch, which builds Home from it.
        splash.findViewById(R.id.skip_btn).performClick();
        Activity home = launch(shadowOf(splash).getNextStartedActivity());
        BottomNavigationView nav = home.findViewById(R.id.bottom_nav);
        // The menu's size decides how many pages are saved. With four items there are four files
        // named 2-home- followed by the item title.
        for (int page = 0; page < nav.getMenu().size(); page++) {
            nav.setSelectedItemId(nav.getMenu().getItem(page).getItemId());
            // Selecting an item queues its work on the main looper, and idling runs that work so
            // the picture shows the new page.
            shadowOf(Looper.getMainLooper()).idle();
            show(home, "2-home-" + nav.getMenu().getItem(page).getTitle());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        // The target class is taken by name from the Intent's component, so the component must be
        // set, as getLaunchIntentForPackage and started Intents do here.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and the first layout, which gives the decor view a
        // size before show.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height come from the decor view, so they must be non-zero, and launch's setup
        // guarantees that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // Creates target/screens on first use. The result is ignored because the directory may
        // already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        // Prints one header line with the activity's class and the file path, then each collected
        // text on its own indented line.
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")" + text);
    }

    private static void collectText(View view, StringBuilder text) {
        // A hidden view, or one with no area on screen, is pruned together with its whole subtree.
        // This leaves out the text of pages that are not selected.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews are skipped so that no blank lines are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        // Walks depth-first in child order, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
