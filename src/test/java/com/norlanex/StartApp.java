/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric. It
 * moves on to the next activity only while the current one is finishing and has started an
 * explicit component, for at most five hops. A dialog still showing, or else the last activity's
 * window, supplies the view tree that printTexts walks and that is drawn to a bitmap.
 */
package com.norlanex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import stub.server.TwinServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (README: mvn -q test -Dtest=StartApp): the backend stand-in, then the
 * manifest's launcher activity under Robolectric, following the activities that finishing ones start.
 * Prints the visible texts of the screen it ends on and, where Robolectric's native graphics load,
 * writes target/screen.png. Not named *Test, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TwinServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If the manifest declares no launcher activity the list is empty and get(0) throws,
        // failing the run before anything is built.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Making the intent explicit gives it a component, which the loop needs for
        // getComponent().getClassName().
        Intent intent = main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        Activity activity = null;
        // The cap of five stops a chain of activities that keep handing off to each other; a
        // splash, login, main sequence uses three steps.
        for (int step = 0; step < 5 && intent != null; step++) {
            System.out.println("StartApp: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs tasks the activity posted, so a delayed startActivity or finish has happened
            // before it is checked.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A started activity is followed only if the current one finishes, so an activity that
            // opens another but stays open ends the loop. An implicit intent has no class to load,
            // so it also ends the loop.
            intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        printTexts(root);
        try {
            // The sizes are clamped to 1 because Bitmap.createBitmap rejects a zero width or
            // height, which an unlaid-out decor view reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = System.getProperty("twin.screen", "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("StartApp: wrote " + file);
        } catch (Throwable e) {
            System.out.println("StartApp: no screenshot (" + e + ")");
        }
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print top to bottom as declared in the layouts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
