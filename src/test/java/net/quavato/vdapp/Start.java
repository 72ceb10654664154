package net.quavato.vdapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: what Android does when the user taps the app, with Robolectric as its host. It starts
 * the server stand-in, launches the manifest's launcher Activity, follows the screens the app opens
 * by itself, then saves a picture of the screen reached (target/start.png) and prints its texts.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity screen = follow(launch());
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view has zero width or height, that is, if it
        // was never laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if "target"
        // does not exist there.
        File png = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: " + screen.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        printTexts(root);
    }

    /** Starts the server stand-in and the manifest's launcher Activity, as a tap on the app does. */
    static Activity launch() throws ClassNotFoundException {
        StubServer.start();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // This is null when the manifest declares no launcher Activity, and open then fails on it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        return open(launcher);
    }

    /** Opens the screens the app starts by itself from the given one; returns the one on top. */
    static Activity follow(Activity screen) throws ClassNotFoundException {
        Intent next;
        // Each call consumes one recorded intent, so the loop ends at the first screen that starts
        // nothing more.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = open(next);
        }
        return screen;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Only an explicit intent works here; getComponent is null for an implicit one.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs what the new screen posted during setup, so any Activity it starts is recorded
        // before follow looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
