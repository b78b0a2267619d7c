// Stand-in for a part of the phone (its launcher and screen), for the start command only:
//   mvn -B test -Dtest=StartApp -Dtempo.media=<folder of songs and videos>
// Sets up the device, loads the folder, launches the app as Android would and follows every
// activity it starts up to the dashboard (paging through the intro on a first run), then opens
// the preview of the first song. Each screen shown is printed and saved to target/screens/<n>-<Name>.png.
// Surefire leaves this class out of the normal test run.
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.AppIntroActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SplashActivity;
import jn.jmobilemediaapp.musicplayer.tempo.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int screens;

    @Test
    public void start() throws Exception {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        String media = System.getProperty("tempo.media", "").trim();
        File firstAudio = null;
        if (!media.isEmpty()) {
            List<File> files = Device.loadFolder(new File(media));
            System.out.println("Loaded " + files.size() + " media files from " + media);
            for (File file : files) {
                if (firstAudio == null && Device.mimeType(file).startsWith("audio/")) {
                    firstAudio = file;
                }
            }
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = show(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        // The splash waits 2 s before it opens the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Unlike on a phone, no earlier activity is paused or stopped: each started activity is
        // built and resumed from its intent while the ones before it stay resumed.
        while (next != null) {
            activity = show(Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            if (activity instanceof AppIntroActivity) {
                ((ViewPager) activity.findViewById(R.id.pager_introduction)).setCurrentItem(5, false);
                show(activity);
                activity.findViewById(R.id.btn_finish).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        if (firstAudio != null) {
            Intent preview = new Intent(app, SongPreviewActivity.class).putExtra("newsonguri", firstAudio.getAbsolutePath());
            show(Robolectric.buildActivity(SongPreviewActivity.class, preview).setup().get());
        }
    }

    /** Prints the screen's name and saves a PNG of its window to target/screens/<n>-<Name>.png. */
    private Activity show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, (++screens) + "-" + name + ".png");
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + screens + ": " + name + " -> " + png.getPath());
        return activity;
    }
}
