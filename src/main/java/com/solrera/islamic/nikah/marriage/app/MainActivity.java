package com.solrera.islamic.nikah.marriage.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mikepenz.materialdrawer.Drawer;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.FavouriteFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.NearByFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.Others.SettingFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.UserProfileFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.ConversationFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.SentProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.navigation.LoggedInDrawer;
import com.solrera.islamic.nikah.marriage.app.navigation.LoggedOutDrawer;
import com.solrera.islamic.nikah.marriage.app.search.SearchOptionsActivity;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen: the tabs under a toolbar with the navigation drawer, and main_content, where the
 * drawers, adapters and fragments put full-screen pages over the tabs.
 */
public class MainActivity extends AppCompatActivity implements SettingFragment.OnUserFragmentListenerForSettings,
        InboxFragment.OnInboxFragmentListener, SentProposalsFragment.OnSentProposalListener,
        ConversationFragment.OnConversationListener, DetailPageFragment.OnDetailPageListener,
        UserProfileFragment.OnUserFragmentListenerForProfile {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int TAB_INBOX = 4;
    public static ViewPager viewPager;
    private static MainActivity activity;
    private static Toolbar toolbar;
    private static CoordinatorLayout coordinatorLayout;
    private static Drawer drawer;
    // The screen in front, where ShowMessage shows: the search screen shows its messages through it.
    private static Activity front;
    private final Application.ActivityLifecycleCallbacks frontTracker = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity a) { front = a; }
        public void onActivityDestroyed(Activity a) { if (front == a) front = null; }
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    };
    private static AppPreferences appPreferences;
    private LinearLayout home_layout;
    private FrameLayout main_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        getApplication().registerActivityLifecycleCallbacks(frontTracker);
        appPreferences = MainApplication.getAppPreferences();
        setContentView(R.layout.activity_main);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        home_layout = (LinearLayout) findViewById(R.id.home_layout);
        main_content = (FrameLayout) findViewById(R.id.main_content);

        // The menu goes on the toolbar itself: the full-screen fragments make their own toolbars
        // the support action bar while they show.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_search:
                        startActivity(new Intent(MainActivity.this, SearchOptionsActivity.class));
                        return true;
                    case R.id.action_inbox:
                        viewPager.setCurrentItem(TAB_INBOX);
                        return true;
                }
                return false;
            }
        });

        // Every tab stays alive: their static refresh methods are called from elsewhere.
        final Fragment[] tabs = {new DiscoverFragment(), new NearByFragment(), new FavouriteFragment(), new ProposalsFragment(), new InboxFragment()};
        final int[] titles = {R.string.tab_discover, R.string.tab_nearby, R.string.tab_favourites, R.string.tab_proposals, R.string.tab_inbox};
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        viewPager.setOffscreenPageLimit(tabs.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(viewPager);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                ShowMainContent();
                // Back on the tabs, the drawer follows a login state that a page changed (Settings'
                // delete and disable).
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    refreshDrawer();
            }
        });
        ShowMainContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDrawer();
    }

    @Override
    public void onBackPressed() {
        // Otherwise Back pops the page shown in main_content, or leaves when there is none.
        if (drawer != null && drawer.isDrawerOpen())
            drawer.closeDrawer();
        else
            super.onBackPressed();
    }

    /**
     * Builds the drawer that matches the login state, and the inbox badge with it.
     */
    public static void refreshDrawer() {
        // A drawer wraps the activity's content: unwrap the home layout first so drawers do not
        // pile up one inside another.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (coordinatorLayout.getParent() != content) {
            ((ViewGroup) coordinatorLayout.getParent()).removeView(coordinatorLayout);
            content.removeAllViews();
            content.addView(coordinatorLayout);
        }
        if (appPreferences.getIsUserLoggedIn())
            drawer = LoggedInDrawer.setNavigationDrawer(activity, activity, toolbar, null);
        else
            drawer = LoggedOutDrawer.setNavigationDrawer(activity, activity, toolbar, null);
        activity.UpdateInboxCount();
    }

    public static void ShowMessage(String msg) {
        // Callers outside this screen may call it before any home screen exists.
        View target = front == null || front == activity || front.isFinishing()
                ? coordinatorLayout : front.findViewById(android.R.id.content);
        if (target != null)
            Snackbar.make(target, msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(frontTracker);
        super.onDestroy();
    }

    /**
     * Every page put into main_content goes on the back stack, so main_content shows over the tabs
     * exactly while the back stack is not empty. The fragments' attach and detach callbacks can't
     * tell it alone: the Inbox tab attaches too, and a page that detaches may uncover the one below.
     */
    private void ShowMainContent() {
        // Fragments restored with the activity attach before the layout is set.
        if (main_content == null)
            return;
        boolean show = getSupportFragmentManager().getBackStackEntryCount() > 0;
        main_content.setVisibility(show ? View.VISIBLE : View.GONE);
        home_layout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void UpdateInboxCount() {
        final MenuItem inbox = toolbar.getMenu().findItem(R.id.action_inbox);
        if (!appPreferences.getIsUserLoggedIn()) {
            setInboxCount(inbox, 0);
            return;
        }
        new RestClient("https://backend.example/index.php/api/", this);
        Call<String> call = RestClient.get().get_msg_count(appPreferences.getUserInfo().getUser_id());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // The answer is the number of unread messages.
                    String result = response.body().toString().replace("\"", "").trim();
                    try {
                        setInboxCount(inbox, Integer.parseInt(result));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "get_msg_count: " + result);
                    }
                } else {
                    Log.e(TAG, "get_msg_count: " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                Log.e(TAG, "get_msg_count: " + error);
            }
        });
    }

    private void setInboxCount(MenuItem inbox, int count) {
        LayerDrawable icon = (LayerDrawable) inbox.getIcon();
        Utils.setBadgeCount(this, icon, count);
        inbox.setIcon(icon);
    }

    // AppPermissions asks for this activity: hand the answer to the page that asked.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void OnUserFragmentListener(Boolean attached) {
        ShowMainContent();
    }

    @Override
    public void OnInboxFragmentListener(boolean attached) {
        ShowMainContent();
    }

    @Override
    public void OnSentProposalListener(boolean attached) {
        ShowMainContent();
    }

    @Override
    public void OnConversationListener(boolean visibile) {
        ShowMainContent();
        // A conversation read marks its messages read.
        if (!visibile)
            UpdateInboxCount();
    }

    @Override
    public void OnDetailPageListener(Boolean show, Boolean enable, String profileName) {
        ShowMainContent();
    }

    @Override
    public void OnUserFragmentListenerP(Boolean visible) {
        ShowMainContent();
    }
}
