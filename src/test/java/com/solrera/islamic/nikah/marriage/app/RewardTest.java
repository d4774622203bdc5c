/*
 * Tests for the reward timer in MainApplication, which toasts once the reward's hour has passed. A
 * reward is started by setting the valid flag and start time in AppPreferences and calling
 * runTimer; a restart is simulated by calling onCreate with stored values. Minutes are passed by
 * idling the main looper, and the toast count is cumulative across a test, so each check gives the
 * running total. After expiry, proposing must ask for a subscription again.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static com.solrera.islamic.nikah.marriage.app.MessagingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reward timer in MainApplication; a restart is its onCreate run again. */
public class RewardTest extends AppTest {

    @Test
    public void rewardLastsAnHourThenProposingAsksForASubscriptionAgain() throws Exception {
        startReward();
        // No toast at 59 minutes; by 61 minutes the hour has passed and exactly one toast has
        // shown.
        assertToastsAfter(59, 0);
        assertToastsAfter(2, 1);
        assertEquals(MainApplication.getInstance().getString(R.string.txt_sub_expired_rewarded), ShadowToast.getTextOfLatestToast());

        logIn("ahmed@example.com", "secret1");
        MainActivity main = home();
        tapRow(list(tab(main, DiscoverFragment.class)), 1);
        idle();
        // With the reward over, the propose button on a Discover profile opens the
        // choose_subscription dialog instead of going through.
        page(main).getView().findViewById(R.id.btn_propose).performClick();
        assertEquals(main.getString(R.string.choose_subscription),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    /** The app was closed before its timer ran out. */
    @Test
    public void rewardStillMarkedValidIsDroppedAtAStartAnHourAfterItBegan() {
        AppPreferences prefs = MainApplication.getAppPreferences();
        prefs.setIsRewardValid(true);
        // A start 61 minutes ago is past the hour, so onCreate clears the valid flag and no timer
        // runs: two more hours bring no toast.
        prefs.setRewardStartTime(minutesAgo(61));
        MainApplication.getInstance().onCreate();
        assertFalse(MainApplication.getAppPreferences().isRewardValid());
        assertToastsAfter(120, 0);
    }

    @Test
    public void rewardStillValidAtStartRunsForWhatIsLeftAndTheNextOneForAnHour() {
        AppPreferences prefs = MainApplication.getAppPreferences();
        prefs.setIsRewardValid(true);
        // A start 30 minutes ago leaves about 30 minutes: no toast 28 minutes on, one by 31
        // minutes on (61 minutes after the start).
        prefs.setRewardStartTime(minutesAgo(30));
        MainApplication.getInstance().onCreate();
        assertTrue(MainApplication.getAppPreferences().isRewardValid());
        assertToastsAfter(28, 0);
        assertToastsAfter(3, 1);

        // A new reward after the first one gets a full hour: the count stays 1 at 59 minutes and
        // reaches 2 at 61.
        startReward();
        assertToastsAfter(59, 1);
        assertToastsAfter(2, 2);
    }

    /** What the rewarded video does once watched; no ad fills here, so only a test starts one. */
    private static void startReward() {
        MainApplication.getAppPreferences().setIsRewardValid(true);
        MainApplication.getAppPreferences().setRewardStartTime(Utils.getCurrentTime());
        MainApplication.getInstance().runTimer();
    }

    /** A reward start time as the app stores it. */
    private static String minutesAgo(int minutes) {
        // Uses the default time zone; the long factor keeps minutes times 60000 from overflowing
        // int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    private static void assertToastsAfter(int minutes, int toasts) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        // shownToastCount counts every toast since the test began, so the expected value is a
        // running total.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
