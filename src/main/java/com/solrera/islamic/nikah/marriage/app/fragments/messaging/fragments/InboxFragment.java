/*
 * Shows the logged-in user's incoming messages in a list. onCreateView stores the widgets in
 * static fields, builds the adapter over a shared static list and calls RefreshInbox. RefreshInbox
 * checks connectivity and login before requesting messages from the server. The response handler
 * parses a JSON array, keeps only senders whose locally stored proposal status passes a filter,
 * fills the list and toggles the error panel. Because the views, context, adapter and list are
 * static, RefreshInbox, SetLoggedOutLayout and SetLoggedInLayout can be called without an
 * instance, but only after onCreate and onCreateView have set those fields. The host activity must
 * implement OnInboxFragmentListener, and it is notified on attach and on detach.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.adapters.AllMessageAdapter;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.ItemOffsetDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxFragment extends Fragment {
    public static final String TAG = InboxFragment.class.getSimpleName();
    /**
     * These fields are static so the static methods below can reach them. Each onCreateView
     * overwrites them with the widgets of the newest view.
     */
    private static AllMessageAdapter mAdapter;
    private static List<MessageInfo> messageInfoList;
    private static AppPreferences appPreferences;
    static Button err_btn;
    static TextView err_msg;
    static ProgressWheel progressWheel;
    static RecyclerView recyclerView;
    static LinearLayout error_layout;
    RelativeLayout load_more_view;
    Toolbar toolbar;
    MessageInfo messageInfo;
    static LoginInfo mInfo;
    static UserInfoDBClass userInfoDBClass;
    private static Context context;
    private OnInboxFragmentListener mListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static methods use this context for string lookups, the connectivity check and the
        // adapter. It is set here in onCreate, so it is null before the first onCreate runs.
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        userInfoDBClass = new UserInfoDBClass(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host that the inbox is gone. mListener was set in onAttach, which runs before
        // this.
        mListener.OnInboxFragmentListener(false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        super.onAttach(context);
        // An activity that does not implement the listener makes attach fail with a
        // RuntimeException. One that does is told right away that the inbox is attached.
        if (context instanceof OnInboxFragmentListener) {
            mListener = (OnInboxFragmentListener) context;
            mListener.OnInboxFragmentListener(true);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInboxFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        load_more_view = (RelativeLayout) view.findViewById(R.id.load_more_view);
        // This screen does not page, so the load-more footer stays hidden.
        load_more_view.setVisibility(View.GONE);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());

        // A new list is made for each view. The adapter is built over this same instance, so
        // adding to messageInfoList and then calling notifyDataSetChanged updates the screen.
        messageInfoList = new ArrayList<>();
        messageInfoList.clear();

        recyclerView.setLayoutManager(linearLayoutManager);
        ItemOffsetDecoration itemDecorationSC = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecorationSC);

        // Must be read before RefreshInbox, which passes mInfo.getUser_id() to the request.
        mInfo = appPreferences.getUserInfo();
        mAdapter = new AllMessageAdapter(context,
                messageInfoList, R.layout.list_item_allmessages);
        recyclerView.setAdapter(mAdapter);

        // The spinner is hidden again by the response callbacks or by ShowErrorContent.
        progressWheel.setVisibility(View.VISIBLE);

        RefreshInbox();

        // Retry runs the same connectivity, login and load path as the first load.
        err_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressWheel.setVisibility(View.VISIBLE);
                RefreshInbox();
            }
        });

        return view;
    }


    /**
     * Empties the list and the adapter, then enqueues the request and returns at once. The
     * returned reference is the shared list, which is still empty at that point. Entries arrive
     * when onResponse runs on the callback.
     */
    private static List<MessageInfo> getAllMessages(String userID) {
        progressWheel.setVisibility(View.VISIBLE);
        messageInfoList.clear();
        mAdapter.clearData();
        mAdapter.notifyDataSetChanged();

        new RestClient("https://api-host.example/index.php/api/", context);
        Call<String> call = RestClient.get().get_unread_msg(userID);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body().toString();
                    try {
                        // The contains check is only a quick test. The regex replaces bare null
                        // values that follow ':', ',' or '[' and come before ',', '}' or ']' with
                        // a one-space string, so {"LName":null} becomes {"LName":" "}.
                        if (result.contains("null"))
                            result = result.replaceAll("(?<=[:,\\[])\\s*null(?=\\s*[,}\\]])", "\" \"");
                        // The body must be a JSON array whose first element holds a "messages"
                        // array. A missing key or a wrong type throws JSONException, which leads
                        // to the something_wrong panel with a retry button.
                        JSONArray array = new JSONArray(result);
                        JSONObject obj = array.getJSONObject(0);

                        JSONArray resultArray = obj.getJSONArray("messages");


                        MessageInfo messageInfo;
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject object = resultArray.getJSONObject(i);

                            // Only senders with an accepted proposal status are listed
                            String is_allowed = userInfoDBClass.getProposalStatus(object.getString("SenderID"));

                            // NOT_SET passes as well, so senders with no stored status are also
                            // listed. Any other status drops the message.
                            if (is_allowed.equals(ProposalsFragment.ALLOWED) || is_allowed.equals(ProposalsFragment.NOT_SET)) {
                                messageInfo = new MessageInfo();
                                messageInfo.setSenderID(object.getString("SenderID"));
                                messageInfo.setReceiverID(object.getString("ReceiverID"));
                                // If FName or LName is missing, the message is still listed, with
                                // an empty name, and the error is logged.
                                try {
                                    messageInfo.setSenderName(object.getString("FName") + " " + object.getString("LName"));
                                } catch (JSONException e) {
                                    messageInfo.setSenderName("");
                                    Log.e(TAG, "setSenderName: " + e.toString());
                                }
                                messageInfo.setMessage(object.getString("Body"));
                                messageInfo.setMessageTimeSent(object.getString("CreatedDate"));

                                // Both strings come from DefaultPhoto, so the branches below
                                // depend only on whether that one path is valid. A valid path
                                // gives the server base URL plus the path, and anything else gives
                                // the generic user image.
                                String default_photo = object.getString("DefaultPhoto");
                                String facebook = object.getString("DefaultPhoto");

                                if (!Utils.isPathValid(facebook) && Utils.isPathValid(default_photo))
                                    messageInfo.setSenderImage("https://api-host.example/" + default_photo);
                                else if (Utils.isPathValid(facebook) && !Utils.isPathValid(default_photo))
                                    messageInfo.setSenderImage("https://api-host.example/" + default_photo);
                                else if (!Utils.isPathValid(facebook) && !Utils.isPathValid(default_photo))
                                    messageInfo.setSenderImage("https://images-host.example/images/user.png");
                                else if (Utils.isPathValid(facebook) && Utils.isPathValid(default_photo))
                                    messageInfo.setSenderImage("https://api-host.example/" + default_photo);
                                else
                                    messageInfo.setSenderImage("https://images-host.example/images/user.png");


                                // The row appears only after notifyDataSetChanged below, because
                                // the adapter shares this list.
                                messageInfoList.add(messageInfo);
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                        progressWheel.setVisibility(View.GONE);
                        // An inbox that is empty after filtering shows msg_empty_inbox without a
                        // retry button. Otherwise the error panel is hidden.
                        if (mAdapter.getItemCount() == 0) {
                            ShowErrorContent(context.getString(R.string.msg_empty_inbox), false, true);
                        } else {
                            ShowErrorContent(context.getString(R.string.empty), false, false);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressWheel.setVisibility(View.GONE);
                        ShowErrorContent(context.getString(R.string.something_wrong), true, true);
                    }
                } else {
                    // A non-success status is shown like an empty inbox, with no retry button. The
                    // status code and error body are only logged.
                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    Log.e("Error", statusCode + "  " + response.message() + "  " + errorBody.toString());
                    progressWheel.setVisibility(View.GONE);
                    ShowErrorContent(context.getString(R.string.msg_empty_inbox), false, true);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                progressWheel.setVisibility(View.GONE);
                // The error panel appears only when the adapter holds no items. Otherwise the
                // spinner just stops.
                if (mAdapter.getItemCount() == 0)
                    ShowErrorContent(context.getString(R.string.network_error), false, true);

            }
        });
        return messageInfoList;
    }


    /**
     * show_layout toggles the panel and show_btn toggles the retry button. The spinner is hidden
     * in every case, and the message text is set even when the panel is hidden. The Boolean
     * parameters are unboxed, so a null argument throws NullPointerException.
     */
    private static void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {
        if (show_layout)
            error_layout.setVisibility(View.VISIBLE);
        else
            error_layout.setVisibility(View.GONE);

        if (show_btn)
            err_btn.setVisibility(View.VISIBLE);
        else
            err_btn.setVisibility(View.GONE);

        progressWheel.setVisibility(View.GONE);
        err_msg.setText(msg);

    }


    /**
     * The checks run in order: no connection shows network_error with retry, a logged-out user
     * gets the login layout, and only then are messages fetched. This needs context,
     * appPreferences and mInfo to be set already.
     */
    public static void RefreshInbox() {
        if (Utils.isConnected(context)) {
            if (appPreferences.getIsUserLoggedIn()) {
                getAllMessages(mInfo.getUser_id());
            } else {
                SetLoggedOutLayout();
            }
        } else {
            ShowErrorContent(context.getString(R.string.network_error), true, true);
        }
    }

    /**
     * Hides the list and shows the login prompt with no retry button, since retrying cannot help
     * until the user logs in.
     */
    public static void SetLoggedOutLayout() {
        ShowErrorContent(context.getString(R.string.msg_proposals_login), false, true);
        recyclerView.setVisibility(View.GONE);

    }

    /**
     * Hides the panel and shows the list again. It re-reads the user info, which may have changed
     * at login, before reloading. If the static views are not set yet, the NullPointerException is
     * printed and ignored.
     */
    public static void SetLoggedInLayout() {

        try {

            ShowErrorContent(context.getString(R.string.msg_proposals_login), false, false);
            recyclerView.setVisibility(View.VISIBLE);

            mInfo = appPreferences.getUserInfo();
            RefreshInbox();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }

    }

    /**
     * Called with true from onAttach and with false from onDetach.
     */
    public interface OnInboxFragmentListener {
        void OnInboxFragmentListener(boolean attached);
    }

}
