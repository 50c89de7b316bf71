/*
 * The app's start on this machine (README): under Robolectric it builds the app that the manifest
 * names and its launcher activity, with the camera stand-in (standin.PictureCamera) handing out
 * the picture file given as -Dpicture=<file>. It writes a PNG of the screen and prints the texts
 * on it, taps the middle of the screen (the camera preview), then does the same for the screen
 * that the tap opened. Run by: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * -Dpicture=<file>; the PNGs go to target/start-1.png and target/start-2.png.
 * The content stand-in (standin.ContentServer) serves stubs/content, where the editor's packaged
 * stickers come from.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.ContentServer;
import standin.PictureCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureCamera.class)
public class Start {

    @Test
    public void start() throws Exception {
        ContentServer.start(new File("stubs/content"));
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        show(activity, 1);

        // a tap in the middle of the screen
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            System.out.println("the tap opened no screen");
            return;
        }
        show(open(next), 2);
    }

    private static Activity open(Intent intent) throws Exception {
        System.out.println("starting " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(3000);
        return activity;
    }

    /**
     * Runs the main looper for a while, so that work on other threads (the camera, the picture
     * tasks) can post its results.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + index + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
