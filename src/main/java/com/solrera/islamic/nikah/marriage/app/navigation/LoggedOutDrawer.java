/*
 * Builds the navigation drawer for a signed-out visitor. It has a placeholder "Signed Out" header
 * and a short item list, and each click opens settings, login, subscription or about, or jumps to
 * the home tab. setNavigationDrawer stores the drawer and header in static fields, and LoadItems
 * dispatches clicks by position. Any change to the item order in addDrawerItems must be matched by
 * the cases in LoadItems.
 */
package com.solrera.islamic.nikah.marriage.app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.solrera.islamic.nikah.marriage.app.LoginActivity;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.SubscriptionActivity;
import com.solrera.islamic.nikah.marriage.app.fragments.Others.AboutFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.Others.SettingFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

/**
 * Every member is static, so each call to setNavigationDrawer replaces the one drawer and header
 * held by the process.
 */
public class LoggedOutDrawer {
    private static AppPreferences appPreferences;
    private static Drawer mDrawer;
    private static LoginInfo mUserInfo;
    /**
     * Holds the login entry, which is position 4 in the list and opens LoginActivity.
     */
    private static PrimaryDrawerItem login_item = null;
    private static AccountHeader headerResult;


    /**
     * Builds and returns the signed-out drawer. The context must be a FragmentActivity, because
     * LoadItems casts it to get the support FragmentManager for fragment swaps.
     */
    public static Drawer setNavigationDrawer(final Activity activity, final Context context, Toolbar toolbar, Bundle savedInstanceState) {
        appPreferences = MainApplication.getAppPreferences();
        mUserInfo = new LoginInfo();

        PrimaryDrawerItem home = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.tab_discover)).withIcon(FontAwesome.Icon.faw_home).withSelectable(false).withTypeface(Utils.setTypeface(context));
        PrimaryDrawerItem settings = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.action_settings)).withIcon(FontAwesome.Icon.faw_wrench).withSelectable(false).withTypeface(Utils.setTypeface(context));
        PrimaryDrawerItem subscribe = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.fragment_subscribe)).withIcon(FontAwesome.Icon.faw_google_wallet).withSelectable(false).withTypeface(Utils.setTypeface(context));

        // The header holds a single fixed profile with a generic user icon and an empty email, so
        // no stored user data is needed here.
        headerResult = new AccountHeaderBuilder()
                .withCompactStyle(true)
                .withActivity(activity)
                .withHeaderBackground(R.color.primary)
                .addProfiles(
                        new ProfileDrawerItem().withName("Signed Out").withEmail("").withIcon(FontAwesome.Icon.faw_user)
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    // Returning false leaves the library's default profile-change handling in
                    // place.
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .build();
        login_item = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.login)).withIcon(FontAwesome.Icon.faw_sign_in).withSelectable(false).withTypeface(Utils.setTypeface(context));
        PrimaryDrawerItem about = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.fragment_about_us)).withIcon(FontAwesome.Icon.faw_info).withSelectable(false).withTypeface(Utils.setTypeface(context));
        //Giving a Glide implementation to the Library
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            // Registers Glide as the global drawer image loader, overwriting any loader registered
            // by the signed-in drawer. set loads the URI with the placeholder shown meanwhile, and
            // cancel clears pending loads on that view.
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Glide.clear(imageView);
            }

            // Profile images get the library's placeholder, and the account header gets a 56dp
            // blank icon in the primary colour. Items tagged "customUrlItem" get the same icon in
            // red, and every other tag uses the library default.
            @Override
            public Drawable placeholder(Context ctx, String tag) {
                //define different placeholders for different imageView targets
                //default tags are accessible via the DrawerImageLoader.Tags
                //custom ones can be checked via string
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                }

                //we use the default one for
                //DrawerImageLoader.Tags.PROFILE_DRAWER_ITEM.name()

                return super.placeholder(ctx, tag);
            }
        });


        // No item starts selected. The order here sets the click positions: home 1, divider 2,
        // settings 3, login 4, divider 5, subscribe 6, about 7.
        mDrawer = new DrawerBuilder()
                .withActivity(activity)
                .withAccountHeader(headerResult)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(true)
                .withSelectedItem(-1)
                .addDrawerItems(
                        home,
                        new DividerDrawerItem(),
                        settings,
                        login_item,
                        new DividerDrawerItem(),
                        subscribe,
                        about
                ).withFooterDivider(true)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Each click is passed on by position alone, and returning false keeps the
                    // library's default behaviour after the click.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        LoadItems(position, context);
                        return false;
                    }
                })
                .build();
        return mDrawer;
    }

    /**
     * A transaction is begun on every click but committed only for the settings and about cases.
     * Positions without a case, such as the dividers at 2 and 5, do nothing.
     */
    private static void LoadItems(int position, Context context) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (position) {
            case 1:
                // Home switches MainActivity's static pager to its first tab instead of replacing
                // a fragment.
                MainActivity.viewPager.setCurrentItem(0);
                break;
            case 3:
                // Settings replaces main_content and adds a back stack entry, so Back returns to
                // the previous screen.
                ft.replace(R.id.main_content, new SettingFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
            case 4:
                // Login starts a separate activity with no transition animation. The drawer itself
                // is not changed here.
                Intent i = new Intent(context, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(i);
                break;
            case 6:
                // Position 6 opens the subscription screen in the same way as the login activity.
                Intent i1 = new Intent(context, SubscriptionActivity.class);
                i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(i1);
                break;
            case 7:
                // Position 7 swaps in the about screen with a back stack entry.
                ft.replace(R.id.main_content, new AboutFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
        }

    }
}
