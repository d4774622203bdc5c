/*
 * Checks favourites across Discover rows, the detail page's button and the Favourites tab, and
 * holds the Robolectric helpers that the other browsing tests import. The test adds favourites
 * with two row hearts and the detail button, then removes them by each route. At every step it
 * checks the snackbar text, the filled hearts and the Favourites order, which puts the newest
 * first. Most list helpers follow one order: run the main looper with idle, lay the list out at
 * 720 by 20000 pixels so RecyclerView binds its rows, then read the row views. The dialog helpers
 * read the latest dialog, or the fragment tagged CountryPicker, so they must be called right after
 * the click that opens it.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.FavouriteFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites: the hearts on list rows, the detail page's button and the Favourites tab. */
public class BrowsingTest extends AppTest {

    @Test
    public void heartsAndDetailButtonAddAndRemoveFavouritesListedNewestFirst() throws Exception {
        MainActivity main = home();
        RecyclerView discover = list(main, DiscoverFragment.class);
        RecyclerView favourites = list(main, FavouriteFragment.class);
        // The list must hold at least ten rows before rows 0 to 2 are tapped below.
        waitFor(() -> names(discover).size() >= 10);
        assertEquals(Collections.emptyList(), names(favourites));
        assertEquals(main.getString(R.string.msg_no_favourites), emptyMessage(favourites));

        // Row 1 is hearted first, then row 0, then row 2 through its detail page, so the
        // Favourites list checked below shows row 2's profile, then row 0's, then row 1's.
        row(discover, 1).findViewById(R.id.btnFavourite).performClick();
        assertEquals(main.getString(R.string.txt_favourite_added), snackbar(main));
        row(discover, 0).findViewById(R.id.btnFavourite).performClick();
        // row binds row 0 again, so this reads the filled heart the tap left in place of the
        // outline one.
        assertEquals(View.VISIBLE, row(discover, 0).findViewById(R.id.btnFavouriteFilled).getVisibility());

        // The detail page's button, from a Discover row; the row's heart follows it.
        tapRow(discover, 2);
        // tapRow opens the detail page with a fragment transaction, and idle runs it so page can
        // read main_content.
        idle();
        View page = page(main).getView();
        page.findViewById(R.id.fab_detail).performClick();
        assertEquals(main.getString(R.string.txt_favourite_added), snackbar(main));
        back(main);
        // back returns to Discover, and row re-lays the list, so row 2's heart is read after the
        // change made on the detail page.
        assertEquals(View.VISIBLE, row(discover, 2).findViewById(R.id.btnFavouriteFilled).getVisibility());
        assertEquals(Arrays.asList("Bilal Hussain", "Ahmed Khan", "Ayesha Siddiqui"), names(favourites));
        assertEquals(View.GONE, emptyMessageLayout(favourites).getVisibility());

        // Row 1 was added first, so removing it leaves the two newer favourites in the same order.
        row(discover, 1).findViewById(R.id.btnFavouriteFilled).performClick();
        assertEquals(main.getString(R.string.txt_favourite_removed), snackbar(main));
        assertEquals(Arrays.asList("Bilal Hussain", "Ahmed Khan"), names(favourites));

        // A Favourites row opens the profile as the server has it; its button takes it out again.
        tapRow(favourites, 0);
        idle();
        View fromFavourites = page(main).getView();
        // The page opened from Favourites fills its religion field from a server reply, so the
        // test waits for that text before tapping the button.
        waitFor(() -> ((TextView) fromFavourites.findViewById(R.id.detail_religion)).getText().toString().equals("Shia"));
        fromFavourites.findViewById(R.id.fab_detail).performClick();
        assertEquals(main.getString(R.string.txt_favourite_removed), snackbar(main));
        back(main);
        assertEquals(Collections.singletonList("Ahmed Khan"), names(favourites));

        row(favourites, 0).findViewById(R.id.btnFavouriteFilled).performClick();
        assertEquals(main.getString(R.string.txt_favourite_removed), snackbar(main));
        assertEquals(Collections.emptyList(), names(favourites));
        assertEquals(View.VISIBLE, emptyMessageLayout(favourites).getVisibility());
        assertEquals(View.VISIBLE, row(discover, 0).findViewById(R.id.btnFavouriteFilled).getVisibility());
    }

    // ------------------------------------------------------------ helpers shared by the Browsing tests

    static void idle() {
        // Runs every task queued on the paused main looper, such as fragment transactions and
        // response callbacks, so the reads that follow see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** waitFor, for up to three of its turns: paging through a whole list takes several answers. */
    static void waitLonger(Callable<Boolean> condition) throws Exception {
        // Up to three full waitFor turns; the first two timeouts are swallowed and the third is
        // rethrown, so the longest wait is three times that of a single waitFor.
        for (int turn = 1; ; turn++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError slow) {
                if (turn == 3) throw slow;
            }
        }
    }

    static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    /** The list of the home tab that shows that fragment. */
    static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> tab) {
        // Returns the recyclerview of the first fragment of that class held by the support
        // FragmentManager, and fails with an AssertionError naming the class if there is none; the
        // fragment's view must already exist.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recyclerview);
        throw new AssertionError("no " + tab.getSimpleName());
    }

    static DetailPageFragment page(FragmentActivity activity) {
        // A ClassCastException here means main_content holds a different screen.
        return (DetailPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Lays the list out tall enough to bind every row. */
    static void lay(View list) {
        // EXACTLY specs of 720 by 20000 make RecyclerView bind rows until 20000 pixels are filled;
        // positions beyond that get no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
    }

    static View row(RecyclerView list, int position) {
        idle();
        lay(list);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // reading itemView then throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names the list's rows show, in order. */
    static List<String> names(RecyclerView list) {
        idle();
        lay(list);
        List<String> names = new ArrayList<>();
        // Reads one name for each adapter item, so every item must be a row that holds the
        // username text view and fits within the tall layout.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_username_discoverList));
        return names;
    }

    static View emptyMessageLayout(RecyclerView list) {
        // The empty-list layout sits in the list's parent, beside the list.
        return ((View) list.getParent()).findViewById(R.id.error_layout);
    }

    static String emptyMessage(RecyclerView list) {
        // Fails unless the layout is visible, so stale text in a hidden message cannot pass.
        assertEquals(View.VISIBLE, emptyMessageLayout(list).getVisibility());
        return ((TextView) ((View) list.getParent()).findViewById(R.id.err_msg)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the newest Snackbar on that screen. */
    static String snackbar(Activity screen) {
        idle();
        List<TextView> found = new ArrayList<>();
        // Searches the whole window for snackbar text views; an earlier snackbar may still be
        // attached, and the last one found depth-first is taken as the newest.
        collect(screen.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        assertTrue("no snackbar", !found.isEmpty());
        return found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, int id, List<TextView> found) {
        // Each view is visited before its children, and children in index order, so views added
        // later end up later in found.
        if (view.getId() == id) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** Chooses that item in the list dialog just opened and presses its button. */
    static void choose(String item) {
        idle();
        // The latest dialog must be a MaterialDialog that shows a list.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        lay(items);
        int i = 0;
        while (!item.equals(text(row(items, i), R.id.md_title))) i++;
        row(items, i).performClick();
        // The list choice is applied only when the positive button is pressed.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Taps that country in the country picker just opened. */
    static void chooseCountry(FragmentActivity activity, String country) {
        idle();
        // The picker fragment's own view is the ListView, and country.equals matches only adapter
        // items that are equal strings.
        ListView countries = (ListView) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CountryPicker")).getView();
        int i = 0;
        while (!country.equals(countries.getAdapter().getItem(i))) i++;
        // The click is sent with a null view and both position and id set to i.
        countries.performItemClick(null, i, i);
        idle();
    }
}
