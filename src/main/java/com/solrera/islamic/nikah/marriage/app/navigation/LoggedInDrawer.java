/*
 * Builds the navigation drawer for a signed-in user. It shows a compact account header filled from
 * stored user info and a fixed list of items, and routes each item click to a fragment swap, a
 * dialog or an activity start. setNavigationDrawer fills static fields (preferences, local DB
 * helper, web service client, user info) that LoadItems and showVisibilityDialog later read, so it
 * must run before any click is handled. Clicks are dispatched by position, so the switch in
 * LoadItems must follow the order given to addDrawerItems. Screens opened from the drawer replace
 * the main_content container and are pushed onto the back stack, so Back returns to the previous
 * screen.
 */
package com.solrera.islamic.nikah.marriage.app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.SubscriptionActivity;
import com.solrera.islamic.nikah.marriage.app.fragments.Others.AboutFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.Others.SettingFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.UserProfileFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.SentProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.Webservices;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so there is one drawer and one set of helpers per process, and each call
 * to setNavigationDrawer overwrites them all.
 */
public class LoggedInDrawer {
    private static String TAG = LoggedInDrawer.class.getSimpleName();
    /**
     * Read only while building, to decide whether the sent proposals item gets a count badge.
     */
    static UserInfoDBClass userInfoDBClass;
    private static AppPreferences appPreferences;
    /**
     * Kept so the header click listeners can close the drawer before opening the profile screen.
     */
    private static Drawer mDrawer;
    /**
     * Used by the visibility dialog to send the chosen profile status to the server.
     */
    private static Webservices webservices;
    /**
     * Supplies the header's name, email and picture, and the user id for visibility requests.
     */
    private static LoginInfo mUserInfo;
    /**
     * Static references to the logout item and the visibility status item, both rebuilt on each
     * setNavigationDrawer call.
     */
    private static PrimaryDrawerItem login_item = null, profile_status = null;
    private static AccountHeader headerResult;


    /**
     * Builds and returns the drawer. The activity hosts the drawer and header, while context
     * supplies strings and typefaces. The context must also be a FragmentActivity, because the
     * click handlers cast it to get the support FragmentManager.
     */
    public static Drawer setNavigationDrawer(final Activity activity, final Context context, Toolbar toolbar, Bundle savedInstanceState) {
        // These collaborators must be set before the items and listeners below are created,
        // because the click handlers read them from the static fields.
        appPreferences = MainApplication.getAppPreferences();
        userInfoDBClass = new UserInfoDBClass(context);
        mUserInfo = new LoginInfo();
        webservices = new Webservices(context);

        PrimaryDrawerItem home = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.tab_discover)).withIcon(FontAwesome.Icon.faw_home).withSelectable(false).withTypeface(Utils.setTypeface(context));
        PrimaryDrawerItem settings = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.action_settings)).withIcon(FontAwesome.Icon.faw_wrench).withSelectable(false).withTypeface(Utils.setTypeface(context));
        PrimaryDrawerItem sentProposals;
        // The badge is only shown when the count is above zero. For example, a count of 3 shows a
        // white "3" on a red badge, while a count of 0 gives the plain item. The count is read a
        // second time for the badge text.
        if (userInfoDBClass.getSentProposalsCount() > 0) {
            sentProposals = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.fragment_sent_proposals)).withIcon(FontAwesome.Icon.faw_reply).withBadge("" + userInfoDBClass.getSentProposalsCount()).withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)).withSelectable(false).withTypeface(Utils.setTypeface(context));
        } else {
            sentProposals = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.fragment_sent_proposals)).withIcon(FontAwesome.Icon.faw_reply).withSelectable(false).withTypeface(Utils.setTypeface(context));
        }
        PrimaryDrawerItem subscribe = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.fragment_subscribe)).withIcon(FontAwesome.Icon.faw_google_wallet).withSelectable(false).withTypeface(Utils.setTypeface(context));
        PrimaryDrawerItem myprofile = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.action_profile)).withIcon(FontAwesome.Icon.faw_user).withSelectable(false).withTypeface(Utils.setTypeface(context));
        // Although stored in login_item, this item is labelled and handled as logout (position 7
        // in LoadItems).
        login_item = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.action_logout)).withIcon(FontAwesome.Icon.faw_sign_out).withSelectable(false).withTypeface(Utils.setTypeface(context));
        PrimaryDrawerItem about = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.fragment_about_us)).withIcon(FontAwesome.Icon.faw_info).withSelectable(false).withTypeface(Utils.setTypeface(context));

        // Replaces the empty LoginInfo created above with the stored user, which the header and
        // the visibility requests both read.
        mUserInfo = appPreferences.getUserInfo();
        // The header is compact and holds a single profile, and its profile selection list is
        // turned off for that one profile.
        headerResult = new AccountHeaderBuilder()
                .withCompactStyle(true)
                .withActivity(activity)
                .withHeaderBackground(R.color.primary)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(
                        new ProfileDrawerItem().withName(mUserInfo.getName()).withEmail(mUserInfo.getEmail()).withIcon(Uri.parse(mUserInfo.getProfile_pic()))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    // Returning false here and in the other header listeners leaves the library's
                    // default handling in place.
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                    // Tapping the profile picture closes the drawer, then swaps the profile screen
                    // into main_content with a back stack entry.
                    @Override
                    public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
                        mDrawer.closeDrawer();
                        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.main_content, new UserProfileFragment());
                        ft.addToBackStack(null);
                        ft.commit();
                        return false;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    // Tapping the name or email area does the same as tapping the picture: it
                    // closes the drawer and opens the profile screen.
                    @Override
                    public boolean onClick(View view, IProfile profile) {
                        mDrawer.closeDrawer();
                        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.main_content, new UserProfileFragment());
                        ft.addToBackStack(null);
                        ft.commit();
                        return false;
                    }
                })
                .build();
        //Giving a Glide implementation to the Library
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            // Registers Glide as the drawer's global image loader, replacing any loader set by an
            // earlier build. set loads the URI into the view and shows the given placeholder while
            // loading, and cancel clears any pending Glide request for that view.
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Glide.clear(imageView);
            }

            // Profile images get the library's standard placeholder, and the account header gets a
            // 56dp blank icon in the primary colour. Items tagged "customUrlItem" get the same
            // icon in red, and every other tag falls through to the library default.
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
        // The label and the online or offline icon are chosen from the stored visibility
        // preference at the moment the drawer is built.
        if (appPreferences.getIsProfileVisible()) {
            profile_status = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.section_profile_visibile)).withIcon(ContextCompat.getDrawable(context, R.drawable.img_online)).withEnabled(true).withSetSelected(true).withTypeface(Utils.setTypeface(context));
        } else {
            profile_status = new PrimaryDrawerItem().withName(context.getResources().getString(R.string.section_profile_invisibile)).withIcon(ContextCompat.getDrawable(context, R.drawable.img_offline)).withEnabled(true).withSetSelected(true).withTypeface(Utils.setTypeface(context));
        }
        // No item starts selected (-1). The order of addDrawerItems sets the click positions:
        // status 1, home 2, sent proposals 3, divider 4, profile 5, settings 6, logout 7, divider
        // 8, subscribe 9, about 10.
        mDrawer = new DrawerBuilder()
                .withActivity(activity)
                .withAccountHeader(headerResult)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(true)
                .withSelectedItem(-1)
                .addDrawerItems(
                        profile_status,
                        home,
                        sentProposals,
                        new DividerDrawerItem(),
                        myprofile,
                        settings,
                        login_item,
                        new DividerDrawerItem(),
                        subscribe,
                        about
                ).withFooterDivider(true)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Every click is passed on by position alone, and returning false keeps the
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
     * A transaction is begun on each click, but only the cases that swap a fragment commit it.
     * Positions with no case, such as the dividers at 4 and 8, do nothing.
     */
    private static void LoadItems(int position, Context context) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (position) {
            case 1:
                // Position 1 is the visibility status item at the top of the list.
                showVisibilityDialog(context);
                break;
            case 2:
                // Home switches MainActivity's static pager to its first tab instead of replacing
                // the fragment.
                MainActivity.viewPager.setCurrentItem(0);
                break;
            case 3:
                ft.replace(R.id.main_content, new SentProposalsFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
            // Position 5 is the profile item, which opens the same screen as tapping the header.
            case 5:
                ft.replace(R.id.main_content, new UserProfileFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
            case 6:
                ft.replace(R.id.main_content, new SettingFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
            // Logout first asks for confirmation. Only the positive button changes any state.
            case 7:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .theme(Theme.LIGHT)
                        .title(R.string.action_logout)
                        .content(R.string.msg_logout_confirm)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The logged-in flag is cleared first. A Facebook session is
                                // closed only if one exists. Then the inbox and proposals screens
                                // switch to their logged-out layouts and MainActivity refreshes
                                // the drawer.
                                appPreferences.setIsUserLoggedIn(false);
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                }
                                InboxFragment.SetLoggedOutLayout();
                                ProposalsFragment.SetLoggedOutLayout();
                                MainActivity.refreshDrawer();
                                dialog.dismiss();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        });
                MaterialDialog dialog = builder.build();
                dialog.show();
                break;
            // Position 9 opens the subscription screen as a separate activity, without a
            // transition animation.
            case 9:
                Intent i = new Intent(context, SubscriptionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(i);
                break;
            case 10:
                ft.replace(R.id.main_content, new AboutFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
        }

    }

    /**
     * Shows a single-choice dialog with two options: show the profile (index 0) and hide it (index
     * 1).
     */
    private static void showVisibilityDialog(final Context context) {

        List<String> visibilityArray = new ArrayList<>();
        visibilityArray.add(context.getString(R.string.txt_profile_show));
        visibilityArray.add(context.getString(R.string.txt_profile_hide));
        int position;
        // Preselects the option that matches the stored preference, so a visible profile starts on
        // index 0.
        if (appPreferences.getIsProfileVisible()) {
            position = 0;
        } else {
            position = 1;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.txt_profile_visibility)
                .theme(Theme.LIGHT)
                .items(visibilityArray)
                .itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 0 sends the publish status and any other index sends the unpublish
                        // status, both for the stored user's id.
                        if (which == 0) {
                            webservices.send_profile_status(mUserInfo.getUser_id(), Webservices.PUBLISH_PROFILE);
                        } else {
                            webservices.send_profile_status(mUserInfo.getUser_id(), Webservices.UN_PUBLISH_PROFILE);
                        }
                        dialog.dismiss();
                        // Returning true accepts the selection, and the dialog is already
                        // dismissed at this point.
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
