/*
 * Checks Nearby. The list shows profiles in the country the server reports as the phone's location
 * and stores the city; a tap opens that profile, a reopened list starts at page one, and a country
 * with no profiles is named in the error. The second test recreates the activity and checks that a
 * tap on a Nearby row still opens a profile. names builds and binds fresh holders straight from
 * the adapter without layout, while tap lays the list out at 720 by 1280 and sends a down and an
 * up touch so the row's own click handling runs.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.NearByFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby against the server stand-in. The helpers here serve ListsDiscoverTest and ListsOfflineTest too.
 */
public class ListsTest extends AppTest {

    @Test
    public void nearbyListsTheLocatedCountryAndATapOpensThatProfile() throws Exception {
        // The location is set before home so the first Nearby request uses it.
        server.setLocation("United Kingdom", "London");
        MainActivity main = home();
        ((TabLayout) main.findViewById(R.id.home_tabs)).getTabAt(1).select();
        final Fragment nearby = tab(main, NearByFragment.class);
        final RecyclerView list = list(nearby);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Yusuf Patel", "Amina Begum", "Omar Rahman"), names(list));
        // The city of the located position is stored in the app preferences.
        assertEquals("London", MainApplication.getAppPreferences().getCity());
        assertNull(errorShown(nearby));

        tap(list, 1);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(page instanceof DetailPageFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
        // The detail page's name text starts with a tab character, so the expected string includes
        // it.
        assertEquals("\tAmina Begum", ((TextView) page.getView().findViewById(R.id.tv_card_detail_name)).getText().toString());

        main.onBackPressed();
        // Opened again in the same process, the new list starts at the first page.
        final RecyclerView reopened = list(tab(home(), NearByFragment.class));
        waitFor(() -> reopened.getAdapter().getItemCount() > 0);
        assertEquals("Yusuf Patel", names(reopened).get(0));

        // A country without profiles: the list says so, naming it.
        server.setLocation("Egypt", "Cairo");
        MainActivity again = home();
        final Fragment empty = tab(again, NearByFragment.class);
        waitFor(() -> errorShown(empty) != null);
        // The message is the no_record_nearby text followed by a space and the located country.
        assertEquals(again.getString(R.string.no_record_nearby) + " Egypt", errorShown(empty));
        assertEquals(0, list(empty).getAdapter().getItemCount());
    }

    @Test
    public void afterTheActivityIsMadeAgainANearbyTapOpensThatProfile() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first activity's Nearby rows so the recreation happens after its data has
        // arrived.
        waitFor(() -> list(tab(home.get(), NearByFragment.class)).getAdapter().getItemCount() > 0);
        // The phone turns: a new activity, the same (retained) Nearby fragment.
        MainActivity main = home.recreate().get();
        final RecyclerView list = list(tab(main, NearByFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        tap(list, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DetailPageFragment);
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Returns the first fragment of that type, already cast, and fails with an AssertionError
        // naming the type when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
    }

    /** The error text a list shows, or null while its error layout is hidden. */
    static String errorShown(Fragment f) {
        // Returns null whenever the error layout is not VISIBLE, even if err_msg still holds old
        // text, so callers can treat null as no error.
        if (f.getView().findViewById(R.id.error_layout).getVisibility() != View.VISIBLE) return null;
        return ((TextView) f.getView().findViewById(R.id.err_msg)).getText().toString();
    }

    /** The names the list's rows show, binding each row as the list does. */
    @SuppressWarnings("unchecked")
    static List<String> names(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position with that item's view type, so
            // every item is read without layout and the list's own row views are left untouched.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tv_username_discoverList)).getText().toString());
        }
        return names;
    }

    private static void layOut(RecyclerView list) {
        // At 1280 pixels tall, only rows that fit on that height get holders, so tap's wait
        // retries until the wanted position is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    /** A finger's tap on the row at that position: down and up on its middle. */
    private static void tap(final RecyclerView list, final int position) throws Exception {
        // Each turn lays the list out again, because rows appear only after the adapter has data
        // and a layout pass has run.
        waitFor(() -> {
            layOut(list);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The middle of the row in the list's coordinates, since getLeft and getTop are measured
        // from the parent list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart are read as a tap rather than a scroll or
        // a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click and any fragment transaction it posts before the caller checks
        // main_content.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
