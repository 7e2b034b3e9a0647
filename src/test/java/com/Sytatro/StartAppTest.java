/*
 * Starts the app the way the launcher would, under Robolectric, and waits until the first notice
 * from the backend content appears among the screen's texts. It then saves a 480x800 PNG of the
 * window and prints those texts. The polling loop and the final assertion use the same condition,
 * so a timeout fails with the collected texts as its message.
 */
package com.Sytatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Sytatro.activity.XiongApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The start command (README): Robolectric as the host. Starts the backend stand-in, starts the
 * manifest's launcher activity under its Application, lets the first screen load its data, then
 * writes a picture of the screen to target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void launcherShowsHomeTabWithServerNotice() throws Exception {
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XiongApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taken from the manifest's launch intent, so the test follows whichever activity is
        // declared as the launcher.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // Up to 200 rounds of 50 ms. The texts are cleared and collected again each round, so they
        // reflect only the current screen.
        for (int i = 0; i < 200 && !String.join(" ", texts).contains(backend.Content.notices.get(0).trim()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            texts.clear();
            collect(root, texts);
        }
        // Lays the window out at exactly the bitmap size before drawing, so the picture covers the
        // whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts: " + texts);
        assertTrue(texts.toString(), String.join(" ", texts).contains(backend.Content.notices.get(0).trim()));
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped along with its whole subtree. Collection is
        // depth-first, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
