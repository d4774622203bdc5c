/*
 * Robolectric tests of My profile: editing and saving fields, profile visibility, the review shown
 * after login, and failure cases. Each test signs in, opens the profile from the drawer and waits
 * until the page has loaded. It then acts on the views and dialogs, and checks the server through
 * field(), which asks the local BackendServer directly. The static helpers at the end are shared
 * with the album tests, which import them, so a change to them affects both.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.UserProfileFragment;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile: edit and save, visibility. Its helpers serve the other Profile tests too. */
public class ProfileTest extends AppTest {

    @Test
    public void myProfileLoadsEditsEveryKindOfFieldSavesToServerAndViewsOwnPage() throws Exception {
        MainActivity main = openMyProfile("ayesha@example.com");
        View page = main.findViewById(R.id.main_content);
        // The loaded profile shows the full name and the languages joined with a comma.
        assertEquals("Ayesha Siddiqui", text(page, R.id.text_username));
        assertEquals("English, Punjabi", text(page, R.id.txt_language));

        ((EditText) page.findViewById(R.id.edit_my_name)).setText("Ayesha Khan");
        // Each kind of input is edited: list dialogs, text dialogs, the country picker and
        // spinners.
        pickFromList(page, R.id.item_status, "Divorced");
        pickFromList(page, R.id.item_language, "Turkish");
        pickFromList(page, R.id.item_mother_language, "Arabic");
        typeInDialog(page, R.id.item_father_name, "Tariq");
        typeInDialog(page, R.id.item_city, "Multan");
        pickCountry(main, page, R.id.item_born_in, "Turkey");
        pickCountry(main, page, R.id.item_grew_up, "Canada");
        pickSpinner(page.findViewById(R.id.spinner_gender), "Male");
        pickSpinner(page.findViewById(R.id.spinner_year), "1990");
        // The chosen country shows on the page before anything is saved.
        assertEquals("Turkey", text(page, R.id.txt_born_in));

        page.findViewById(R.id.btn_save).performClick();
        // City and FatherName come from text dialogs; the wait ends once both have reached the
        // server.
        waitFor(() -> "Multan".equals(field(server, "2", "City")) && "Tariq".equals(field(server, "2", "FatherName")));
        // Key and value pairs, walked two at a time: at i = 0, Fname is checked. The unedited
        // Profession shows that saving keeps fields that were not touched.
        String[] expected = {"Fname", "Ayesha", "Lname", "Khan", "MaritalStatus", "Divorced", "SLanguage", "Turkish",
                "MLanguage", "Arabic", "BCountry", "Turkey", "GCountry", "Canada", "Gender", "Male", "BYear", "1990",
                "Profession", "Doctor"};
        for (int i = 0; i < expected.length; i += 2) assertEquals(expected[i + 1], field(server, "2", expected[i]));

        page.findViewById(R.id.btn_view_profile).performClick();
        // Idles so that the page-change transaction finishes before main_content is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(detail instanceof DetailPageFragment);
        // The detail page's title shows the name as edited.
        assertEquals("Ayesha Khan", ((CollapsingToolbarLayout) detail.getView()
                .findViewById(R.id.collapsing_toolbar_detail)).getTitle().toString());
    }

    @Test
    public void visibilitySwitchAndDrawerRowPublishTheProfileAndTheTextsFollow() throws Exception {
        MainActivity main = openMyProfile("ayesha@example.com");
        View page = main.findViewById(R.id.main_content);
        assertEquals("Your profile is visible", text(page, R.id.txt_profile_status));
        assertEquals("Visible", drawerRowName(main, 1));

        // The switch hides the profile: drawer row 1 turns to Hidden, publish_status becomes "2"
        // and the server stops listing the user.
        page.findViewById(R.id.switch_profile_visibility).performClick();
        waitFor(() -> "Hidden".equals(drawerRowName(main, 1)));
        assertEquals("2", field(server, "2", "publish_status"));
        assertFalse(listedIds(server).contains("2"));
        assertEquals("Your profile is hidden", text(page, R.id.txt_profile_status));
        assertEquals("Hidden from search results", text(page, R.id.txt_switch));
        assertEquals("Profile visibility: Hidden", text(page, R.id.txt_profile_visibility));

        // The drawer's row offers show or hide, the current one chosen; OK sends the choice.
        tapDrawerRow(main, 1);
        MaterialDialog dialog = latestDialog();
        // The dialog preselects index 1, the current hidden state; row 0 chooses show.
        assertEquals(1, dialog.getSelectedIndex());
        tapRow(dialog.getRecyclerView(), 0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Visible".equals(drawerRowName(main, 1)));
        assertEquals("1", field(server, "2", "publish_status"));
        assertTrue(listedIds(server).contains("2"));
    }

    @Test
    public void profileReviewCheckboxHidesAndShowsTheProfile() throws Exception {
        // An account without gender or birth year: logging in leads to the profile review.
        String id = ask(server, "register?Fname=Rania&Lname=Aziz&email=rania@example.com&pass1=secret1&country=Egypt")
                .get("UserID").getAsString();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText("rania@example.com");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // The review is recognised by its visibility checkbox appearing in the login activity.
        waitFor(() -> login.findViewById(R.id.check_visibility) != null);
        CheckBox check = login.findViewById(R.id.check_visibility);
        assertTrue(check.isChecked());

        check.performClick();
        // Unchecking publishes status "2" and removes the user from the server's list; checking
        // again sets "1".
        waitFor(() -> "2".equals(field(server, id, "publish_status")));
        assertEquals("Hidden", check.getText().toString());
        assertEquals(login.getString(R.string.txt_profile_hidden_note), text(login.getWindow().getDecorView(), R.id.txt_visibility));
        assertFalse(listedIds(server).contains(id));
        check.performClick();
        waitFor(() -> "1".equals(field(server, id, "publish_status")));
        assertEquals("Visible", check.getText().toString());
    }

    @Test
    public void inputDialogCancelledAfterTypingLeavesTheFieldAsItWas() throws Exception {
        MainActivity main = openMyProfile("ayesha@example.com");
        View page = main.findViewById(R.id.main_content);
        String shown = text(page, R.id.edit_phone_nu);
        page.findViewById(R.id.item_phone).performClick();
        MaterialDialog dialog = latestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_msg)).setText("0300 1234567");
        // The negative button discards what was typed.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(shown, text(page, R.id.edit_phone_nu));
    }

    @Test
    public void profileReviewSaveThatFailsOrCannotReachTheServerKeepsTheFormAndSaysSo() throws Exception {
        // This time the gender is given, so the review asks only for the birth year.
        ask(server, "register?Fname=Rania&Lname=Aziz&email=rania@example.com&pass1=secret1&country=Egypt&gender=Female");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText("rania@example.com");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.findViewById(R.id.item_birth_year) != null);
        View review = login.getWindow().getDecorView();
        // Picks the third age entry, whatever year it is today.
        pickFromList(review, R.id.item_birth_year, Utils.getAgeArray().get(2));
        // The next edit_personal call answers 500 with an empty object.
        server.answerNext("edit_personal", 500, "{}"); // first the server fails
        review.findViewById(R.id.btn_save).performClick();
        waitFor(() -> login.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The form stays visible, so nothing typed is lost.
        assertEquals(View.VISIBLE, review.findViewById(R.id.main_content).getVisibility());
        // The toast is reset so that the second wait cannot pass on the first toast.
        ShadowToast.reset();
        int port = server.port();
        server.stop();
        // Then nothing listens there.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        review.findViewById(R.id.btn_save).performClick();
        waitFor(() -> login.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, review.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void myProfileGoneFromTheServerSaysSoInsteadOfLoading() throws Exception {
        logIn("ayesha@example.com", "secret1");
        // The profile is deleted after login, so the session still holds a user the server no
        // longer has.
        ask(server, "delProfile?userId=2"); // removed from another phone
        MainActivity main = home();
        tapDrawerRow(main, 5);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof UserProfileFragment);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // The page shows the error text and its progress wheel is hidden.
        waitFor(() -> main.getString(R.string.something_wrong).equals(text(page, R.id.err_msg)));
        assertEquals(View.GONE, page.findViewById(R.id.progress_wheel).getVisibility());
    }

    // ------------------------------------------------------------ helpers of the Profile tests

    static MainActivity openMyProfile(String email) throws Exception {
        // Drawer row 5 opens My profile.
        logIn(email, "secret1");
        MainActivity main = home();
        tapDrawerRow(main, 5);
        waitFor(() -> profileLoaded(main));
        return main;
    }

    /** My profile is on top of main_content and shows the loaded profile. */
    static boolean profileLoaded(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // main_layout_profile becomes visible only once the profile data has loaded.
        return f instanceof UserProfileFragment && f.getView() != null
                && f.getView().findViewById(R.id.main_layout_profile).getVisibility() == View.VISIBLE;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static MaterialDialog latestDialog() {
        // Idles first so that a dialog shown by posted code exists before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void pickFromList(View page, int item, String choice) throws Exception {
        page.findViewById(item).performClick();
        MaterialDialog dialog = latestDialog();
        int i = 0;
        while (!choice.contentEquals(dialog.getItems().get(i))) i++;
        tapRow(dialog.getRecyclerView(), i);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    static void typeInDialog(View page, int item, String text) {
        page.findViewById(item).performClick();
        MaterialDialog dialog = latestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_msg)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    static void pickCountry(MainActivity main, View page, int item, String country) {
        page.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The country picker is a DialogFragment tagged "CountryPicker" whose view is a ListView.
        ListView list = (ListView) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CountryPicker")).getView();
        int i = 0;
        while (!country.equals(list.getAdapter().getItem(i))) i++;
        // Clicks with a newly created row view, using i as both the position and the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a spinner entry, as its drop-down does; the spinner reports it when it lays out. */
    static void pickSpinner(Spinner spinner, String choice) {
        int i = 0;
        while (!choice.equals(spinner.getItemAtPosition(i))) i++;
        spinner.setSelection(i);
        layout(spinner);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View view) {
        // The width is exactly 720 and the height at most 1280; the view is then laid out at its
        // measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    /** The name a row of the signed-in drawer shows. */
    static String drawerRowName(MainActivity main, int position) {
        // The drawer's own RecyclerView; it is laid out so that the holder at the position exists.
        RecyclerView list = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        layout(list);
        return text(list.findViewHolderForAdapterPosition(position).itemView, com.mikepenz.materialdrawer.R.id.material_drawer_name);
    }

    /** The photo grid of the page on top of main_content. */
    static RecyclerView grid(MainActivity main) {
        // Reads whatever page is on top of main_content, so the caller must have My profile
        // showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.recyclerview);
    }

    static View cell(RecyclerView grid, int position) {
        layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a cell with a finger, down and up, as the grid's touch listener expects. */
    static void tapCell(RecyclerView grid, int position) {
        // The cell's centre in the grid's coordinates, sent as a down then an up 50 ms later.
        View cell = cell(grid, position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A finger's next tap comes later than a double tap's would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Every text a view shows from now on. */
    static List<String> recordTexts(TextView view) {
        // A copy-on-write list lets the test iterate it, through toString and stream, while the
        // listener may still be appending.
        List<String> texts = new CopyOnWriteArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                // Every change is recorded in order, including passing progress texts.
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** What the phone's gallery or camera writes: a small photo. */
    static File photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64x48 PNG; PNG is lossless, so the quality of 100 changes nothing.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Plays the host for the upload library: runs the UploadService the app started, with its intent. */
    static void runUpload() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Polls until the app has started a service; getNextStartedService then takes that intent
        // off the queue.
        waitFor(() -> app.peekNextStartedService() != null);
        Intent intent = app.getNextStartedService();
        // UploadService is built with the app's intent and onStartCommand is called directly with
        // flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    /** A field of a user as the server stand-in holds it, asked directly. */
    static String field(BackendServer server, String id, String key) throws Exception {
        // A one-user search filtered by user_id. The field is read from the first result, and a
        // missing key throws.
        JsonObject answer = ask(server, "quick_search_new?limit=1&start_index=0&user_id=" + id);
        return answer.getAsJsonArray("response").get(0).getAsJsonObject().get(key).getAsString();
    }

    /** The ids the server lists. */
    static List<String> listedIds(BackendServer server) throws Exception {
        List<String> ids = new ArrayList<>();
        // Only the first 100 listed users are returned.
        for (JsonElement u : ask(server, "quick_search_new?limit=100&start_index=0").getAsJsonArray("response"))
            ids.add(u.getAsJsonObject().get("UserID").getAsString());
        return ids;
    }

    static JsonObject ask(BackendServer server, String call) throws Exception {
        // Plain http to the local server's port with NO_PROXY, so the https proxy properties that
        // one test sets do not reroute these calls.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/index.php/api/" + call);
        try (InputStreamReader in = new InputStreamReader(url.openConnection(Proxy.NO_PROXY).getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
