/*
 * Robolectric test of the start path. On a first run the splash hands over to the six-page intro,
 * whose finish button clears the firstrun flag and opens DashBoard. A later start goes straight to
 * DashBoard and saves a version passed as an extra. startSplash runs both starts and returns the
 * intent the splash sends.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.AppIntroActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.DashBoard;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SplashActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
    }

    private Intent startSplash(Intent launch) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing may start at once. Advancing the main looper by 2 s then runs the splash's
        // delayed hand-over, so its delay must be above zero and at most 2 s.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsIntroThenDashboardAndLaterStartsGoStraightThere() {
        Intent next = startSplash(new Intent(app, SplashActivity.class));
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
        View finish = intro.findViewById(R.id.btn_finish);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager_introduction);
        assertEquals(6, pager.getAdapter().getCount());
        // Paging without a smooth scroll selects the page at once. Finish shows only on the last
        // page, index 5, and stays hidden on index 4.
        pager.setCurrentItem(4, false);
        assertEquals(View.GONE, finish.getVisibility());
        pager.setCurrentItem(5, false);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        // The flag's default here is true, so reading false proves that finish wrote it.
        assertFalse(app.getSharedPreferences("jn.jmobilemediaapp.musicplayer.tempo", 0).getBoolean("firstrun", true));
        assertEquals(DashBoard.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // firstrun is now false, so this start skips the intro, and the string extra "7" must be
        // saved as the int 7.
        next = startSplash(new Intent(app, SplashActivity.class).putExtra("version", "7"));
        assertEquals(DashBoard.class.getName(), next.getComponent().getClassName());
        assertEquals(7, app.getSharedPreferences("Tempo_Pref", 0).getInt("playstore_version_code", 0));
        Robolectric.buildActivity(DashBoard.class, next).setup();
    }
}
