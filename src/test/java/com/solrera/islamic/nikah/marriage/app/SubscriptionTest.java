/*
 * Robolectric tests open SubscriptionActivity from the main activity's drawer, once signed in and
 * once signed out, and check what the screen shows and what it writes to the PurchaseInfo kept by
 * MainApplication. The signed-in test goes through a set order: a subscribed flag that the server
 * does not back, a store with no purchase, a refused coupon, and then a completed purchase handed
 * in directly. That purchase is checked on the screen, then on the local server through ask, and
 * last on a second screen opened after the phone-side state is wiped. open, ask and text are the
 * helpers both tests share.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.PurchaseInfo;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscription screen from both drawers (SubscriptionDetailTest: from a detail page). */
public class SubscriptionTest extends AppTest {

    @Test
    public void loggedInDrawerScreenStaysUnpaidRefusesCouponAndRecordsACompletedPurchase() throws Exception {
        logIn("ayesha@example.com", "secret1");
        MainActivity main = home();
        // A subscription this phone still counts, which the server no longer has.
        PurchaseInfo purchase = MainApplication.getPurchaseInfo();
        // This must be set before the screen opens, so that the later wait proves the screen
        // itself clears the flag.
        purchase.setIsSubscribed(true);
        tapDrawerRow(main, 9);
        SubscriptionActivity sub = open(shadowOf(main).getNextStartedActivity());
        // The flag is cleared without any tap, so the test polls for it instead of asserting it at
        // once.
        waitFor(() -> !purchase.isSubscribed());
        assertEquals(sub.getString(R.string.sub_not_subscribed), text(sub, R.id.txt_subscription_status));

        // No store here: Google Play billing answers that nothing was bought.
        sub.findViewById(R.id.btn_wallet).performClick();
        assertEquals(sub.getString(R.string.sub_billing_unavailable), text(sub, R.id.txt_subscription_message));

        // The licence check on the server refuses the coupon.
        sub.findViewById(R.id.btn_coupon).performClick();
        MaterialDialog coupon = (MaterialDialog) ShadowDialog.getLatestDialog();
        coupon.getInputEditText().setText("RAMADAN");
        coupon.getActionButton(DialogAction.POSITIVE).performClick();
        // The test polls because the refusal arrives later, and it matches a literal reply rather
        // than a string resource.
        waitFor(() -> "Invalid coupon".equals(text(sub, R.id.txt_subscription_message)));
        assertFalse(purchase.isSubscribed());

        // Test code alone hands the screen a purchase that Google Play completed.
        long time = 1500000000000L;
        // The library's PurchaseInfo is written out in full because the app's own PurchaseInfo is
        // the imported one. Here purchaseState 0 and the signature "sig" are what the screen
        // receives.
        sub.onProductPurchased("subscription_monthly", new TransactionDetails(new com.anjlab.android.iab.v3.PurchaseInfo(
                "{\"orderId\":\"GPA.1\",\"productId\":\"subscription_monthly\",\"purchaseTime\":" + time
                        + ",\"purchaseState\":0,\"purchaseToken\":\"tok\"}", "sig")));
        assertTrue(purchase.isSubscribed());
        assertEquals("subscription_monthly", purchase.getSKU());
        // The same time value feeds the expected status text below, so the stored time, the shown
        // time and the expiry all come from one value.
        assertEquals(time, (long) purchase.getTime());
        String shown = sub.getString(R.string.sub_subscribed) + "\n"
                + sub.getString(R.string.sub_expires, Utils.getExpiryTime(time, 1, false));
        assertEquals(shown, text(sub, R.id.txt_subscription_status));
        // This pins the formatted expiry to a fixed month, so a change in Utils.getExpiryTime
        // cannot pass just by agreeing with itself.
        assertTrue(shown.contains("August 2017"));

        // The server recorded it: on a fresh install its validateSubscription restores the state.
        waitFor(() -> ask("validateSubscription?user_id=2").contains("subscription_monthly"));
        // These calls wipe the phone-side state, as on a fresh install, so only the server's
        // record can make the second screen show the subscription again.
        purchase.setIsSubscribed(false);
        purchase.setSKU("");
        purchase.setTime(0L);
        SubscriptionActivity again = open(new Intent(main, SubscriptionActivity.class));
        waitFor(() -> shown.equals(text(again, R.id.txt_subscription_status)));
        assertTrue(purchase.isSubscribed());
    }

    @Test
    public void loggedOutDrawerScreenAsksToLogInBeforeSubscribing() throws Exception {
        MainActivity main = home();
        tapDrawerRow(main, 6);
        SubscriptionActivity sub = open(shadowOf(main).getNextStartedActivity());
        sub.findViewById(R.id.btn_wallet).performClick();
        assertEquals(sub.getString(R.string.sub_login_required), text(sub, R.id.txt_subscription_message));
        sub.findViewById(R.id.btn_coupon).performClick();
        // No coupon dialog may open while signed out; a null latest dialog also passes this check.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(sub.getString(R.string.sub_not_subscribed), text(sub, R.id.txt_subscription_status));
    }

    /**
     * open first fails if the intent targets another activity, then runs the activity through
     * setup, which covers create, start, resume and becoming visible.
     */
    static SubscriptionActivity open(Intent intent) {
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
    }

    private String ask(String call) throws Exception {
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + server.port() + "/index.php/api/" + call);
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // response. An empty response makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    static String text(SubscriptionActivity sub, int id) {
        return ((TextView) sub.findViewById(id)).getText().toString();
    }
}
