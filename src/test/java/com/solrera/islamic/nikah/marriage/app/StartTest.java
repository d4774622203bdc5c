/*
 * Launch and navigation tests. The first SplashActivity shows its image slider, waits three
 * seconds, then starts MainActivity and finishes. A later launch starts MainActivity at once.
 * MainActivity opens signed out with five home tabs. The drawer's About row swaps the home layout
 * for the About page in main_content, and Back restores the home layout.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrera.islamic.nikah.marriage.app.fragments.Others.AboutFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsSplashThenHomeAndLaterLaunchesGoStraightHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.img_slider));
        // Nothing is started until the splash delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the intent the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.home_tabs);
        assertEquals(5, tabs.getTabCount());
        // Inbox is the fifth tab, at index 4.
        assertEquals(main.getString(R.string.tab_inbox), tabs.getTabAt(4).getText());
        // The signed-out drawer: its header names no one.
        assertNotNull(findText(main.getWindow().getDecorView(), "Signed Out"));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This launch asks for MainActivity during setup, without any idling.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void drawerAboutOpensAboutPageAndBackClosesIt() throws Exception {
        MainActivity main = home();
        // Drawer row 7 is About.
        tapDrawerRow(main, 7);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(page instanceof AboutFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_layout).getVisibility());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the About fragment, leaving main_content empty and showing the home layout
        // again.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_layout).getVisibility());
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; contentEquals also matches styled CharSequence text. Returns null if no view
     * matches.
     */
    static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
