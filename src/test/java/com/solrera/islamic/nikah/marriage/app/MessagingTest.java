/*
 * Robolectric tests that drive MainActivity through sending interests, the Proposals and Inbox
 * tabs, conversations and the toolbar's inbox badge. Other users' actions are made as direct POST
 * calls through api(). Each test first sets up server state with messages and blocks, then signs
 * in with homeThenLogIn, then polls views with waitFor, because the app's network answers arrive
 * after the calls that trigger them. Before rows are read, the helpers lay out RecyclerViews at a
 * fixed 720x1280 size, since only laid-out rows have view holders. touch() sends a down and an up
 * event because some lists react to touches rather than clicks.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.ConversationFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.BadgeDrawable;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.Webservices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Proposals, the Proposals and Inbox tabs, conversations, the inbox badge. Ahmed = 1, Ayesha = 2, Bilal = 3, Fatima = 4, Usman = 5, Hamza = 7. */
public class MessagingTest extends AppTest {

    @Test
    public void sentProposalsFromTheDrawerNewestFirstAndARowOpensThatProfile() throws Exception {
        final MainActivity main = homeThenLogIn("ahmed@example.com");
        Webservices webservices = new Webservices(main);
        // User 5 blocks user 1 on the server first, so the interest to 5 fails. The test waits for
        // the failure toast before sending the next interest, so only users 2 and 4 get recorded
        // as sent.
        api("blockUser?user_id=5&block_user_id=1");
        webservices.sendInterest(user("5", "Usman", "Malik"), "Hello Usman");
        waitFor(() -> main.getString(R.string.txt_message_sent_fail).equals(ShadowToast.getTextOfLatestToast()));
        webservices.sendInterest(user("2", "Ayesha", "Siddiqui"), "Hello Ayesha");
        // The successful sends are awaited through the local record that isProposalSent reads, not
        // through a toast.
        waitFor(() -> new UserInfoDBClass(main).isProposalSent("2"));
        webservices.sendInterest(user("4", "Fatima", "Javed"), "Hello Fatima");
        waitFor(() -> new UserInfoDBClass(main).isProposalSent("4"));

        // In this test, drawer row 3 opens the sent proposals, as the names asserted next show.
        tapDrawerRow(main, 3);
        idle();
        RecyclerView sent = list(page(main).getView());
        // Newest first: user 4 was sent to last, so user 4 comes first. User 5 is absent because
        // that send failed.
        assertEquals(Arrays.asList("Fatima Javed", "Ayesha Siddiqui"), texts(sent, R.id.msg_user_name));
        // The list reacts to touches, not clicks, so a plain performClick on the row would not
        // open the profile.
        touch(sent, 0);
        final TextView profession = page(main).getView().findViewById(R.id.tv_card_detail_profession);
        // The profile's details load asynchronously, so the test polls until the profession
        // appears.
        waitFor(() -> profession.getText().toString().contains("Teacher"));
    }

    @Test
    public void sentProposalsShownAgainAfterLoggingOutAskToLogIn() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        logIn("ahmed@example.com", "secret1");
        // The activity built before login is paused and resumed, as when the login screen closes
        // over it.
        home.pause().resume();
        tapDrawerRow(home.get(), 3);
        idle();
        // Here drawer row 7 is log out; the dialog's positive button confirms it.
        tapDrawerRow(home.get(), 7);
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Recreating the activity brings back the sent-proposals page after logout; it must show
        // the log-in message, not the old list.
        MainActivity main = home.recreate().get(); // the phone turns
        idle();
        assertEquals(main.getString(R.string.msg_login_inbox), ((TextView) page(main).getView().findViewById(R.id.err_msg)).getText().toString());
    }

    @Test
    public void proposalsTabListsUnansweredSendersAndAcceptsRejectsAndDeletes() throws Exception {
        message(3, 2, "From Bilal");
        message(5, 2, "From Usman");
        // The word "annulled" contains "null"; the count of 3 below shows that this message still
        // makes a row.
        message(7, 2, "From Hamza: my first nikah was annulled"); // a text with "null" in it
        MainActivity main = homeThenLogIn("ayesha@example.com");
        final RecyclerView list = list(tab(main, ProposalsFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Newest first: sender 7, then 5, then 3.
        assertEquals(Arrays.asList("Hamza Sheikh", "Usman Malik", "Bilal Hussain"), texts(list, R.id.text_username_proposal));

        // Accepting sender 5 at row 1 moves it to the end, giving 7, 3, 5, and hides its
        // accept/reject options.
        row(list, 1).findViewById(R.id.btnAllow).performClick();
        assertEquals(Arrays.asList("Hamza Sheikh", "Bilal Hussain", "Usman Malik"), texts(list, R.id.text_username_proposal));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.options_layout).getVisibility());
        // Rejecting sender 7 at row 0 removes that row entirely.
        row(list, 0).findViewById(R.id.btnDisAllow).performClick();
        assertEquals(Arrays.asList("Bilal Hussain", "Usman Malik"), texts(list, R.id.text_username_proposal));

        // The long press on the unanswered row is consumed (it returns true) but shows no delete
        // button. Only the accepted row at position 1 offers delete.
        assertTrue(row(list, 0).performLongClick());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_delete_proposal).getVisibility());
        View accepted = row(list, 1);
        assertTrue(accepted.performLongClick());
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.btn_delete_proposal).getVisibility());
        accepted.findViewById(R.id.btn_delete_proposal).performClick();
        assertEquals(Arrays.asList("Bilal Hussain"), texts(list, R.id.text_username_proposal));

        // The answers stay when the list comes from the server again.
        final RecyclerView again = list(tab(home(), ProposalsFragment.class));
        waitFor(() -> again.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Bilal Hussain"), texts(again, R.id.text_username_proposal));
    }

    @Test
    public void inboxListsTheNewestMessageOfEachSenderNotRejectedAndOpensConversationOrProfile() throws Exception {
        message(3, 2, "First Note");
        message(5, 2, "From Usman");
        // Sender 3 writes twice and sender 5 once. The inbox must show one row per sender,
        // carrying that sender's newest text.
        message(3, 2, "Second Note");
        MainActivity first = homeThenLogIn("ayesha@example.com");
        final RecyclerView proposals = list(tab(first, ProposalsFragment.class));
        final RecyclerView before = list(tab(first, InboxFragment.class));
        // Sender 3's second note is newer than sender 5's message, so proposals row 0 is sender 3
        // and row 1 is sender 5.
        waitFor(() -> proposals.getAdapter().getItemCount() == 2 && before.getAdapter().getItemCount() == 2);
        // Rejecting sender 5 must also drop that sender from the inbox, leaving only sender 3's
        // "Second Note".
        row(proposals, 1).findViewById(R.id.btnDisAllow).performClick();

        MainActivity main = home();
        final RecyclerView inbox = list(tab(main, InboxFragment.class));
        waitFor(() -> inbox.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Second Note"), texts(inbox, R.id.msg_body));
        tapRow(inbox, 0);
        idle();
        // Tapping the row opens a ConversationFragment addressed to sender 3.
        assertEquals("3", ((ConversationFragment) page(main)).getReceiverId());
        main.onBackPressed();
        idle();
        // The avatar in the same row opens the sender's profile instead of the conversation.
        row(inbox, 0).findViewById(R.id.msg_user_img).performClick();
        idle();
        final TextView profession = page(main).getView().findViewById(R.id.tv_card_detail_profession);
        waitFor(() -> profession.getText().toString().contains("Business"));
    }

    @Test
    public void loggedOutTheProposalsAndInboxTabsAskToLogInAndLoggedInTheyList() throws Exception {
        message(3, 2, "From Bilal");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = home.get();
        // While logged out, both tabs show the log-in prompt and hide their lists.
        assertAskToLogIn(main);
        logIn("ayesha@example.com", "secret1");
        home.pause().resume();
        final Toolbar toolbar = main.findViewById(R.id.home_layout).findViewById(R.id.toolbar);
        // After login, both tabs list the single sender and the badge reads "1" for the one unread
        // message.
        waitFor(() -> tabsShow(main, "Bilal Hussain") && "1".equals(badge(toolbar)));

        tapDrawerRow(main, 7);
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertAskToLogIn(main);
        // After logout the badge shows "0" rather than disappearing.
        assertEquals("0", badge(toolbar));
    }

    @Test
    public void conversationShowsTheHistoryOldestFirstAndSendsWhatIsTyped() throws Exception {
        message(3, 2, "Salam Ayesha");
        // A message from 2 to 3 belongs to the same history; oldest first puts it after the first
        // message.
        message(2, 3, "Wasalam Bilal");
        MainActivity main = homeThenLogIn("ayesha@example.com");
        tapRow(list(tab(main, InboxFragment.class)), 0);
        idle();
        final ConversationFragment chat = (ConversationFragment) page(main);
        waitFor(() -> chat.recyclerView.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Salam Ayesha", "Wasalam Bilal"), texts(chat.recyclerView, R.id.msg_body));

        EditText text = chat.getView().findViewById(R.id.chatText);
        View send = chat.getView().findViewById(R.id.btnsend);
        // Sending with an empty field adds nothing: the count stays at 2.
        send.performClick();
        assertEquals(2, chat.recyclerView.getAdapter().getItemCount());
        text.setText("Shall our families meet?");
        send.performClick();
        assertEquals(Arrays.asList("Salam Ayesha", "Wasalam Bilal", "Shall our families meet?"), texts(chat.recyclerView, R.id.msg_body));
        // The field is cleared once the text is sent.
        assertEquals("", text.getText().toString());
        waitFor(() -> api("check_messages?sender=3&receiver=2").contains("Shall our families meet?"));
        // Splitting on the "Body" key gives one piece more than the number of bodies, so 4 pieces
        // means 3 messages: the two earlier ones plus the new one.
        assertEquals(4, api("check_messages?sender=3&receiver=2").split("\"Body\"").length);
    }

    @Test
    public void messageTimesReadTheServersTwentyFourHourClock() {
        // The default zone is saved and restored in finally, so the UTC setting cannot leak into
        // other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // A 24-hour server time of 12:30 must read as 12:30 PM, not as midnight.
            assertEquals("Thu, December 17, 2026 12:30 PM", Utils.formatTime("2026-12-17 12:30:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aWordHoldingNullReadsTheSameInInboxAndConversationAndAFailedSendIsSaid() throws Exception {
        // "Annulled" contains "null" in mixed case; the text must show unchanged in both the inbox
        // and the conversation.
        message(3, 2, "My First Nikah Was Annulled");
        MainActivity main = homeThenLogIn("ayesha@example.com");
        final RecyclerView inbox = list(tab(main, InboxFragment.class));
        waitFor(() -> inbox.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("My First Nikah Was Annulled"), texts(inbox, R.id.msg_body));
        tapRow(inbox, 0);
        idle();
        final ConversationFragment chat = (ConversationFragment) page(main);
        waitFor(() -> chat.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("My First Nikah Was Annulled"), texts(chat.recyclerView, R.id.msg_body));

        // User 3 blocks user 2 on the server, so the next send from 2 to 3 fails and a toast
        // reports it.
        api("blockUser?user_id=3&block_user_id=2");
        ((EditText) chat.getView().findViewById(R.id.chatText)).setText("Salam");
        chat.getView().findViewById(R.id.btnsend).performClick();
        waitFor(() -> main.getString(R.string.txt_message_sent_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void blockUserAndDeleteConversationChangeTheServerAndRefreshTheInbox() throws Exception {
        message(3, 2, "From Bilal");
        message(5, 2, "From Usman");
        final MainActivity main = homeThenLogIn("ayesha@example.com");
        final RecyclerView inbox = list(tab(main, InboxFragment.class));
        waitFor(() -> inbox.getAdapter().getItemCount() == 2);

        // Blocking from the app refreshes the inbox down to sender 5 and shows two toasts, one for
        // the block and one for the deleted conversation.
        new Webservices(main).blockUser("3");
        waitFor(() -> texts(inbox, R.id.msg_user_name).equals(Arrays.asList("Usman Malik")));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.txt_user_blocked)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.txt_conv_deleted)));
        // The server now refuses messages from 3 to 2 with a 403, which api() returns as the code
        // prefix.
        assertTrue(api("message?title=&body=Hi&senderID=3&receiverID=2").startsWith("403"));

        // Deleting the last conversation shows the empty-inbox text, and the server's unread list
        // for user 2 becomes empty.
        new Webservices(main).deleteConversation("5");
        final TextView empty = tab(main, InboxFragment.class).findViewById(R.id.err_msg);
        waitFor(() -> main.getString(R.string.msg_empty_inbox).equals(empty.getText().toString()));
        assertEquals(0, inbox.getAdapter().getItemCount());
        assertEquals("200 [{\"messages\":[]}]", api("unread_messages?receiver=2"));
    }

    @Test
    public void inboxIconCarriesTheUnreadCountAndReadingAConversationLowersIt() throws Exception {
        message(3, 2, "One");
        message(3, 2, "Two");
        // Three unread messages from two senders: the badge counts messages, so it must read "3".
        message(5, 2, "Three");
        final MainActivity main = homeThenLogIn("ayesha@example.com");
        final Toolbar toolbar = main.findViewById(R.id.home_layout).findViewById(R.id.toolbar);
        waitFor(() -> "3".equals(badge(toolbar)));

        // The toolbar's inbox action switches the view pager to page 4.
        toolbar.getMenu().performIdentifierAction(R.id.action_inbox, 0);
        assertEquals(4, MainActivity.viewPager.getCurrentItem());
        final RecyclerView inbox = list(tab(main, InboxFragment.class));
        // Row 0 is sender 5, whose message is newest. Its conversation holds 1 message, so reading
        // it lowers the badge from 3 to 2.
        tapRow(inbox, 0);
        idle();
        final ConversationFragment chat = (ConversationFragment) page(main);
        waitFor(() -> chat.recyclerView.getAdapter().getItemCount() == 1);
        main.onBackPressed();
        waitFor(() -> "2".equals(badge(toolbar)));
    }

    // ---------------------------------------------------------------- helpers

    static void idle() {
        // Runs every task queued on the main looper so that fragment transactions and posted
        // callbacks take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View tab(MainActivity main, Class<?> type) {
        // Returns the view of the first added fragment of that type. The view is null if the
        // fragment has not created one.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Fragment page(MainActivity main) {
        // The fragment currently shown in the main_content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    static RecyclerView list(View view) {
        return view.findViewById(R.id.recyclerview);
    }

    /** The home screen, then the login screen over it, as one signs in from the app. */
    private static MainActivity homeThenLogIn(String email) throws Exception {
        // The home activity is built before the login and then paused and resumed, so it is
        // already on screen when the sign-in happens.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        logIn(email, "secret1");
        home.pause().resume();
        return home.get();
    }

    private static void assertAskToLogIn(MainActivity main) {
        // Both tabs must show the prompt text and error layout and hide their list.
        for (Class<?> tab : new Class<?>[]{ProposalsFragment.class, InboxFragment.class}) {
            assertEquals(main.getString(R.string.msg_proposals_login), ((TextView) tab(main, tab).findViewById(R.id.err_msg)).getText().toString());
            assertEquals(View.VISIBLE, tab(main, tab).findViewById(R.id.error_layout).getVisibility());
            assertEquals(View.GONE, list(tab(main, tab)).getVisibility());
        }
    }

    /** Both tabs list just that sender. */
    private static boolean tabsShow(MainActivity main, String name) {
        // Returns a boolean rather than asserting, so that waitFor can poll it until both lists
        // show exactly that one name.
        RecyclerView proposals = list(tab(main, ProposalsFragment.class)), inbox = list(tab(main, InboxFragment.class));
        return proposals.getVisibility() == View.VISIBLE && inbox.getVisibility() == View.VISIBLE
                && texts(proposals, R.id.text_username_proposal).equals(Arrays.asList(name))
                && texts(inbox, R.id.msg_user_name).equals(Arrays.asList(name));
    }

    private static void layout(RecyclerView list) {
        // Measuring exactly 720x1280 and laying out makes the RecyclerView create holders for the
        // rows that fit. Rows below 1280 px get no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    /** The row at that position as the list now shows it. */
    private static View row(RecyclerView list, int position) {
        layout(list);
        // For a row outside the laid-out area, findViewHolderForAdapterPosition returns null and
        // this call throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of that view in each row. */
    private static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        // Reads every adapter position, so every row must fit in the 1280 px height laid out
        // above.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        return out;
    }

    /** A finger's tap on a row: a list with a RecyclerItemClickListener reads touches, not clicks. */
    private static void touch(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's centre in the list's coordinates, where the list's touch listener looks for
        // the row under the finger.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, count as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String badge(Toolbar toolbar) throws Exception {
        // The badge is the ic_badge layer of the inbox icon. Until a BadgeDrawable is placed
        // there, "" is returned.
        Drawable layer = ((LayerDrawable) toolbar.getMenu().findItem(R.id.action_inbox).getIcon()).findDrawableByLayerId(R.id.ic_badge);
        if (!(layer instanceof BadgeDrawable)) return "";
        // The count is read from the drawable's private mCount field through reflection, as the
        // string it holds, such as "3".
        Field count = BadgeDrawable.class.getDeclaredField("mCount");
        count.setAccessible(true);
        return (String) count.get(layer);
    }

    private static User user(String id, String first, String last) {
        // Only the id and names are set, which is all these tests need for sendInterest.
        User user = new User();
        user.setUserID(id);
        user.setFname(first);
        user.setLname(last);
        return user;
    }

    /** Another phone's call to the server: "code body". */
    static String api(String call) throws IOException {
        // The call's parameters travel in the query string and the POST has no body.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/index.php/api/" + call).openConnection();
        c.setRequestMethod("POST");
        int code = c.getResponseCode();
        // For codes of 400 and above the error stream is read, so a 403 answer still returns its
        // body.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The "\A" delimiter makes the whole stream a single token; an empty body yields just
            // the code and a space.
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return code + " " + (s.hasNext() ? s.next() : "");
        }
    }

    /** A message sent from another phone. */
    private static void message(int from, int to, String body) throws IOException {
        // The body is URL-encoded so that spaces and colons survive the query string; anything but
        // a 200 fails the test.
        assertTrue(api("message?title=&body=" + URLEncoder.encode(body, "UTF-8") + "&senderID=" + from + "&receiverID=" + to).startsWith("200"));
    }
}
