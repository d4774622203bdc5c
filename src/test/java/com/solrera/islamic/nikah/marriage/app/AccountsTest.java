/*
 * Robolectric tests of the account flows. Each test drives the real activities through taps and
 * typed text, then checks the result twice: in the app's stored preferences, and by querying the
 * test server directly over HTTP. Registration by email, Facebook and Google is covered, along
 * with login, logout, and deleting or disabling an account from settings. Helpers find views by
 * their text, answer confirm and list dialogs, and idle the main looper between steps, since
 * dialogs and fragment changes are posted to it.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.ProfileReviewFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTest {

    @Test
    public void registerWithEmailCompletesProfileWithPhotoAndComesHomeSignedIn() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        tapDrawerRow(home.get(), 4); // the signed-out drawer's Log in row
        Intent toLogin = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped as leaving it would do, so restart().resume() at the end
        // replays the return to home.
        home.pause().stop();
        final LoginActivity login = loginScreen(toLogin);

        login.findViewById(R.id.btnSubmit).performClick(); // Register: the name field shows
        type(login, R.id.user_name, "Rana Tariq");
        type(login, R.id.editEmail, "rana@tariq-family.example");
        type(login, R.id.editPassword, "longpass1");
        login.findViewById(R.id.btnSubmit).performClick(); // Sign up
        waitFor(() -> review(login) != null);
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("longpass1"))); // passwords go in the body
        // The account now exists on the server, and its login answer carries only the first name
        // in Fname, split from the typed full name.
        assertTrue(server("login", "email=rana@tariq-family.example&password=longpass1").contains("\"Fname\":\"Rana\""));
        // Signing up alone does not sign in; that happens only once the profile form is saved, as
        // checked further down.
        assertFalse(MainApplication.getAppPreferences().getIsUserLoggedIn());

        View form = review(login).getView();
        form.findViewById(R.id.item_gender).performClick();
        chooseInList(1); // Female
        form.findViewById(R.id.item_birth_year).performClick();
        chooseInList(20);
        // The chosen year is read back from the label rather than assumed, since which year row 20
        // holds depends on the list the form builds.
        String year = ((TextView) form.findViewById(R.id.txt_birth_year)).getText().toString();

        // The photo: the gallery answers with a picture the phone holds.
        form.findViewById(R.id.btn_edit).performClick();
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        choose.getCustomView().findViewById(R.id.action_pick_photo).performClick();
        allow(login); // the phone asks for the photos first
        Intent gallery = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(login).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(login))));
        Intent upload = waitForService();
        // Robolectric does not run started services, so the service is built from the captured
        // intent and onStartCommand is called by hand.
        UploadService service = Robolectric.buildService(UploadService.class, upload).create().get();
        service.onStartCommand(upload, 0, 1);
        // The form's upload receiver lets go once it has heard the upload's end.
        waitFor(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof UploadServiceBroadcastReceiver));
        // The server has stored the upload as the account's default photo under an uploads/ path.
        assertTrue(server("login", "email=rana@tariq-family.example&password=longpass1").contains("\"DefaultPhoto\":\"uploads/"));

        form.findViewById(R.id.btn_save).performClick();
        // The save goes to the server, so the test waits for the activity to finish rather than
        // checking at once.
        waitFor(login::isFinishing);
        LoginInfo me = MainApplication.getAppPreferences().getUserInfo();
        assertTrue(MainApplication.getAppPreferences().getIsUserLoggedIn());
        // The stored picture is a full URL: the server's relative uploads/ path joined to the
        // app's base address.
        assertTrue(me.getProfile_pic(), me.getProfile_pic().startsWith("https://app.example/uploads/"));
        String stored = server("login", "email=rana@tariq-family.example&password=longpass1");
        assertTrue(stored, stored.contains("\"Gender\":\"Female\"") && stored.contains("\"BYear\":\"" + year + "\""));

        home.restart().resume(); // back home
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(home.get().getWindow().getDecorView(), "Rana Tariq")); // the signed-in drawer's header
        final TextView inboxMessage = inbox(home.get()).findViewById(R.id.err_msg);
        // A new account has no proposals, so the inbox ends on its empty message rather than a
        // list.
        waitFor(() -> home.get().getString(R.string.msg_empty_inbox).contentEquals(inboxMessage.getText()));
    }

    @Test
    public void registerFormShowsEachOfItsChecks() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSubmit).performClick();
        String[][] cases = {
                {"", "longpass1", "Rana Tariq", login.getString(R.string.email_required)},
                {"rana@example", "longpass1", "Rana Tariq", login.getString(R.string.error_email_format)},
                {"rana@example.com", "short12", "Rana Tariq", login.getString(R.string.error_pass_length)},
                {"rana@example.com", "longpass1", "Ra", login.getString(R.string.error_invalid_name)},
                {"ayesha@example.com", "longpass1", "Rana Tariq", login.getString(R.string.error_user_exists)}};
        for (String[] c : cases) {
            type(login, R.id.editEmail, c[0]);
            type(login, R.id.editPassword, c[1]);
            type(login, R.id.user_name, c[2]);
            login.findViewById(R.id.btnSubmit).performClick();
            waitFor(() -> shows(login, c[3]));
        }
        // The existing account still logs in after the refused sign-up, and nobody was signed in.
        assertTrue(server("login", "email=ayesha@example.com&password=secret1").startsWith("200"));
        assertFalse(MainApplication.getAppPreferences().getIsUserLoggedIn());
    }

    @Test
    public void logInWithEmailKeepsTheAccountAndItsPhotoUrl() throws Exception {
        // Done before logIn, so the profile carried by the login answer already holds this text.
        server("edit_profile", "UserID=2&aboutme=First+marriage+annulled"); // a text holding "null"
        LoginActivity login = logIn("ayesha@example.com", "secret1");
        assertTrue(login.isFinishing());
        assertTrue(MainApplication.getAppPreferences().getIsUserLoggedIn());
        LoginInfo me = MainApplication.getAppPreferences().getUserInfo();
        assertEquals("2", me.getUser_id());
        assertEquals("Ayesha Siddiqui", me.getName());
        // The photo URL is kept as the server gave it, an absolute address on another host, and
        // not joined to the base address.
        assertEquals("https://media-host.example/seed/2.png", me.getProfile_pic());
    }

    @Test
    public void facebookNewAccountRegistersAndCompletesProfileThenSignsInStraightAway() throws Exception {
        final LoginActivity login = facebook("fb-1001");
        waitFor(() -> review(login) != null);
        assertTrue(server("info_social", "user_id=fb-1001&social_network=facebook").contains("\"EmailAddress\":\"kamran@example.com\""));
        assertTrue(server("login", "email=kamran@example.com&password=fb-1001").startsWith("401")); // the id is no password
        View form = review(login).getView();
        // Gender comes from the Facebook extras, so only the birth year has to be chosen.
        assertEquals("Male", ((TextView) form.findViewById(R.id.txt_gender)).getText().toString());
        form.findViewById(R.id.item_birth_year).performClick();
        chooseInList(10);
        form.findViewById(R.id.btn_save).performClick();
        waitFor(login::isFinishing);

        MainActivity main = home();
        tapDrawerRow(main, 7); // Log out
        confirm();
        // Logging out also ends the Facebook session, so the second login starts with no token.
        assertNull(AccessToken.getCurrentAccessToken());
        final LoginActivity again = facebook("fb-1001");
        waitFor(again::isFinishing);
        assertTrue(MainApplication.getAppPreferences().getIsUserLoggedIn());
        assertEquals("kamran@example.com", MainApplication.getAppPreferences().getUserInfo().getEmail());
    }

    @Test
    public void googleNewAccountRegistersAndIsAskedForProfileThenIsFoundAgain() throws Exception {
        final LoginActivity login = google();
        waitFor(() -> review(login) != null);
        String account = server("info_social", "user_id=g-2002&social_network=google");
        assertTrue(account, account.contains("\"Fname\":\"Laila\"") && account.contains("\"EmailAddress\":\"laila@example.com\""));
        View form = review(login).getView();
        assertEquals("Laila Ahmed", ((TextView) form.findViewById(R.id.input_name)).getText().toString());
        assertEquals(login.getString(R.string.not_set), ((TextView) form.findViewById(R.id.txt_gender)).getText().toString());
        String id = MainApplication.getAppPreferences().getUserInfo().getUser_id();

        final LoginActivity again = google();
        waitFor(() -> review(again) != null);
        assertEquals(id, MainApplication.getAppPreferences().getUserInfo().getUser_id());
        assertFalse(shows(again, again.getString(R.string.error_user_exists)));
    }

    /** Taps Facebook on a new login screen and answers as its account screen would. */
    private static LoginActivity facebook(String id) throws Exception {
        LoginActivity login = loginScreen(null);
        login.findViewById(R.id.btn_fb_login).performClick();
        // The intent the button started is read back, so receiveResult can answer that very
        // request.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, asked.getAction());
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("id", id)
                .putExtra("email", "kamran@example.com").putExtra("first_name", "Kamran").putExtra("last_name", "Ali")
                .putExtra("gender", "Male").putExtra("picture", "http://graph.example/kamran.jpg"));
        return login;
    }

    private static LoginActivity google() throws Exception {
        LoginActivity login = loginScreen(null);
        login.findViewById(R.id.btn_google_login).performClick();
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, asked.getAction());
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("id", "g-2002")
                .putExtra("email", "laila@example.com").putExtra("display_name", "Laila Ahmed"));
        return login;
    }

    @Test
    public void logInBearsALocationAnswerThatIsNotJson() throws Exception {
        server.answerNext("user/location", 200, "Service unavailable");
        assertTrue(logIn("ayesha@example.com", "secret1").isFinishing());
    }

    @Test
    public void logInRefusesAWrongPasswordAndADisabledAccount() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editEmail, "ayesha@example.com");
        type(login, R.id.editPassword, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shows(login, login.getString(R.string.error_invalid_email_pass)));
        type(login, R.id.editEmail, "noor@example.com"); // disabled on the server
        type(login, R.id.editPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shows(login, login.getString(R.string.msg_user_deleted)));
        assertFalse(login.isFinishing());
        assertFalse(MainApplication.getAppPreferences().getIsUserLoggedIn());
    }

    @Test
    public void logOutFromDrawerAfterConfirmSignsOutInboxAndDrawer() throws Exception {
        logIn("ayesha@example.com", "secret1");
        MainActivity main = home();
        final View inbox = inbox(main);
        // Waiting for the first inbox load to end means the error layout checked later comes from
        // the logout, not from a late answer.
        waitFor(() -> inbox.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertNull(find(main.getWindow().getDecorView(), "Signed Out"));
        tapDrawerRow(main, 7);
        confirm();
        assertFalse(MainApplication.getAppPreferences().getIsUserLoggedIn());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.error_layout).getVisibility());
        assertEquals(main.getString(R.string.msg_proposals_login), ((TextView) inbox.findViewById(R.id.err_msg)).getText().toString());
        assertEquals(View.GONE, inbox.findViewById(R.id.recyclerview).getVisibility());
        assertNotNull(find(main.getWindow().getDecorView(), "Signed Out"));
    }

    @Test
    public void settingsShowsTheAccountAndDeleteRemovesIt() throws Exception {
        MainActivity main = settings("ayesha@example.com");
        View page = main.findViewById(R.id.main_content);
        assertEquals("Email: ayesha@example.com", ((TextView) page.findViewById(R.id.user_email)).getText().toString());
        assertEquals("Joined: 2017-03-05 09:40:00", ((TextView) page.findViewById(R.id.user_joined)).getText().toString());
        // Deleting pops the settings page, shows a toast, makes the server refuse the credentials
        // with 401 and clears the stored email to empty.
        page.findViewById(R.id.btnDelete).performClick();
        confirm();
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(main.getString(R.string.msg_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server("login", "email=ayesha@example.com&password=secret1").startsWith("401"));
        assertFalse(MainApplication.getAppPreferences().getIsUserLoggedIn());
        assertEquals("", MainApplication.getAppPreferences().getUserInfo().getEmail());
        assertNotNull(find(main.getWindow().getDecorView(), "Signed Out"));
    }

    @Test
    public void settingsDisableDisablesTheAccount() throws Exception {
        MainActivity main = settings("bilal@example.com");
        main.findViewById(R.id.main_content).findViewById(R.id.btnDisable).performClick();
        confirm();
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(main.getString(R.string.msg_disable_success), ShadowToast.getTextOfLatestToast());
        // Disabling keeps the account on the server with EmailStatus 0 instead of removing it.
        assertTrue(server("login", "email=bilal@example.com&password=secret1").contains("\"EmailStatus\":\"0\""));
        assertFalse(MainApplication.getAppPreferences().getIsUserLoggedIn());
        assertNotNull(find(main.getWindow().getDecorView(), "Signed Out"));
    }

    @Test
    public void deleteAnsweredAfterLeavingSettingsStillSignsOut() throws Exception {
        MainActivity main = settings("ayesha@example.com");
        main.findViewById(R.id.main_content).findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        main.onBackPressed(); // before the server answers
        waitFor(() -> main.getString(R.string.msg_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MainApplication.getAppPreferences().getIsUserLoggedIn());
        assertEquals("", MainApplication.getAppPreferences().getUserInfo().getEmail());
    }

    private static MainActivity settings(String email) throws Exception {
        logIn(email, "secret1");
        MainActivity main = home();
        // Drawer row 6 opens settings; idling lets the fragment transaction run before the page is
        // searched.
        tapDrawerRow(main, 6);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Answers Yes to the confirm dialog that shows. */
    private static void confirm() {
        // Idled first so a dialog shown through a posted message exists before getLatestDialog is
        // read, and again afterwards so the click's effects run.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View inbox(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof InboxFragment) return f.getView();
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        // Only a shown view counts, so an error text that exists but is hidden does not match.
        return v != null && v.isShown();
    }

    /** The login screen once its location answer is in, as it is before a user has typed or tapped. */
    private static LoginActivity loginScreen(Intent intent) throws Exception {
        // The city is cleared first, so the wait below sees the value stored from this screen's
        // location answer rather than one left by an earlier test.
        MainApplication.getAppPreferences().setCity("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> !MainApplication.getAppPreferences().getCity().isEmpty());
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Fragment review(LoginActivity login) {
        Fragment f = login.getSupportFragmentManager().findFragmentById(R.id.fragmnet_review_profile);
        // findFragmentById can return the fragment before its view exists; requiring a view means
        // the form can be searched.
        return f instanceof ProfileReviewFragment && f.getView() != null ? f : null;
    }

    /** Picks the row of the latest list dialog and confirms it. */
    private static void chooseInList(int position) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Scrolled first so the row at position is laid out and can be tapped; rows far down have
        // no view until then.
        dialog.getRecyclerView().scrollToPosition(position);
        tapRow(dialog.getRecyclerView(), position);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(Activity activity) throws Exception {
        // A one-colour 40 by 30 JPEG written to the app's files folder, so a file URI can point at
        // it.
        File file = new File(activity.getFilesDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Intent waitForService() throws Exception {
        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // use effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return started[0];
    }

    /** Asks the server stand-in directly, as another client would. */
    private String server(String call, String query) throws Exception {
        // NO_PROXY keeps any JVM-wide proxy away from this local request. Query values go into the
        // URL as given, so callers pass them already encoded, as with the plus signs for spaces.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php/api/" + call + "?" + query).openConnection(Proxy.NO_PROXY);
        // getInputStream throws for codes of 400 and up, so the error stream is read instead. The
        // result starts with the code, which tests check with startsWith.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes next() return the whole stream at once; an empty body gives just
        // the code and a space.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return c.getResponseCode() + " " + (s.hasNext() ? s.next() : "");
        }
    }

    private static View find(View view, String text) {
        // Depth-first, so the first match in child order wins; contentEquals compares the text
        // whether it is a String or styled.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
