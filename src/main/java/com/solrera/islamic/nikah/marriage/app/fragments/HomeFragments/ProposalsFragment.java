/*
 * Lists pending requests fetched from the server together with accepted ones stored in the local
 * user database, and shows a message in place of the list when there is nothing to show, no
 * network or no login. Every view, the adapter, both lists, the context, the preferences and the
 * database helper are static fields, assigned in onCreate and onCreateView. The public static
 * methods can therefore be called from other screens, but they act on whichever view was inflated
 * last and need onCreateView to have run first. The first load and the retry button both check
 * connectivity and login, then call getProposals. Its Retrofit callback rebuilds the adapter,
 * merges in GetLocalProposalsList(true, "") and picks the list or message state through
 * ShowErrorContent.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.solrera.islamic.nikah.marriage.app.adapters.ProposalsAdapter;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.ItemOffsetDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClientCached;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProposalsFragment extends Fragment {

    /**
     * Static so that the static helpers below can reach the current screen; each onCreateView
     * overwrites them with the newly inflated views.
     */
    static RecyclerView recyclerView;
    static TextView err_msg;
    static RelativeLayout load_more_view;
    static LinearLayout error_layout;
    static Button err_btn;
    static ProgressWheel progressWheel;
    static User userInfo;
    private static ProposalsAdapter mAdapter;
    private static Context context;
    private static UserInfoDBClass userInfoDBClass;
    /**
     * proposalsList is cleared on every server response and is what GetLocalProposalsList returns.
     * userInfoList backs the adapter and collects the pending requests parsed from each response.
     */
    private static List<User> proposalsList;
    private static List<User> userInfoList;
    private static AppPreferences appPreferences;
    private static final String TAG = ProposalsFragment.class.getSimpleName();

    /**
     * Proposal status codes compared with UserInfoDBClass.getProposalStatus. Only NOT_SET is used
     * in this class, to mark requests that have not been answered yet.
     */
    public static final String ALLOWED = "1";
    public static final String NOT_ALLOWED = "0";
    public static final String NOT_SET = "2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity doubles as the context for string lookups, the database helper and
        // the network client.
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        userInfoDBClass = new UserInfoDBClass(context);

        userInfo = new User();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        load_more_view = (RelativeLayout) view.findViewById(R.id.load_more_view);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());

        // A fresh list on every view creation, so a recreated view starts with an empty adapter.
        userInfoList = new ArrayList<>();
        userInfoList.clear();

        proposalsList = new ArrayList<>();
        proposalsList.clear();

        recyclerView.setLayoutManager(linearLayoutManager);

        ItemOffsetDecoration itemDecorationSC = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecorationSC);


        // The adapter is built over userInfoList, the same list object that getProposals returns
        // and its callback fills.
        mAdapter = new ProposalsAdapter(getActivity(), userInfoList, R.layout.list_item_proposals);

        recyclerView.setAdapter(mAdapter);

        // Initial load: with a network connection a logged-in user triggers the fetch, a
        // logged-out user gets the login message, and without a connection the message is shown
        // with the retry button.
        if (Utils.isConnected(context)) {
            if(appPreferences.getIsUserLoggedIn()){
                LoginInfo info = appPreferences.getUserInfo();
                mAdapter.setData(getProposals(info.getUser_id()));
            }else{
                SetLoggedOutLayout();
            }

        } else {
            ShowErrorContent(context.getString(R.string.network_error), true, true);
        }

        // Retry repeats exactly the same checks as the initial load, so it also covers a user who
        // logged in or reconnected since then.
        err_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(context)) {
                    if(appPreferences.getIsUserLoggedIn()){
                        LoginInfo info = appPreferences.getUserInfo();
                        mAdapter.setData(getProposals(info.getUser_id()));
                    }else{
                        SetLoggedOutLayout();
                    }
                }else {
                    ShowErrorContent(context.getString(R.string.network_error), true, true);
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * show_layout toggles the message area and show_btn toggles the retry button. The progress
     * wheel is always hidden and the text is always set, even when the message area ends up
     * hidden.
     */
    private static void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {

        if (show_layout) {
            error_layout.setVisibility(View.VISIBLE);
        } else {
            error_layout.setVisibility(View.GONE);
        }
        if (show_btn) {
            err_btn.setVisibility(View.VISIBLE);
        } else {
            err_btn.setVisibility(View.GONE);
        }
        progressWheel.setVisibility(View.GONE);
        err_msg.setText(msg);
    }

    /**
     * Appends accepted proposals from the database to the adapter without clearing it first. With
     * load_all true every row is added; otherwise only rows whose SenderID equals with_user_id.
     * For example, rows from senders "5", "7" and "5" with with_user_id "5" add two items. The
     * method then hides the "no proposals" message if the adapter holds anything, and shows it
     * otherwise.
     */
    public static List<User> GetLocalProposalsList(Boolean load_all, String with_user_id) {

        List<User> dbList = userInfoDBClass.getAllAcceptedProposals();

        for (int i = 0; i < dbList.size(); i++) {
            if (load_all) {

                User mInfo = new User();
                mInfo = dbList.get(i);

                mAdapter.addItem(mInfo);

            } else {
                // getSenderID() must be non-null for every stored row, or equals throws.
                if (dbList.get(i).getSenderID().equals(with_user_id)) {
                    User mInfo = new User();
                    mInfo = dbList.get(i);

                    mAdapter.addItem(mInfo);

                }
            }
        }


        progressWheel.setVisibility(View.GONE);
        if (mAdapter.getItemCount() != 0) {
            ShowErrorContent(context.getString(R.string.msg_no_proposals), false, false);
        } else {
            ShowErrorContent(context.getString(R.string.msg_no_proposals), false, true);
        }

        // Returns proposalsList, which this method never fills.
        return proposalsList;
    }


    /**
     * Starts an asynchronous request and returns userInfoList at once, before any response
     * arrives. Callers that pass the result to setData therefore get the list in whatever state it
     * has at that moment; the callback fills it later and refreshes the adapter.
     */
    public static List<User> getProposals(String userID) {

        // A client is constructed for the API base on every call, before RestClientCached.get() is
        // used.
        new RestClientCached("https://backend.example/index.php/api/", context);

        Call<String> call = RestClientCached.get().get_unread_msg(userID);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The adapter is emptied before parsing, so a response that fails to parse leaves
                // an empty list with the message shown.
                mAdapter.clearData();

                proposalsList.clear();
                if (response.isSuccessful()) {

                    String result = response.body().toString();
                    try {
                        // Handle Null values in JSON (the null literals, not the letters inside a text)
                        if (result.contains("null")) {
                            // Only bare null literals after ':', ',' or '[' and before ',', '}' or
                            // ']' are replaced, so {"FName": null} becomes {"FName":" "} and
                            // getString then yields a single space.
                            result = result.replaceAll("(?<=[:,\\[])\\s*null(?=\\s*[,}\\]])", "\" \"");
                        }

                        JSONArray bJSONArray = new JSONArray(result);

                        // The body must be an array whose first object holds a "messages" array.
                        // Anything else throws JSONException and ends in the catch below.
                        JSONArray messages = bJSONArray.getJSONObject(0).getJSONArray("messages");

                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject obj = messages.getJSONObject(i);
                            // Only senders whose stored status is NOT_SET become pending entries;
                            // senders with a stored answer are skipped here, and accepted ones
                            // come from the database instead.
                            if (userInfoDBClass.getProposalStatus(obj.getString("SenderID")).equals(NOT_SET)) {
                                User userInfo = new User();
                                userInfo.setSenderID(obj.getString("SenderID"));
                                userInfo.setUserID(obj.getString("ReceiverID"));
                                userInfo.setFname(obj.getString("FName"));
                                userInfo.setLname(obj.getString("LName"));

                                // Both variables read the same key, so the branches reduce to
                                // this: a valid path is prefixed with the server base, and an
                                // invalid one gets the generic placeholder image.
                                String default_photo = obj.getString("DefaultPhoto");
                                String facebook = obj.getString("DefaultPhoto");


                                if (!Utils.isPathValid(facebook) && Utils.isPathValid(default_photo)) {
                                    userInfo.setDefaultPhoto("https://backend.example/" + default_photo);
                                } else if (Utils.isPathValid(facebook) && !Utils.isPathValid(default_photo)) {
                                    userInfo.setDefaultPhoto("https://backend.example/" + default_photo);
                                } else if (!Utils.isPathValid(facebook) && !Utils.isPathValid(default_photo)) {
                                    userInfo.setDefaultPhoto("https://site.example/images/user.png");
                                } else if (Utils.isPathValid(facebook) && Utils.isPathValid(default_photo)) {
                                    userInfo.setDefaultPhoto("https://backend.example/" + default_photo);
                                } else {
                                    userInfo.setDefaultPhoto("https://site.example/images/user.png");
                                }
                                userInfo.setIsAllow(NOT_SET);
                                userInfoList.add(userInfo);
                            }

                        }
                        // Appends the accepted proposals from the database after the pending ones,
                        // then hands the adapter the list GetLocalProposalsList returns.
                        mAdapter.setData(GetLocalProposalsList(true, ""));
                        mAdapter.notifyDataSetChanged();

                        load_more_view.setVisibility(View.GONE);
                        progressWheel.setVisibility(View.GONE);
                        // The message depends on pending requests only. It is hidden when
                        // userInfoList has entries, even though GetLocalProposalsList already set
                        // it from the adapter count.
                        if (userInfoList.size() == 0) {
                            ShowErrorContent(context.getString(R.string.msg_no_proposals), false, true);
                        } else {
                            ShowErrorContent(context.getString(R.string.msg_no_proposals), false, false);
                        }

                    } catch (JSONException e) {
                        // A parse failure hides the loaders and shows the "no proposals" message
                        // without the retry button.
                        e.printStackTrace();
                        Log.e(TAG, "getDataList: " + e.toString());
                        progressWheel.setVisibility(View.GONE);
                        load_more_view.setVisibility(View.GONE);
                        ShowErrorContent(context.getString(R.string.msg_no_proposals), false, true);
                    }

                } else {

                    // Non-2xx response: the status code and error body are logged, and the same
                    // empty-state message is shown.
                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    progressWheel.setVisibility(View.GONE);
                    Log.e("Error", statusCode + "  " + response.message() + "  " + errorBody.toString());
                    ShowErrorContent(context.getString(R.string.msg_no_proposals), false, true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                progressWheel.setVisibility(View.GONE);
                // On a transport failure the network message appears only when the list is empty,
                // so rows already shown stay visible.
                if (mAdapter.getItemCount() == 0) ShowErrorContent(context.getString(R.string.network_error), false, true);
                load_more_view.setVisibility(View.GONE);
            }
        });


        return userInfoList;
    }

    /**
     * Adds only the accepted proposals sent by user_id to the current adapter contents and
     * redraws.
     */
    public static void RefreshList(String user_id){
        GetLocalProposalsList(false,user_id);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the login prompt and hides the list; SetLoggedInLayout reverses both and reloads.
     */
    public static void SetLoggedOutLayout(){
        ShowErrorContent(context.getString(R.string.msg_proposals_login), false, true);
        recyclerView.setVisibility(View.GONE);
    }

    public static void SetLoggedInLayout(){
        try {
            ShowErrorContent(context.getString(R.string.msg_proposals_login), false, false);
            recyclerView.setVisibility(View.VISIBLE);
            LoginInfo info = appPreferences.getUserInfo();
            mAdapter.setData(getProposals(info.getUser_id()));
        }catch (NullPointerException ex){
            // Any NullPointerException, such as a call made before this fragment's views or
            // preferences exist, is printed and otherwise ignored.
            ex.printStackTrace();
        }

    }

}
