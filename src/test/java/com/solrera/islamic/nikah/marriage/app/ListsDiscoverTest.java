package com.solrera.islamic.nikah.marriage.app;

import android.support.v7.widget.RecyclerView;

import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.solrera.islamic.nikah.marriage.app.ListsTest.list;
import static com.solrera.islamic.nikah.marriage.app.ListsTest.names;
import static com.solrera.islamic.nikah.marriage.app.ListsTest.tab;
import static org.junit.Assert.assertEquals;

/** Discover against the server stand-in. */
public class ListsDiscoverTest extends AppTest {

    @Test
    public void discoverListsProfilesMatchingStoredPreferencesTenAtATimeAndNextTenOnScroll() throws Exception {
        AppPreferences prefs = MainApplication.getAppPreferences();
        prefs.setUserPreferredGender("Female");
        prefs.setAgeMin("20");
        prefs.setAgeMax("60");
        MainActivity main = home();
        final RecyclerView list = list(tab(main, DiscoverFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Ayesha Siddiqui", "Fatima Javed", "Sana Iqbal", "Hira Aslam", "Maryam Farooq",
                "Zainab Chaudhry", "Amina Begum", "Nazia Shaikh", "Tahmina Akter", "Elif Yilmaz"), names(list));

        // A finger drags the list up, once the window shows its rows.
        waitFor(() -> list.getChildCount() > 0);
        list.scrollBy(0, 20000);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        List<String> all = names(list);
        assertEquals(12, all.size());
        assertEquals(Arrays.asList("Nurul Aziz", "Sarah Mitchell"), all.subList(10, 12));

        // Back out of the app and open it again: the new list starts at the first page.
        final RecyclerView again = list(tab(home(), DiscoverFragment.class));
        waitFor(() -> again.getAdapter().getItemCount() > 0);
        assertEquals("Ayesha Siddiqui", names(again).get(0));
    }
}
