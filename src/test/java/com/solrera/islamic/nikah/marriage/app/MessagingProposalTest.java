/*
 * Checks the propose button on a detail page opened from Discover. Without a subscription it opens
 * a dialog whose watch button ends in an error toast and whose wallet and coupon buttons start
 * SubscriptionActivity with that action, and no proposal reaches the server. With a subscription
 * it asks for confirmation, sends once and records the proposal locally, and a later tap opens the
 * conversation instead. A proposal to one's own profile shows an error and stays on the detail
 * page.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.ConversationFragment;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrera.islamic.nikah.marriage.app.MessagingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Proposing from a detail page. */
public class MessagingProposalTest extends AppTest {

    @Test
    public void proposalAsksForASubscriptionThenSendsOnceAndAfterwardsOpensTheConversation() throws Exception {
        // This account is the profile in row 0, so row 1 belongs to someone else.
        logIn("ahmed@example.com", "secret1");
        MainActivity main = home();
        RecyclerView discover = list(tab(main, DiscoverFragment.class));
        tapRow(discover, 1);
        idle();
        View propose = page(main).getView().findViewById(R.id.btn_propose);
        propose.performClick();
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.choose_subscription), choose.getTitleView().getText().toString());
        // The watch choice ends in the video ad error toast here and starts no activity.
        choose.getCustomView().findViewById(R.id.btn_watch).performClick();
        idle();
        assertEquals(main.getString(R.string.txt_video_ad_error), ShadowToast.getTextOfLatestToast());
        // Propose is tapped again for each choice, so each button is clicked on a freshly shown
        // dialog.
        for (String action : new String[]{"wallet", "coupon"}) {
            propose.performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()
                    .findViewById(action.equals("wallet") ? R.id.btn_wallet : R.id.btn_coupon).performClick();
            // getNextStartedActivity takes the next intent off Robolectric's record of started
            // activities, so each loop turn sees its own intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(action, started.getStringExtra("action"));
        }
        // Nothing has been sent yet: receiver 2's unread messages contain no Body field.
        assertFalse(api("unread_messages?receiver=2").contains("Body"));

        // The subscription flag is set directly in the shared purchase info, so propose now goes
        // straight to the send dialog.
        MainApplication.getPurchaseInfo().setIsSubscribed(true);
        propose.performClick();
        MaterialDialog send = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("To: Ayesha Siddiqui", send.getTitleView().getText().toString());
        send.getActionButton(DialogAction.POSITIVE).performClick();
        // Sending happens in the background, and the success toast marks the reply.
        waitFor(() -> main.getString(R.string.txt_message_sent_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api("unread_messages?receiver=2").contains(main.getString(R.string.msg_proposal)));
        // The proposal to receiver 2 is now recorded in the local database, and the next propose
        // tap checks that it opens the conversation.
        assertTrue(new UserInfoDBClass(main).isProposalSent("2"));

        main.onBackPressed();
        tapRow(discover, 1);
        idle();
        page(main).getView().findViewById(R.id.btn_propose).performClick();
        idle();
        // The second tap opens a ConversationFragment in main_content addressed to receiver 2.
        assertEquals("2", ((ConversationFragment) page(main)).getReceiverId());

        // Never to oneself: row 0 is Ahmed.
        main.onBackPressed();
        // Two backs are needed: one leaves the conversation and one leaves the detail page.
        main.onBackPressed();
        tapRow(discover, 0);
        idle();
        page(main).getView().findViewById(R.id.btn_propose).performClick();
        assertEquals(main.getString(R.string.illegal_proposal), ShadowToast.getTextOfLatestToast());
        assertTrue(page(main) instanceof DetailPageFragment);
    }
}
