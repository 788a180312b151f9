/*
 * Starts the app the way the launcher would and walks up to ten screens, each built from the
 * intent the previous screen started. Each screen is set up, idled, drawn from its decor view into
 * an ARGB_8888 bitmap and written as a PNG numbered by its place in the walk. Four seconds of
 * looper time then let the screen's timers start the next activity.
 */
package com.evlalix.fotocollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as Android starts it: Robolectric creates the application the manifest names,
 * then this starts the manifest's MAIN/LAUNCHER activity, lets each screen run for 4 s (the
 * splash falls back to the home screen after 3 s) and follows every activity a screen starts,
 * writing a PNG of each screen to target/start/, on a common phone of 360x640 dp.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        File dir = new File("target/start");
        dir.mkdirs();
        // This is null when the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the window visible, so the decor view
            // has the configured size when it is drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is not used.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + type.getName() + " -> " + png);
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            // Takes the first activity this screen started, or null, which ends the walk; any
            // further activities it started are not followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
