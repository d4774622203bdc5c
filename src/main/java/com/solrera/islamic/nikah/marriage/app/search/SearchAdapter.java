/*
 * Shows a list of user profiles in a RecyclerView, one row per User, using a row layout chosen by
 * the caller. Each bind fills the name, a summary line, an optional bio, the photo and a favourite
 * toggle. Tapping the toggle writes to or deletes from the favourites database through
 * UserInfoDBClass. Tapping the row opens a DetailPageFragment in the host activity's main_content
 * container. The list handed to the constructor is used directly, not copied, so addItem,
 * clearData and setData change the caller's list too.
 */
package com.solrera.islamic.nikah.marriage.app.search;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.adapters.ListAdapter;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.FavouriteFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    public static final String TAG = SearchAdapter.class
            .getSimpleName();
    /**
     * Shared across all rows and overwritten on every bind, so at any moment it holds whichever
     * user was bound last, not the user of a given row.
     */
    User mUserInfo;
    int avatar = R.drawable.ic_launcher;
    /**
     * When isFav is true, every row shows the filled favourite icon whatever each user's own flag
     * says. favourite_added only becomes true after an add click.
     */
    boolean isFav = false,favourite_added=false;
    /**
     * Layout resource inflated for every row; it must contain each view id that ViewHolder looks
     * up.
     */
    int layout;
    private Context context;
    private List<User> mUserListDiscover;
    private UserInfoDBClass userInfoDBClass;

    public SearchAdapter(Context context, List<User> items, int layout) {
        this.mUserListDiscover = items;
        this.context = context;
        this.layout = layout;
        userInfoDBClass = new UserInfoDBClass(context);
    }

    /**
     * The Boolean is unboxed into isFav, so passing null throws a NullPointerException.
     */
    public SearchAdapter(Context context, List<User> items, int layout, Boolean is_favourite) {
        this.mUserListDiscover = items;
        this.context = context;
        this.layout = layout;
        userInfoDBClass = new UserInfoDBClass(context);
        this.isFav = is_favourite;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; parent is
     * passed only so the layout params resolve.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /// create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout,
                        parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    /**
     * Fills one row from the user at position and installs fresh click listeners. Because rows are
     * recycled, each bind replaces the listeners left by the previous user shown in this holder.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mUserInfo = mUserListDiscover.get(position);

        holder.mTextName.setText(Utils.upperCaseWords(mUserInfo.getFname() + " " + mUserInfo.getLname()));
        // Each part carries its own trailing separator and is left empty when invalid. For
        // example, age 25, city A and country B give "25 Yrs, <gender>, A, B".
        String age = "", gender = "", country = "" ,city="";
        if (Utils.isValidData(mUserInfo.getAge()))
            age = mUserInfo.getAge() + " Yrs, ";
        if (Utils.isValidData(mUserInfo.getGender()))
            gender = Utils.upperCaseWords(mUserInfo.getGender()) + ", ";
        if (Utils.isValidData(mUserInfo.getCountry()))
            country = mUserInfo.getCountry();
        if (Utils.isValidData(mUserInfo.getCity()))
            city = mUserInfo.getCity() + ", ";
        holder.mTextAge.setText(age + gender + city + country);

        // String.matches takes a regex, so these match only an empty string or exactly "0". Either
        // value hides the bio view.
        if (mUserInfo.getAboutSelf().matches("") || mUserInfo.getAboutSelf().matches("0"))
            holder.mTextBio.setVisibility(View.GONE);
        else {
            holder.mTextBio.setVisibility(View.VISIBLE);
            holder.mTextBio.setText(mUserInfo.getAboutSelf());
        }

        // Exactly one of the two icons is visible at a time; the click handlers below swap them.
        if (mUserInfo.getIsFavourite() || isFav) {
            holder.btnFavouriteFilled.setVisibility(View.VISIBLE);
            holder.btnFavourite.setVisibility(View.GONE);
        } else {
            holder.btnFavouriteFilled.setVisibility(View.GONE);
            holder.btnFavourite.setVisibility(View.VISIBLE);
        }
        holder.mImageUser.setImageURI(mUserInfo.getDefaultPhoto());
        holder.mTextName.setTypeface(Utils.setTypeface(context));
        holder.mTextAge.setTypeface(Utils.setTypeface(context));
        holder.mTextBio.setTypeface(Utils.setTypeface(context));
        holder.mTextName.setClickable(false);


        // Re-reads the user at position instead of using mUserInfo, because that field holds
        // whichever row was bound last. The flag is set before the database insert so the stored
        // user is marked favourite.
        holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favourite_added=true;
                mUserInfo = mUserListDiscover.get(position);
                mUserInfo.setIsFavourite(true);
                userInfoDBClass.InsertDataFavourite(mUserInfo);
                holder.btnFavourite.setVisibility(View.GONE);
                holder.btnFavouriteFilled.setVisibility(View.VISIBLE);
                new FavouriteFragment().getFavouritesList();
                MainActivity.ShowMessage(context.getString(R.string.txt_favourite_added));
            }
        });
        // The favourite record is removed by user id. The in-memory flag is cleared so a later
        // rebind shows the outline icon, unless isFav forces the filled one.
        holder.btnFavouriteFilled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserInfo = mUserListDiscover.get(position);
                mUserInfo.setIsFavourite(false);
                holder.btnFavourite.setVisibility(View.VISIBLE);
                holder.btnFavouriteFilled.setVisibility(View.GONE);
                String user_id = mUserInfo.getUserID();
                userInfoDBClass.deleteFavourite(user_id);
                new FavouriteFragment().getFavouritesList();
                MainActivity.ShowMessage(context.getString(R.string.txt_favourite_removed));
            }
        });

        // The cast requires the adapter's context to be a FragmentActivity whose layout has
        // R.id.main_content. The back-stack entry lets Back return to the list.
        holder.list_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserInfo = mUserListDiscover.get(position);
                boolean isProposal=false;
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.main_content, DetailPageFragment.newInstance(mUserInfo, false,isProposal, position, ListAdapter.ADAPTER_TYPE.SEARCH));
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    /**
     * Does not notify the RecyclerView; the caller must notify it before the new row appears.
     */
    public void addItem(User item) {

        mUserListDiscover.add(item);
    }

    /**
     * Removes the head element size times, which empties the list. It then reports one removed
     * range starting at 0; an empty list sends no notification.
     */
    public void clearData() {
        // clear the data
        int size = mUserListDiscover.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                mUserListDiscover.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Clears and refills the existing list object instead of replacing the reference, then redraws
     * every row.
     */
    public void setData(List<User> items) {
        this.mUserListDiscover.clear();
        this.mUserListDiscover.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mUserListDiscover.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binds do not repeat
     * findViewById. list_item_view is the whole row and receives the row tap.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mImageUser;
        public ImageView btnFavourite, btnFavouriteFilled;
        View list_item_view;
        private TextView mTextName, mTextBio, mTextAge;
        private ProgressWheel progressWheel;

        public ViewHolder(View view) {
            super(view);
            list_item_view = view;
            mImageUser = (SimpleDraweeView) view.findViewById(R.id.img_user_discoverList);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            mTextName = (TextView) view.findViewById(R.id.tv_username_discoverList);
            mTextBio = (TextView) view.findViewById(R.id.tvBio);
            mTextAge = (TextView) view.findViewById(R.id.tv_age_discoverList);
            btnFavourite = (ImageView) view.findViewById(R.id.btnFavourite);
            btnFavouriteFilled = (ImageView) view.findViewById(R.id.btnFavouriteFilled);
        }
    }
}
