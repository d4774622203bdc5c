/*
 * Binds a list of MessageInfo items into inbox rows that show the sender's photo, name, message
 * text and formatted time. Tapping the photo replaces R.id.main_content with DetailPageFragment
 * for a User built from the sender's ID and name. Tapping anywhere else on the row opens
 * ConversationFragment for that sender and passes the whole item along. Both transactions go on
 * the back stack, so Back returns to this list. The adapter keeps the caller's list by reference,
 * so clearData and the caller work on the same items.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.messaging.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.adapters.ListAdapter;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.ConversationFragment;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import java.util.List;

public class AllMessageAdapter extends RecyclerView.Adapter<AllMessageAdapter.ViewHolder> {

    /**
     * Holds the caller's list instance rather than a copy. Items the caller adds appear only after
     * a notify call, and clearData empties this same list.
     */
    private List<MessageInfo> messageInfoList;
    private Context context;
    private static final String TAG = AllMessageAdapter.class.getSimpleName();
    int layout;
    /**
     * Shared between onBindViewHolder and both click listeners, so it holds whichever item was
     * bound or clicked last. Each listener therefore re-reads its item from the list before using
     * it.
     */
    MessageInfo messageInfo;
    boolean is_Sent_Proposal;

    public AllMessageAdapter(Context context, List<MessageInfo> items, int list_item_messges,boolean is_sent) {
        messageInfoList = items;
        this.context = context;
        this.layout = list_item_messges;
        this.is_Sent_Proposal = is_sent;
    }

    /**
     * Leaves is_Sent_Proposal at its default false.
     */
    public AllMessageAdapter(Context context, List<MessageInfo> items, int list_item_messges) {
        messageInfoList = items;
        this.context = context;
        this.layout = list_item_messges;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_allmessages, parent, false);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Holders are recycled, so each bind looks the item up again by position and overwrites
        // every field of the row.
        messageInfo = messageInfoList.get(position);

        // setImageURI is given a string from the item; an IllegalArgumentException is only logged,
        // so a bad image value still lets the text fields below be bound.
        try{
            holder.usr_img.setImageURI(messageInfo.getSenderImage());

        }catch (IllegalArgumentException e){

            Log.e(TAG,"getUser_pic(): "+e.toString());
        }

        // The sender name and the message body both go through Utils.upperCaseWords, and the time
        // string goes through Utils.formatTime.
        holder.msg_usr_name.setText(Utils.upperCaseWords(messageInfo.getSenderName()));
        holder.msg_body.setText(Utils.upperCaseWords(messageInfo.getMessage()));
        holder.msg_date.setText(Utils.formatTime(messageInfo.getMessageTimeSent()));

        // A new listener is set on every bind and replaces the recycled holder's old one; it
        // captures the position of this bind.
        holder.usr_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                  messageInfo = messageInfoList.get(position);
                  User userInfo = new User();
                  userInfo.setUserID(messageInfo.getSenderID());
                  userInfo.setFname(messageInfo.getSenderName());
                  // The context must be a FragmentActivity, otherwise this cast throws
                  // ClassCastException on the first tap.
                  FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                  FragmentTransaction ft = fragmentManager.beginTransaction();
                  // The User carries only the ID and first-name field taken from the message; the
                  // position and PROPOSAL type are passed to the detail page as well.
                  ft.replace(R.id.main_content, DetailPageFragment.newInstance(userInfo, true,false,position, ListAdapter.ADAPTER_TYPE.PROPOSAL));
                  ft.addToBackStack(DetailPageFragment.class.getSimpleName());
                  ft.commit();
            }
        });

        holder.list_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                messageInfo = messageInfoList.get(position);

                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The sender's ID becomes the conversation partner, the draft text is empty, and
                // the tapped item supplies the toolbar title in ConversationFragment.
                ft.replace(R.id.main_content, ConversationFragment.newInstance(messageInfo.getSenderID(),"",messageInfo));
                ft.addToBackStack(ConversationFragment.class.getSimpleName());
                ft.commit();
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return messageInfoList.size();
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected SimpleDraweeView usr_img ;
        protected TextView msg_usr_name,msg_body,msg_count,msg_date;
        View list_item_view;

        public ViewHolder(View view) {
            super(view);
            list_item_view = view;
            usr_img = (SimpleDraweeView)view.findViewById(R.id.msg_user_img);
            msg_usr_name = (TextView)view.findViewById(R.id.msg_user_name);
            msg_body = (TextView)view.findViewById(R.id.msg_body);
            msg_count= (TextView)view.findViewById(R.id.msg_count);
            msg_date= (TextView)view.findViewById(R.id.msg_time);

        }
    }


    /**
     * Removes index 0 once per original element, then notifies one range. Example: with 3 items
     * there are three remove(0) calls, then notifyItemRangeRemoved(0, 3). An empty list sends no
     * notification.
     */
    public void clearData() {

        int size = this.messageInfoList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.messageInfoList.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }
}
