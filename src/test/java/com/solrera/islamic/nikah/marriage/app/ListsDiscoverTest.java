/*
 * Checks Discover's paging and row binding. The first test stores gender and age preferences
 * before the home screen opens, checks the first page of ten, scrolls to load the next page, then
 * opens home again and checks that the new list starts at the first page. The second test changes
 * one account on the server through api and records a sent proposal in the local database before
 * home opens. It then binds a single view holder to two positions in turn, to check that badges
 * set for the first row do not remain on the second.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.solrera.islamic.nikah.marriage.app.ListsTest.list;
import static com.solrera.islamic.nikah.marriage.app.ListsTest.names;
import static com.solrera.islamic.nikah.marriage.app.ListsTest.tab;
import static com.solrera.islamic.nikah.marriage.app.MessagingTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Discover against the server stand-in. */
public class ListsDiscoverTest extends AppTest {

    @Test
    public void discoverListsProfilesMatchingStoredPreferencesTenAtATimeAndNextTenOnScroll() throws Exception {
        // The preferences are stored before home so the first Discover request already uses them.
        AppPreferences prefs = MainApplication.getAppPreferences();
        prefs.setUserPreferredGender("Female");
        prefs.setAgeMin("20");
        prefs.setAgeMax("60");
        MainActivity main = home();
        final RecyclerView list = list(tab(main, DiscoverFragment.class));
        // waitFor returns as soon as any row is in, and the names check below expects all ten, so
        // the first page must arrive in one answer.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Ayesha Siddiqui", "Fatima Javed", "Sana Iqbal", "Hira Aslam", "Maryam Farooq",
                "Zainab Chaudhry", "Amina Begum", "Nazia Shaikh", "Tahmina Akter", "Elif Yilmaz"), names(list));

        // A finger drags the list up, once the window shows its rows.
        waitFor(() -> list.getChildCount() > 0);
        // Scrolling 20000 pixels goes far past the last row; the next wait shows that this is what
        // brings in the next page.
        list.scrollBy(0, 20000);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        List<String> all = names(list);
        // Twelve rows means the ten from the first page plus two from the second.
        assertEquals(12, all.size());
        assertEquals(Arrays.asList("Nurul Aziz", "Sarah Mitchell"), all.subList(10, 12));

        // Back out of the app and open it again: the new list starts at the first page.
        final RecyclerView again = list(tab(home(), DiscoverFragment.class));
        waitFor(() -> again.getAdapter().getItemCount() > 0);
        assertEquals("Ayesha Siddiqui", names(again).get(0));
    }

    @Test
    public void aRowTheListUsesAgainShowsOnlyItsNewUsersBadges() throws Exception {
        // Ahmed (row 0) has a profession, a gender and a proposal from this phone; Ayesha (row 1) none of them.
        api("edit_profile?UserID=2&profession=");
        api("edit_personal?UserID=2&gender=");
        MessageInfo sent = new MessageInfo();
        sent.setReceiverID("1");
        // A sent proposal to receiver 1 is stored locally, which should mark row 0 with the
        // proposed badge.
        new UserInfoDBClass(RuntimeEnvironment.getApplication()).InsertSentProposal(sent, "9");
        final RecyclerView list = list(tab(home(), DiscoverFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // One holder is made by hand and bound twice, as RecyclerView does when it recycles a row;
        // view type 0 is used for both positions.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.layout_badge_profession).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.layout_badge_proposed).getVisibility());

        // Rebinding to row 1 must hide both badges and clear the gender icon set for row 0, which
        // catches a bind that changes views only when data is present.
        adapter.bindViewHolder(row, 1);
        assertEquals("Ayesha Siddiqui", ((TextView) row.itemView.findViewById(R.id.tv_username_discoverList)).getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_badge_profession).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_badge_proposed).getVisibility());
        assertNull(((ImageView) row.itemView.findViewById(R.id.img_user_gender)).getDrawable());
    }
}
