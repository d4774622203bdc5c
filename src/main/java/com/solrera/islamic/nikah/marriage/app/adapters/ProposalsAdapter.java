/*
 * Shows proposal User records in RecyclerView rows and lets the user accept, reject, open or
 * delete each one. Each action reads the User from the shared list by the position captured at
 * bind and records the outcome through UserInfoDBClass. Accept, reject and delete also remove the
 * entry from the list given to the constructor and show a message through MainActivity. Rows
 * already allowed hide the accept and reject options and show the bio view instead. A long press
 * briefly reveals a delete button, which a three-second timer hides again.
 */
package com.solrera.islamic.nikah.marriage.app.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide views to RecyclerView with data from the proposals list.
 */


public class ProposalsAdapter extends RecyclerView.Adapter<ProposalsAdapter.ViewHolder> {

    private static String TAG = ProposalsAdapter.class.getSimpleName();

    private List<User> mUserListProposals;
    UserInfoDBClass userInfoDBClass;
    private List<User> userInfoList = new ArrayList<User>();
    private Context context;
    /**
     * Shared by all rows and overwritten by each bind and click; the handlers re-fetch the User by
     * position before using it.
     */
    User mUserInfo;
    int layout;


    /**
     * Provide a reference to the type of views you're using
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mImageUser;
        private TextView mTextName, mTextBio;
        RelativeLayout mAllowBlue, mDisAllowBlue;

        ImageView btn_delete_propsal;
        LinearLayout options_layout;

        View list_item_view;

        CardView cardView;

        /**
         * ViewHolder constructor
         */
        public ViewHolder(View view) {
            super(view);
            this.list_item_view = view;

            mTextName = (TextView) view.findViewById(R.id.text_username_proposal);
            mImageUser = (SimpleDraweeView) view.findViewById(R.id.img_user_propList);
            btn_delete_propsal = (ImageView) view.findViewById(R.id.btn_delete_proposal);
            mAllowBlue = (RelativeLayout) view.findViewById(R.id.btnAllow);
            options_layout = (LinearLayout) view.findViewById(R.id.options_layout);
            mDisAllowBlue = (RelativeLayout) view.findViewById(R.id.btnDisAllow);
            mTextBio = (TextView) view.findViewById(R.id.about_me);
            cardView = (CardView) view.findViewById(R.id.card_view_proposals);
        }
    }


    /**
     * Constructor for Adapter
     */
    public ProposalsAdapter(Context context, List<User> items, int layout) {

        // Kept by reference, so removals in the click handlers also change the caller's list.
        this.mUserListProposals = items;
        this.context = context;
        this.layout = layout;

        userInfoDBClass = new UserInfoDBClass(context);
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

        mUserInfo = mUserListProposals.get(position);

        holder.mTextName.setText(Utils.upperCaseWords(mUserInfo.getFname() + " " + mUserInfo.getLname()));



        // Hidden first, then shown again at the end of the bind only when the proposal is already
        // allowed.
        holder.mTextBio.setVisibility(View.GONE);

        holder.mImageUser.setImageURI(mUserInfo.getDefaultPhoto());

        holder.mTextName.setTypeface(Utils.setTypeface(context));

        holder.mAllowBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mUserInfo = mUserListProposals.get(position);
                // The sender ID is read before the entry is removed, because RefreshList is called
                // with it afterwards.
                String user_ID = mUserInfo.getSenderID();
                userInfoDBClass.InsertProposal(mUserInfo, ProposalsFragment.ALLOWED);
                mUserListProposals.remove(position);

                MainActivity.ShowMessage(context.getString(R.string.txt_proposal_accepted));

                // Unlike reject and delete, accept does not notify this adapter itself; refreshing
                // the rows is left to ProposalsFragment.RefreshList.
                ProposalsFragment.RefreshList(user_ID);

            }
        });

        holder.mDisAllowBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mUserInfo = mUserListProposals.get(position);

                userInfoDBClass.InsertProposal(mUserInfo, ProposalsFragment.NOT_ALLOWED);
                // notifyDataSetChanged after the removal rebinds every row, which also recaptures
                // the positions of the remaining items.
                mUserListProposals.remove(position);
                MainActivity.ShowMessage(context.getString(R.string.txt_proposal_rejected));
                notifyDataSetChanged();

            }
        });

        holder.list_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mUserInfo = mUserListProposals.get(position);


                 try {
                     FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                     // Pops the top back-stack entry before adding the detail page, so Back from
                     // the detail page does not return to the popped entry.
                     fragmentManager.popBackStack();
                     FragmentTransaction ft = fragmentManager.beginTransaction();
                     ft.replace(R.id.main_content, DetailPageFragment.newInstance(mUserInfo, true, true, position, ListAdapter.ADAPTER_TYPE.PROPOSAL));
                     ft.addToBackStack(null);
                     ft.commit();
                 }catch (IllegalStateException ex){
                     Log.e(TAG,"mUserListProposals: "+ex.toString());

                 }

            }
        });

        holder.list_item_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // While the accept and reject options are on screen, a long press hides the delete
                // button; otherwise it shows the button. Delete is therefore offered only on rows
                // without visible options.
                if(holder.options_layout.isShown()){
                    holder.btn_delete_propsal.setVisibility(View.GONE);
                }else{
                    holder.btn_delete_propsal.setVisibility(View.VISIBLE);
                }

                // Hide the delete button again after three seconds
                new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {}

                    public void onFinish() {
                        holder.btn_delete_propsal.setVisibility(View.GONE);
                    }
                }.start();

                // Returning true consumes the long press, so the plain row click does not also
                // open the detail page.
                return true;
            }
        });

        holder.btn_delete_propsal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserInfo = mUserListProposals.get(position);
                // Deleting updates the stored status by sender ID, rather than inserting a
                // decision as accept and reject do.
                userInfoDBClass.updateProposalStatus(mUserInfo.getSenderID());
                mUserListProposals.remove(position);
                MainActivity.ShowMessage(context.getString(R.string.txt_proposal_rejected));
                notifyDataSetChanged();

            }
        });

        // equals is called on getIsAllow, so a null value throws here. Only ALLOWED hides the
        // options; every other value, including NOT_ALLOWED, keeps them visible.
        if(mUserInfo.getIsAllow().equals(ProposalsFragment.ALLOWED)){
            holder.options_layout.setVisibility(View.GONE);
            holder.mTextBio.setVisibility(View.VISIBLE);
        }else{
            holder.options_layout.setVisibility(View.VISIBLE);
            holder.mTextBio.setVisibility(View.GONE);
        }

    }


    public void addItem(User item, int position) {

        // Inserts at the given index, shifting later items down, and refreshes all rows.
        mUserListProposals.add(position, item);
        notifyDataSetChanged();

    }

    public void addItem(User item) {

        // Appends without notifying; callers must notify the adapter themselves.
        mUserListProposals.add(item);

    }

    public void clearData() {

        // Empties the list from the front and reports one range removal; an empty list sends no
        // notification.
        int size = mUserListProposals.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mUserListProposals.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }

    }

    public void setData(List<User> items) {
        // Appends to the current items without clearing or notifying, so calling it twice with the
        // same items lists them twice.
        mUserListProposals.addAll(items);
    }

    @Override
    public int getItemCount() {
        return mUserListProposals.size();
    }
}
