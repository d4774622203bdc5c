/*
 * Tests the subscription dialog that the propose button opens on a Discover profile's detail page,
 * for a signed-in user who has not subscribed. Watching a video gets no ad here, so it shows an
 * error and starts no reward, and the dialog comes back on the next propose. Wallet starts
 * SubscriptionActivity with the "wallet" action, which reports that billing is unavailable. Coupon
 * starts SubscriptionActivity, which shows its redeem-coupon dialog at once. openProposalDialog is
 * called three times and reuses the detail page that the first call opened.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrera.islamic.nikah.marriage.app.SubscriptionTest.open;
import static com.solrera.islamic.nikah.marriage.app.SubscriptionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail page's subscription dialog. */
public class SubscriptionDetailTest extends AppTest {

    @Test
    public void detailPageDialogVideoGrantsNoRewardAndWalletOrCouponStartAtOnce() throws Exception {
        logIn("ayesha@example.com", "secret1");
        MainActivity main = home();
        // No ad fills here: the loading dialog goes, the ad error shows, and no reward starts.
        openProposalDialog(main).getCustomView().findViewById(R.id.btn_watch).performClick();
        // The latest dialog right after the tap is the video loading dialog.
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.txt_video_loading), loading.getContentView().getText().toString());
        // Idling lets the ad load fail; that closes the loading dialog and shows the ad error
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals(main.getString(R.string.txt_video_ad_error), ShadowToast.getTextOfLatestToast());
        // A failed ad must leave the reward flag unset, so proposing is still locked.
        assertFalse(MainApplication.getAppPreferences().isRewardValid());

        // Still locked: proposing asks again. Wallet goes straight to Google Play billing.
        openProposalDialog(main).getCustomView().findViewById(R.id.btn_wallet).performClick();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals("wallet", wallet.getStringExtra("action"));
        // The activity is opened from the intent that Wallet sent, and billing can't connect here.
        SubscriptionActivity sub = open(wallet);
        assertEquals(sub.getString(R.string.sub_billing_unavailable), text(sub, R.id.txt_subscription_message));

        openProposalDialog(main).getCustomView().findViewById(R.id.btn_coupon).performClick();
        // The coupon dialog shows as soon as the subscription page opens, with no further tap.
        open(shadowOf(main).getNextStartedActivity());
        MaterialDialog coupon = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sub_redeem_coupon), coupon.getTitleView().getText().toString());
        assertTrue(coupon.isShowing());
    }

    /** Opens the first Discover profile and taps its propose button, which asks to subscribe. */
    private static MaterialDialog openProposalDialog(MainActivity main) throws Exception {
        // A detail page is opened only on the first call; later calls find it still in
        // main_content and just propose again.
        if (main.getSupportFragmentManager().findFragmentById(R.id.main_content) == null) {
            // Tapping a row works only after Discover's static list has an adapter with at least
            // one row.
            waitFor(() -> DiscoverFragment.recyclerView.getAdapter() != null
                    && DiscoverFragment.recyclerView.getAdapter().getItemCount() > 0);
            tapRow((RecyclerView) DiscoverFragment.recyclerView, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.btn_propose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title confirms that the latest dialog is the subscription choice and not one left
        // from an earlier step.
        assertEquals(main.getString(R.string.choose_subscription), dialog.getTitleView().getText().toString());
        return dialog;
    }
}
