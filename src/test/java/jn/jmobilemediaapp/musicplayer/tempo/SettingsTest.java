/*
 * Robolectric tests that drive the settings screen and what opens from it through real clicks: the
 * language dialog and the recreated screen, the change log, feedback and menu intents, the push
 * and token services, and the ad counters. Each test starts from Device.setUp, which grants the
 * manifest's permissions and replaces the providers and the bound MusicService. Results are read
 * back from the intents ShadowActivity queues, the dialogs and notifications the shadows record,
 * and the preferences behind Myapplication.getPrefs.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.ChaneLogActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.DashBoard;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SearchActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SettingActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    /** Lays out a list that sits in a dialog or screen so its rows exist. */
    private static void layout(RecyclerView list) {
        // A RecyclerView creates no row views until it is measured and laid out, and these lists
        // are never drawn in a test, so getChildAt would give null without this. Width is fixed at
        // 1080 px and height is capped at 1920, so only rows that fit that screen become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /**
     * Row 2 of the language list is expected to be German. Clicking it must save 2 under
     * selected_lang, close the dialog and recreate the screen, whose resources then use "de".
     * Reopening the dialog checks that the radio button follows the saved index, not the default
     * row 0.
     */
    @Test
    public void choosingALanguageSavesItAndTheRecreatedScreenUsesIt() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity first = controller.get();
        assertEquals("en", first.getResources().getConfiguration().locale.getLanguage());
        first.findViewById(R.id.setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.language_list);
        layout(list);
        assertEquals(11, list.getAdapter().getItemCount());
        // Each row is itself a RadioButton, and with nothing chosen the first row is checked.
        assertTrue(((RadioButton) list.getChildAt(0)).isChecked());
        list.getChildAt(2).performClick();
        // Runs any work the click posted to the main looper before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, Myapplication.getPrefs().getInt("selected_lang", 0));
        assertFalse(dialog.isShowing());
        assertNotSame(first, controller.get());
        assertEquals("de", controller.get().getResources().getConfiguration().locale.getLanguage());
        controller.get().findViewById(R.id.setting_layout).performClick();
        list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.language_list);
        layout(list);
        assertFalse(((RadioButton) list.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(2)).isChecked());
    }

    @Test
    public void changeLogFeedbackAndMenu() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.change_log_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call reads the next
        // start in click order. An extra or missing start would shift every check after it.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(ChaneLogActivity.class.getName(), started.getComponent().getClassName());
        ChaneLogActivity log = Robolectric.buildActivity(ChaneLogActivity.class, started).setup().get();
        RecyclerView versions = (RecyclerView) log.findViewById(R.id.version_recycle);
        layout(versions);
        assertEquals(2, versions.getChildCount());
        assertEquals("V 1.0.14", ((TextView) versions.getChildAt(0).findViewById(R.id.version_name)).getText().toString());
        assertEquals("V 1.0.13", ((TextView) versions.getChildAt(1).findViewById(R.id.version_name)).getText().toString());

        activity.findViewById(R.id.send_feedback).performClick();
        // Feedback, like share below, starts a chooser, and the intent it wraps is its
        // EXTRA_INTENT. A mailto SENDTO offers only mail apps.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        shadow.clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_SEND, ((Intent) shadow.getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.clickMenuItem(R.id.action_rate);
        // Only the end of the store URL is matched, so any link that ends by naming this package
        // passes.
        assertTrue(shadow.getNextStartedActivity().getDataString().endsWith("details?id=" + activity.getPackageName()));
        shadow.clickMenuItem(R.id.action_moreapp);
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("/developer?id="));
        shadow.clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessageStoresVersionAndNotifiesAndTokenIsStored() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries the data version="7" and a body text. The service must parse the
        // string into the int 7, post exactly one notification with that text, and make a tap on
        // it open DashBoard.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("version", "7"), "New version out"));
        assertEquals(7, Myapplication.getPrefs().getInt("playstore_version_code", 0));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New version out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DashBoard.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The refresh callback must save the current instance-id token under "token".
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Myapplication.getPrefs().getString("token", null));
    }

    @Test
    public void adRules() {
        for (int count = 1; count <= 7; count++) {
            Myapplication.onScreenOpened();
            assertEquals(count, Myapplication.getPrefs().getInt("click_event_ad", 0));
            // Each call raises click_event_ad by one. In the seven openings checked, the click ad
            // is due only at counts 3 and 6, which fits every third opening.
            assertEquals("count " + count, count == 3 || count == 6, Myapplication.shouldShowClickAd());
        }
        Set<Integer> intervals = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            intervals.add(Myapplication.randomAdInterval());
        }
        // Three hundred draws must give exactly 2, 3 and 4: no value outside that range, and each
        // of them at least once.
        assertEquals(new HashSet<>(Arrays.asList(2, 3, 4)), intervals);

        SettingActivity online = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Robolectric reports a connected network by default, so adView on the online screen holds
        // one child.
        assertEquals(1, ((RelativeLayout) online.findViewById(R.id.adView)).getChildCount());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both connection types leaves no network, so a screen built after this must
        // leave adView empty.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        SettingActivity offline = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(0, ((RelativeLayout) offline.findViewById(R.id.adView)).getChildCount());
    }
}
