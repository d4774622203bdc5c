/*
 * Binds a list of User records to RecyclerView rows built from a layout the caller chooses, in one
 * of the modes named by ADAPTER_TYPE. onBindViewHolder fills name and photo in every mode. Only in
 * DISCOVER and FAVOURITE mode does it also fill the age and location line, the badges, the bio and
 * the favourite and row click handlers. Favourite clicks update the User object, write or delete
 * the favourite through UserInfoDBClass and swap which heart icon is shown. A row click opens
 * DetailPageFragment in R.id.main_content on the back stack. The list given to the constructor is
 * kept by reference, so addItem, clearData and setData change the caller's list.
 */
package com.solrera.islamic.nikah.marriage.app.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.FavouriteFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide views to RecyclerView with data from the user list.
 */


public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    public static final String TAG = ListAdapter.class.getSimpleName();

    private List<User> mUserListDiscover;
    int avatar = R.drawable.ic_launcher;
    /**
     * Shared across all rows: each bind and each click handler overwrites it with the User at its
     * own position, so it only describes the row last touched.
     */
    User mUserInfo;
    private Context context;
    int layout;
    /**
     * True in FAVOURITE mode, where every row binds with the filled heart regardless of the User's
     * own favourite flag.
     */
    boolean isFav = false;
    boolean favourite_added = false;
    private UserInfoDBClass userInfoDBClass;
    private ADAPTER_TYPE adapterType;

    /**
     * Chooses how much onBindViewHolder fills in; only DISCOVER and FAVOURITE get the detail
     * fields, badges and click handlers.
     */
    public enum ADAPTER_TYPE {NEAR_BY, FAVOURITE, DISCOVER, SEARCH, PROPOSAL};


    /**
     * Provide a reference to the type of views you're using
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps the row's root view so the whole row can take the click that opens the detail
         * page.
         */
        View list_item_view;
        public ImageView btnFavourite, btnFavouriteFilled;
        public SimpleDraweeView mImageUser;
        public ImageView img_user_gender;
        private TextView mTextName, mTextAge, mTextBio;
        RelativeLayout layout_badge_photos, layout_badge_audio, layout_badge_proposed, layout_badge_profession;
        TextView txt_photo_count,txt_profession;
        private ProgressWheel progressWheel;


        /**
         * ViewHolder constructor
         */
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

            layout_badge_photos = (RelativeLayout) view.findViewById(R.id.layout_badge_photos);
            layout_badge_audio = (RelativeLayout) view.findViewById(R.id.layout_badge_audio);
            layout_badge_proposed = (RelativeLayout) view.findViewById(R.id.layout_badge_proposed);

            layout_badge_profession = (RelativeLayout) view.findViewById(R.id.layout_badge_profession);
            txt_profession = (TextView) view.findViewById(R.id.txt_profession);

            txt_photo_count = (TextView) view.findViewById(R.id.txt_photo_count);

            img_user_gender = (ImageView) view.findViewById(R.id.img_user_gender);

        }
    }


    /**
     * Constructor for Adapter
     */
    public ListAdapter(Context context, List<User> items, int layout) {

        this.mUserListDiscover = items;
        this.context = context;
        this.layout = layout;

        // Callers of this constructor get DISCOVER mode, so rows show full details but no forced
        // favourite state.
        this.adapterType = ADAPTER_TYPE.DISCOVER;

        userInfoDBClass = new UserInfoDBClass(context);
    }

    /**
     * Constructor for Adapter
     */
    public ListAdapter(Context context, List<User> items, int layout, ADAPTER_TYPE adapter_type) {

        this.mUserListDiscover = items;
        this.context = context;
        this.layout = layout;

        this.adapterType = adapter_type;
        userInfoDBClass = new UserInfoDBClass(context);

        // equals is called on the argument, so a null adapter_type throws NullPointerException
        // here.
        if (adapter_type.equals(ADAPTER_TYPE.FAVOURITE)) {
            isFav = true;
        }
    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        // create ViewHolder
        return new ViewHolder(view);

    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from dataset at this position
        // - replace the contents of the view with that element

        try {
            // The try around the whole bind catches a NullPointerException from any null getter
            // result used below, such as a null about-self text, and stops binding there. Views
            // set before that point keep the new values, while views after it keep whatever the
            // recycled holder showed before.
            mUserInfo = mUserListDiscover.get(position);

            holder.mTextName.setText(Utils.upperCaseWords(mUserInfo.getFname() + " " + mUserInfo.getLname()));

            holder.mTextName.setTypeface(Utils.setTypeface(context));


            // The default photo URI is handed to the drawee view, which loads it.
            holder.mImageUser.setImageURI(mUserInfo.getDefaultPhoto());


            // NEAR_BY, SEARCH and PROPOSAL rows stop after name and photo, so they get no badges
            // or click handlers from this adapter.
            if (adapterType.equals(ADAPTER_TYPE.DISCOVER) || adapterType.equals(ADAPTER_TYPE.FAVOURITE)) {

                // Each piece defaults to empty and carries its own trailing separator, so missing
                // fields drop out without stray commas. For example, age 28, status Single, city
                // Lahore and country Pakistan give "28 Yrs, Single, Lahore, Pakistan", while only
                // a country gives "Pakistan".
                String age = "";
                String country = "";
                String city = "";
                String status = "";

                if (Utils.isValidData(mUserInfo.getAge()))
                    age = mUserInfo.getAge() + " Yrs, ";

                if (Utils.isValidData(mUserInfo.getMaritalStatus()))
                    status = mUserInfo.getMaritalStatus() + ", ";

                // Any valid gender other than Male, compared without case, shows the female icon.
                // An invalid value clears the icon so a recycled row does not keep the previous
                // user's.
                if (Utils.isValidData(mUserInfo.getGender())) {
                    if (mUserInfo.getGender().equalsIgnoreCase("Male")) {
                        holder.img_user_gender.setImageResource(R.drawable.ic_gender_male);
                    } else {
                        holder.img_user_gender.setImageResource(R.drawable.ic_gender_female);
                    }
                } else {
                    holder.img_user_gender.setImageDrawable(null);
                }

                if (Utils.isValidData(mUserInfo.getCountry()))
                    country = mUserInfo.getCountry();

                if (Utils.isValidData(mUserInfo.getCity()))
                    city = mUserInfo.getCity() + ", ";

                holder.mTextAge.setText(age + status + city + country);

                // Each optional view is set in both branches because holders are reused; without
                // the else branch the last user's badge would stay visible.
                if (Utils.isValidData(mUserInfo.getProfession())){
                    holder.layout_badge_profession.setVisibility(View.VISIBLE);
                    holder.txt_profession.setText(mUserInfo.getProfession());
                } else {
                    holder.layout_badge_profession.setVisibility(View.GONE);
                }

                // matches takes a regex, but "" and "0" match only those exact strings, so an
                // empty bio or one stored as 0 hides the view.
                if (!mUserInfo.getAboutSelf().matches("") && !mUserInfo.getAboutSelf().matches("0")) {
                    holder.mTextBio.setVisibility(View.VISIBLE);
                    holder.mTextBio.setText(mUserInfo.getAboutSelf());

                } else {
                    holder.mTextBio.setVisibility(View.GONE);
                }

                // Exactly one of the two heart icons is visible after binding; the filled one
                // means favourite.
                if (mUserInfo.getIsFavourite() || isFav) {
                    holder.btnFavouriteFilled.setVisibility(View.VISIBLE);
                    holder.btnFavourite.setVisibility(View.GONE);

                } else {
                    holder.btnFavouriteFilled.setVisibility(View.GONE);
                    holder.btnFavourite.setVisibility(View.VISIBLE);
                }

                holder.mTextAge.setTypeface(Utils.setTypeface(context));
                holder.mTextBio.setTypeface(Utils.setTypeface(context));
                holder.btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favourite_added = true;
                        // Re-reads the User by the position captured at bind, because mUserInfo
                        // may since have been overwritten by another row.
                        mUserInfo = mUserListDiscover.get(position);
                        mUserInfo.setIsFavourite(true);

                        // The User is marked favourite in memory first, then passed to
                        // InsertDataFavourite; the icon swap follows without checking any result.
                        userInfoDBClass.InsertDataFavourite(mUserInfo);
                        holder.btnFavourite.setVisibility(View.GONE);
                        holder.btnFavouriteFilled.setVisibility(View.VISIBLE);
                        // getFavouritesList is called on a freshly created FavouriteFragment that
                        // is not added to any FragmentManager here.
                        FavouriteFragment mFragment = new FavouriteFragment();
                        mFragment.getFavouritesList();
                        MainActivity.ShowMessage(context.getString(R.string.txt_favourite_added));
                    }
                });

                holder.btnFavouriteFilled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mUserInfo = mUserListDiscover.get(position);
                        mUserInfo.setIsFavourite(false);

                        holder.btnFavourite.setVisibility(View.VISIBLE);
                        holder.btnFavouriteFilled.setVisibility(View.GONE);

                        String user_id = mUserInfo.getUserID();
                        // Removal from the favourites store is keyed by user ID, whereas adding
                        // passes the whole User.
                        userInfoDBClass.deleteFavourite(user_id);

                        FavouriteFragment mFragment = new FavouriteFragment();
                        mFragment.getFavouritesList();

                        MainActivity.ShowMessage(context.getString(R.string.txt_favourite_removed));
                    }
                });

                holder.list_item_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mUserInfo = mUserListDiscover.get(position);

                        // The cast requires context to be a FragmentActivity; any other Context
                        // throws ClassCastException when the row is clicked.
                        android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                        android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.main_content, DetailPageFragment.newInstance(mUserInfo, false, false, position, adapterType));
                        // Adding the transaction to the back stack lets Back return to this list.
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });

                // The audio badge follows whether getPhoto6 holds a valid path. INVISIBLE rather
                // than GONE keeps the badge's space in the row.
                if (Utils.isPathValid(mUserInfo.getPhoto6())) {

                    holder.layout_badge_audio.setVisibility(View.VISIBLE);

                } else {
                    holder.layout_badge_audio.setVisibility(View.INVISIBLE);
                }

                // Six URLs are collected, the default photo plus photo1 to photo5, and
                // Utils.getPhotosCount counts them. The badge appears only for a count above one:
                // a count of 3 shows "3", and a count of 1 hides it.
                List<String> photoURLs = new ArrayList<>();

                photoURLs.add(mUserInfo.getDefaultPhoto());
                photoURLs.add(mUserInfo.getPhoto1());
                photoURLs.add(mUserInfo.getPhoto2());
                photoURLs.add(mUserInfo.getPhoto3());
                photoURLs.add(mUserInfo.getPhoto4());
                photoURLs.add(mUserInfo.getPhoto5());

                int count = Utils.getPhotosCount(photoURLs);

                if (count > 1) {
                    holder.layout_badge_photos.setVisibility(View.VISIBLE);
                    holder.txt_photo_count.setText("" + count);
                } else {
                    holder.layout_badge_photos.setVisibility(View.INVISIBLE);

                }

                // This badge uses GONE, so unlike the photo and audio badges it frees its space
                // when hidden.
                if (mUserInfo.getProposalSent()) {
                    holder.layout_badge_proposed.setVisibility(View.VISIBLE);
                } else {
                    holder.layout_badge_proposed.setVisibility(View.GONE);
                }

            }

        } catch (NullPointerException ex) {

            ex.printStackTrace();

        }

    }

    public void addItem(User item) {

        // Does not notify the adapter; callers must call a notify method after adding.
        mUserListDiscover.add(item);
    }

    public void clearData() {

        // Removes index 0 size times, emptying the list, then reports one range removal from 0 of
        // that size. An empty list sends no notification.
        int size = mUserListDiscover.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mUserListDiscover.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public void setData(List<User> items) {
        // Clears and refills the same list object, so items must not be that list, or it ends
        // up empty.
        mUserListDiscover.clear();
        mUserListDiscover.addAll(items);
        // A full refresh is reported because every row may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mUserListDiscover.size();
    }

}
