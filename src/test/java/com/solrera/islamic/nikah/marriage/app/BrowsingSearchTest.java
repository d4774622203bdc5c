/*
 * Tests the search screen opened from the home toolbar. The first test fills each option, sends
 * the search and checks the matched names. It then favourites a result and opens a signed-out
 * result page, and three backs unwind page, results and form in turn. The second covers the
 * catch-all options, a search with no matches and a search without a network. The third recreates
 * the screen and checks that the visible layer survives. openSearch builds the screen from the
 * intent home started, and results idles and waits for the list's progress wheel to hide before
 * returning the list.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.appyvet.rangebar.RangeBar;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.FavouriteFragment;
import com.solrera.islamic.nikah.marriage.app.search.SearchOptionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;

import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.back;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.choose;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.chooseCountry;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.idle;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.list;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.names;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.page;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.row;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.snackbar;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the home toolbar: the options form, the results, a result's page. */
public class BrowsingSearchTest extends AppTest {

    /**
     * Only the home screen is built, with no login, so the result page later shows the signed-out
     * view.
     */
    @Test
    public void chosenOptionsGoToServerResultsOpenPageAndBackReturnsToResultsThenForm() throws Exception {
        MainActivity main = home();
        SearchOptionsActivity search = openSearch(main);
        search.findViewById(R.id.item_gender).performClick();
        choose("Female");
        search.findViewById(R.id.item_location).performClick();
        chooseCountry(search, "Pakistan");
        search.findViewById(R.id.item_status).performClick();
        choose("Single");
        search.findViewById(R.id.item_religion).performClick();
        choose("Sunni");
        search.findViewById(R.id.item_language).performClick();
        choose("English");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((RangeBar) search.findViewById(R.id.rangebar)).setRangePinsByValue(year - 1998, year - 1993);
        assertEquals(Arrays.asList("Female", "Pakistan", "Single", "Sunni", "English", (year - 1998) + " yrs to  " + (year - 1993) + " yrs"),
                Arrays.asList(text(search, R.id.txt_gender), text(search, R.id.txt_location), text(search, R.id.txt_status),
                        text(search, R.id.txt_religion), text(search, R.id.txt_language), text(search, R.id.txt_ages)));
        ((EditText) search.findViewById(R.id.edit_search)).setText("a");
        // The name filter "a" is typed before the search is sent, so it goes to the server with
        // the options.
        search.findViewById(R.id.btn_search).performClick();

        // Single Sunni women of Pakistan speaking English, born 1993-1998, named with an "a":
        // Sana is widowed, Maryam Shia, Hira born 1999, Noor's account disabled.
        RecyclerView results = results(search);
        // Only these two match, in the server's order.
        assertEquals(Arrays.asList("Ayesha Siddiqui", "Fatima Javed"), names(results));
        // Once results show, the options form is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_options).getVisibility());

        // A result's heart adds her to the home screen's favourites, saying so on this screen.
        row(results, 1).findViewById(R.id.btnFavourite).performClick();
        // The snackbar appears on the search screen, while the favourite lands in the home
        // screen's list, which now holds just Fatima.
        assertEquals(main.getString(R.string.txt_favourite_added), snackbar(search));
        assertEquals(Arrays.asList("Fatima Javed"), names(list(main, FavouriteFragment.class)));

        // Signed out, a result's page shows only the invitation to log in.
        row(results, 0).performClick();
        idle();
        View page = page(search).getView();
        // A result's page is shown in main_content, above the results.
        assertEquals(View.VISIBLE, search.findViewById(R.id.main_content).getVisibility());
        assertEquals("\tAyesha Siddiqui", text(page, R.id.tv_card_detail_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.section_info_message).getVisibility());
        for (int hidden : new int[]{R.id.section_basic, R.id.section_work, R.id.section_about, R.id.section_voice, R.id.section_propose})
            assertEquals(View.GONE, page.findViewById(hidden).getVisibility());
        page.findViewById(R.id.btn_login).performClick();
        // The login button's intent is read from the recorded started activity, and no login
        // screen is built.
        assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // The first back closes the page and shows the same two results again.
        back(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_content).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.main_content).getVisibility());
        assertEquals(Arrays.asList("Ayesha Siddiqui", "Fatima Javed"), names(results(search)));
        // The second back returns to the form with the chosen options kept.
        back(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_options).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_content).getVisibility());
        assertEquals("Pakistan", text(search, R.id.txt_location));
        // The third back, with the form showing, finishes the screen.
        back(search);
        assertTrue(search.isFinishing());
    }

    @Test
    public void bothDoesntMatterAndAnySearchEveryoneNoMatchSaysSoAndOfflineKeepsTheForm() throws Exception {
        SearchOptionsActivity search = openSearch(home());
        search.findViewById(R.id.item_gender).performClick();
        choose("Both");
        search.findViewById(R.id.item_status).performClick();
        choose("Doesn't Matter");
        search.findViewById(R.id.item_religion).performClick();
        choose("Any");
        search.findViewById(R.id.item_language).performClick();
        choose("Urdu");
        ((EditText) search.findViewById(R.id.edit_search)).setText("an");
        // The toolbar's search button sends the search as btn_search does.
        search.findViewById(R.id.btn_search_toolbar).performClick();
        // Every visible profile of any age with "an" in the name that speaks Urdu.
        assertEquals(Arrays.asList("Ahmed Khan", "Usman Malik", "Sana Iqbal", "Imran Qureshi", "Arif Ansari"), names(results(search)));
        // Back from the results returns to the form for the next search.
        back(search);

        ((EditText) search.findViewById(R.id.edit_search)).setText("Zubair");
        search.findViewById(R.id.btn_search).performClick();
        RecyclerView none = results(search);
        // An empty list shows the no-match message instead of rows.
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.no_record_filter), BrowsingTest.emptyMessage(none));
        back(search);

        // A null active network makes the app see the phone as offline.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(search.getString(R.string.check_internet), snackbar(search));
        // With no network, the screen stays on the form and shows no results layer.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_options).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_content).getVisibility());
    }

    @Test
    public void resultsAndAResultsPageStayShownWhenTheScreenIsMadeAgain() throws Exception {
        // The screen is built directly and searched with its default options, so all that matters
        // is that some result exists.
        ActivityController<SearchOptionsActivity> screen = Robolectric.buildActivity(SearchOptionsActivity.class).setup();
        screen.get().findViewById(R.id.btn_search).performClick();
        // The results are loaded before the recreate, so it is the results layer that must
        // survive.
        results(screen.get());
        screen.recreate(); // as after turning the phone
        // Views are read from screen.get() again, because the recreate makes a new activity.
        assertEquals(View.GONE, screen.get().findViewById(R.id.search_options).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.search_content).getVisibility());
        row(results(screen.get()), 0).performClick();
        idle();
        screen.recreate();
        // After the second recreate the open result page, not the results list, is the layer
        // shown.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.main_content).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.search_content).getVisibility());
    }

    static SearchOptionsActivity openSearch(MainActivity main) {
        // The toolbar is looked up inside home_layout because the activity may hold more than one
        // view with the toolbar id.
        Toolbar toolbar = main.findViewById(R.id.home_layout).findViewById(R.id.toolbar);
        // Running the menu action records the intent it starts instead of launching it; the next
        // line reads that intent.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchOptionsActivity.class.getName(), next.getComponent().getClassName());
        // Building the screen from the recorded intent passes along any extras home put in it.
        return Robolectric.buildActivity(SearchOptionsActivity.class, next).setup().get();
    }

    static RecyclerView results(SearchOptionsActivity search) throws Exception {
        // Idling first lets the work posted by the search click run, so the wait below sees the
        // load in progress or done.
        idle();
        RecyclerView results = search.findViewById(R.id.search_content).findViewById(R.id.recyclerview);
        // The progress wheel is a sibling of the list, found through the list's parent; once it is
        // gone the list holds the server's answer.
        waitFor(() -> ((View) results.getParent()).findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        return results;
    }
}
