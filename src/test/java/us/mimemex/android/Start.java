/*
 * Renders the launched app into a PNG with real pixels; @GraphicsMode NATIVE is what makes Canvas
 * drawing produce an actual image. The three posts go on the stub server before launch so that the
 * first fetch draws their markers.
 */
package us.mimemex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.PostsServer;
import us.mimemex.android.activity.MainActivity;

/**
 * The app's start (see README): starts the posts server stand-in with a few posts, launches
 * MainActivity from the launcher intent, runs its main looper for a moment and writes a picture of
 * its window to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PostsServer server = Harness.startServer();
        Harness.putPost("Ala Moana Center", "geo_latitude", "21.291", "geo_longitude", "-157.843",
                "floor_level", "Level 3", "access_aisle", "Left");
        Harness.putPost("Hilo Hattie", "geo_latitude", "19.721", "geo_longitude", "-155.084");
        Harness.putPost("Kona Commons", "geo_latitude", "19.640", "geo_longitude", "-155.996");
        // The package's launcher intent gives MainActivity the same intent that a launch from the
        // home screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Harness.waitForProgress();
        // idleFor advances the main looper's clock by two seconds and runs whatever falls due, so
        // delayed work ends before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View window = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap throw
        // IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory; if target is missing, FileOutputStream
        // throws FileNotFoundException. PNG ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
