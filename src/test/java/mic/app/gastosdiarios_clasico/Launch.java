/*
 * Launches ActivityMain against the local HTTP server, lets one second of main-looper time pass,
 * then prints the visible texts and renders the window into a PNG file.
 */
package mic.app.gastosdiarios_clasico;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, prints the texts on screen and saves target/screenshot.png.
 * Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // The server must be listening before the activity starts, so the requests the app sends
        // while starting reach something on ServerStandIn.PORT.
        server.ServerStandIn.start(server.ServerStandIn.PORT);
        ActivityMain activity = Run.start().get();
        // idleFor moves the paused main looper's clock forward by one second and runs every task
        // that falls due in that time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = activity.getWindow().getDecorView();
        System.out.println("== screen ==\n" + Run.screen(activity));
        // The bitmap takes the decor view's measured size; the qualifiers ask for a 360dp by 640dp
        // screen at xhdpi, which is two pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
