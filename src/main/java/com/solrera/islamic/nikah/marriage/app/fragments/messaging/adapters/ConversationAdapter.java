/*
 * Renders one conversation as chat bubbles, choosing each row's side and look from
 * MessageInfo.getIsSentByMe. Your own messages get in_message_bg, right gravity, right-aligned
 * content and the receiver-name field as their label. Other messages get out_message_bg, left
 * placement and the sender's name. Because rows are recycled, each branch sets both the wanted
 * alignment rule and clears the opposite one. The list is shared with ConversationFragment, which
 * appends items and calls the notify methods itself.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.messaging.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder>{

    private List<MessageInfo> messageInfoList;
    private Context context;
    MessageInfo messageInfo;
    public final static String TAG = ConversationAdapter.class.getSimpleName();
    /**
     * This is a static field, yet every constructor call reassigns it, so all instances see the
     * value fetched most recently.
     */
    private static AppPreferences appPreferences;

    public ConversationAdapter(Context context, List<MessageInfo> items) {
        messageInfoList = items;
        this.context = context;
        this.appPreferences = MainApplication.getAppPreferences();
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_chat_message, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        messageInfo = messageInfoList.get(position);

        // Both branches touch the same four views, so a recycled row never keeps the layout of the
        // side it showed before.
        if (messageInfo.getIsSentByMe() ){
            holder.msg_item_layout.setBackgroundResource(R.drawable.in_message_bg);
            // The cast requires the bubble's parent to be a LinearLayout; a different parent in
            // the layout file would throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.msg_item_layout.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            holder.msg_item_layout.setLayoutParams(params);

            // content is a LinearLayout whose parent must be a RelativeLayout, since its params
            // are cast to RelativeLayout.LayoutParams here.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // addRule with 0 removes the left rule that a previous left-side bind may have left
            // behind; otherwise both rules would apply and the content would stretch.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);

            // The message body stays left-aligned inside the bubble on both sides; only the time
            // line follows the bubble's side.
            LinearLayout.LayoutParams msg_params = (LinearLayout.LayoutParams) holder.msg_body.getLayoutParams();
            msg_params.gravity = Gravity.LEFT;
            holder.msg_body.setLayoutParams(msg_params);


            LinearLayout.LayoutParams time_params = (LinearLayout.LayoutParams) holder.msg_time.getLayoutParams();
            time_params.gravity = Gravity.RIGHT;
            holder.msg_time.setLayoutParams(time_params);

            // For your own messages the fragment sets the receiver name to the logged-in user's
            // name, so your own bubbles are labelled with your name.
            holder.txt_name.setText(Utils.upperCaseWords(messageInfo.getReceiverName()));

        }else {
            holder.msg_item_layout.setBackgroundResource(R.drawable.out_message_bg);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.msg_item_layout.getLayoutParams();
            params.gravity = Gravity.LEFT;
            holder.msg_item_layout.setLayoutParams(params);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);

            LinearLayout.LayoutParams msg_params = (LinearLayout.LayoutParams) holder.msg_body.getLayoutParams();
            msg_params.gravity = Gravity.LEFT;
            holder.msg_body.setLayoutParams(msg_params);

            LinearLayout.LayoutParams time_params = (LinearLayout.LayoutParams) holder.msg_time.getLayoutParams();
            time_params.gravity = Gravity.LEFT;
            holder.msg_time.setLayoutParams(time_params);

            // Holds "FName LName" as built by the fragment, e.g. "Sara" and "Ali" give "Sara Ali".
            holder.txt_name.setText(Utils.upperCaseWords(messageInfo.getSenderName()));
        }

        // The body is shown verbatim, while AllMessageAdapter passes it through upperCaseWords.
        holder.msg_body.setText(messageInfo.getMessage());
        holder.msg_time.setText(Utils.formatTime(messageInfo.getMessageTimeSent()));
    }

    @Override
    public int getItemCount() {
        return messageInfoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View list_item_view;
        LinearLayout msg_item_layout;
        LinearLayout content;
        TextView msg_body, msg_time,txt_name;
        private ProgressWheel progressWheel;

        public ViewHolder(View view) {
            super(view);
            this.list_item_view = view;
            msg_body = (TextView) view.findViewById(R.id.msg_body);
            // The time text lives in the view with ID status.
            msg_time = (TextView) view.findViewById(R.id.status);
            msg_item_layout = (LinearLayout) view.findViewById(R.id.msg_item_layout);
            content = (LinearLayout) view.findViewById(R.id.content);
            txt_name = (TextView)view.findViewById(R.id.txtName);
        }
    }

    /**
     * Removes the first element once for each original item, then sends a single range
     * notification. For example, 2 items give two remove(0) calls and then
     * notifyItemRangeRemoved(0, 2); nothing happens on an empty list.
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
