/*
 * Checks how the four home tabs react when no server answers. It logs in, stops the server and
 * points the HTTPS proxy properties at the freed port so requests cannot connect, then opens home
 * and waits until each tab shows its error. Discover shows its no-records text without a retry
 * button, while Nearby, Proposals and Inbox show the network error, and every list stays empty. A
 * new server is then started, and Nearby's retry button must load rows and hide the error.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.support.v4.app.Fragment;
import android.view.View;

import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.NearByFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;

import org.junit.Test;

import host.Phone;

import static com.solrera.islamic.nikah.marriage.app.ListsTest.errorShown;
import static com.solrera.islamic.nikah.marriage.app.ListsTest.list;
import static com.solrera.islamic.nikah.marriage.app.ListsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The home screen's lists when the server can't be reached, and Nearby's retry once it is back. */
public class ListsOfflineTest extends AppTest {

    @Test
    public void eachListShowsItsOwnFailureWhenTheServerCannotBeReached() throws Exception {
        // Logging in while the server still runs means only the list requests below meet the
        // failure.
        logIn("ayesha@example.com", "secret1");
        int port = server.port();
        server.stop();
        // Nothing listens there now.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));

        MainActivity main = home();
        final Fragment discover = tab(main, DiscoverFragment.class), nearby = tab(main, NearByFragment.class),
                proposals = tab(main, ProposalsFragment.class), inbox = tab(main, InboxFragment.class);
        // The wait ends only when all four tabs show an error; Proposals must show the network
        // error text itself and not just any message.
        waitFor(() -> errorShown(discover) != null && errorShown(nearby) != null
                && main.getString(R.string.network_error).equals(errorShown(proposals))
                && errorShown(inbox) != null);
        assertEquals(main.getString(R.string.no_record_filter), errorShown(discover));
        // Discover shows the same text as an empty filtered result and offers no retry.
        assertEquals(View.GONE, discover.getView().findViewById(R.id.err_btn).getVisibility());
        assertEquals(main.getString(R.string.network_error), errorShown(nearby));
        assertEquals(View.VISIBLE, nearby.getView().findViewById(R.id.err_btn).getVisibility());
        assertEquals(main.getString(R.string.network_error), errorShown(inbox));
        for (Fragment f : new Fragment[]{discover, nearby, proposals, inbox})
            assertEquals(0, list(f).getAdapter().getItemCount());

        // The server is back: Nearby's retry button loads its list.
        server = Phone.startServer();
        nearby.getView().findViewById(R.id.err_btn).performClick();
        waitFor(() -> list(nearby).getAdapter().getItemCount() > 0);
        assertNull(errorShown(nearby));
    }
}
