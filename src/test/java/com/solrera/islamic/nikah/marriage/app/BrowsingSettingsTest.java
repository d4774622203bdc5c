/*
 * Drives the Settings screen from the home activity and checks that the list preferences for
 * gender, status, country and age range are shown back, stored and applied to the Discover and
 * Nearby lists. The first test runs a full cycle. It waits for both lists to hold every page,
 * changes the preferences, goes back and waits for each list to reload, then reopens Settings to
 * check the shown values and switches to any location. The second test checks that choosing a
 * gender after turning on the any-location switch leaves the switch on and the stored country
 * empty. openSettings, shown and assertReloaded are local helpers; the others come from
 * BrowsingTest and AppTest.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.appyvet.rangebar.RangeBar;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.NearByFragment;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.back;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.choose;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.chooseCountry;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.idle;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.list;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.names;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.text;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.waitLonger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list preferences in Settings, and the Discover and Nearby lists that follow them. */
public class BrowsingSettingsTest extends AppTest {

    @Test
    public void preferencesAreStoredShownAgainAndReloadDiscoverAndNearby() throws Exception {
        MainActivity main = home();
        // Both list views are fetched once and read again after each settings change, so the later
        // assertions need the same fragments to reload in place rather than be replaced.
        RecyclerView discover = list(main, DiscoverFragment.class), nearby = list(main, NearByFragment.class);
        // Every page of both lists is in (23 visible profiles, 12 of them in Pakistan).
        waitLonger(() -> names(discover).size() == 23 && names(nearby).size() == 12);

        View settings = openSettings(main);
        // shown returns gender, status, country and ages in that order; these are the values
        // displayed before any choice is made.
        assertEquals(Arrays.asList("All", "All", "Any", "18 yrs to 70 yrs"), shown(settings));
        settings.findViewById(R.id.item_gender).performClick();
        choose("Female");
        settings.findViewById(R.id.item_status).performClick();
        choose("Single");
        settings.findViewById(R.id.item_country).performClick();
        chooseCountry(main, "United Kingdom");
        // from is the current year minus 1997 and to is the current year minus 1990, so the age
        // window moves with the calendar and the same birth years fall inside it on every run.
        int year = Calendar.getInstance().get(Calendar.YEAR), from = year - 1997, to = year - 1990;
        ((RangeBar) settings.findViewById(R.id.rangebar)).setRangePinsByValue(from, to);
        // Leaving Settings with back and idling the main looper is the point at which the lists
        // are expected to reload with the new preferences.
        back(main);

        // Single women aged `from` to `to`: Discover in the chosen country, Nearby around the phone
        // (Lahore, Pakistan), where Hira is too young, Sana widowed and Noor's account disabled.
        assertReloaded(discover, "Amina Begum");
        assertReloaded(nearby, "Ayesha Siddiqui", "Fatima Javed", "Maryam Farooq");

        // Settings is reopened after the reload to check that the choices persisted, including the
        // ages line built from the same from and to.
        settings = openSettings(main);
        assertEquals(Arrays.asList("Female", "Single", "United Kingdom", from + " yrs to " + to + " yrs"), shown(settings));
        RangeBar bar = settings.findViewById(R.id.rangebar);
        // The pins report their values as strings, so the expected values are built with "" + from
        // and "" + to.
        assertEquals(Arrays.asList("" + from, "" + to), Arrays.asList(bar.getLeftPinValue(), bar.getRightPinValue()));
        settings.findViewById(R.id.item_status).performClick();
        choose("Doesn't Matter");
        // While a country is set, the any-location row is visible with its switch off; clicking
        // the switch must hide the country row.
        SwitchCompat anyLocation = settings.findViewById(R.id.pref_location_all);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_any_location).getVisibility());
        assertFalse(anyLocation.isChecked());
        anyLocation.performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.item_country).getVisibility());
        back(main);

        // Now women of any status anywhere, of the same ages.
        assertReloaded(discover, "Ayesha Siddiqui", "Fatima Javed", "Sana Iqbal", "Maryam Farooq", "Zainab Chaudhry",
                "Amina Begum", "Tahmina Akter", "Elif Yilmaz", "Nurul Aziz", "Sarah Mitchell");
        // After any location is turned on, status shows All for the Doesn't Matter choice and
        // country shows Any, while gender and ages keep the values chosen earlier.
        assertEquals(Arrays.asList("Female", "All", "Any", from + " yrs to " + to + " yrs"), shown(openSettings(main)));
    }

    @Test
    public void anyLocationStaysWhenAGenderIsChosenAfterIt() throws Exception {
        MainActivity main = home();
        View settings = openSettings(main);
        settings.findViewById(R.id.item_country).performClick();
        chooseCountry(main, "United Kingdom");
        SwitchCompat anyLocation = settings.findViewById(R.id.pref_location_all);
        // The switch is turned on before a gender is chosen, so the checks below catch a gender
        // choice that resets it or restores the country.
        anyLocation.performClick();
        settings.findViewById(R.id.item_gender).performClick();
        choose("Female");
        assertTrue(anyLocation.isChecked());
        // Any location is stored as an empty preferred country.
        assertEquals("", MainApplication.getAppPreferences().getPreferredCountry());
        assertEquals(Arrays.asList("Female", "All", "Any"), shown(settings).subList(0, 3));
    }

    private static View openSettings(MainActivity main) throws Exception {
        // Drawer row 3 opens Settings into main_content; idle runs the fragment transaction before
        // the view is read.
        tapDrawerRow(main, 3);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    private static List<String> shown(View settings) {
        return Arrays.asList(text(settings, R.id.txt_gender), text(settings, R.id.txt_status),
                text(settings, R.id.txt_country), text(settings, R.id.txt_ages));
    }

    /** Waits for the list to show those rows once the reload has come back. */
    private static void assertReloaded(RecyclerView list, String... rows) throws Exception {
        try {
            // waitFor throws an AssertionError when its condition never holds; catching it and
            // comparing once more turns a bare timeout into a message that shows the expected and
            // actual rows.
            waitFor(() -> names(list).equals(Arrays.asList(rows)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(rows), names(list));
        }
    }
}
