/*
 * Runs the app end to end and prints what it shows, but asserts nothing, so it fails only on an
 * exception. It launches through AppHost and pumps the main looper while real time passes. It then
 * dismisses any dialog still open, prints every text under the decor view and draws that view into
 * a PNG file under target.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (README: mvn test -Dtest=AppRun): launches
 * SplashActivity, follows it to MainActivity, runs the main looper for a few seconds while the
 * stand-in server answers, prints the texts on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppRun {
    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.launch(null);
        // The deadline is wall-clock time. Each pass advances the looper by 100 ms and also sleeps
        // 100 ms, so about 60 passes give work on other threads real time to post its results
        // back.
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that is already dismissed, so isShowing is checked
        // first. The idle after dismiss lets the window update before it is drawn.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown: " + dialog.getClass().getSimpleName() + " (dismissed for the screenshot)");
            dialog.dismiss();
            shadowOf(getMainLooper()).idle();
        }

        View root = main.getWindow().getDecorView();
        System.out.println("On screen:");
        for (String text : AppHost.texts(root)) System.out.println("  " + text);

        // The bitmap takes the decor view's laid-out size, which follows from the screen
        // qualifiers in @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
