/*
 * Lists nearby users who match the stored preferences (country, gender, status and age range) in
 * pages of ten, loading more as the user scrolls. Nearly all state is static, so the network
 * callbacks and the static RefreshHome and setAsFavourite methods can reach the list, adapter and
 * views; each onCreateView replaces them with the newest view's objects. getDataList sends one
 * request and returns the shared list at once. Its callback later appends the page, marks
 * favourites and sent proposals from the local database, advances start_Index and updates the
 * loading and error views.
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
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.adapters.ListAdapter;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.models.User.UserResponse;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.EndlessRecyclerOnScrollListener;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.ItemOffsetDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClientCached;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RetrofitError;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverFragment extends Fragment {
    public final static String TAG = DiscoverFragment.class.getSimpleName();
    private static Context context;
    public static RecyclerView recyclerView;
    private static ListAdapter mAdapter;
    private static List<User> userInfoList;
    User userInfo;
    /**
     * offset is the page size sent to the server and start_Index is where the next page begins;
     * start_Index grows by 10 after each successful page, e.g. 0, 10, 20.
     */
    static String offset = "10";
    static int start_Index = 0;
    public static Utils utils;
    static TextView err_msg;
    static LinearLayout error_layout;
    static Button err_btn;
    LinearLayoutManager linearLayoutManager;
    static RelativeLayout load_more_view;
    static ProgressWheel progressWheel;
    static EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private static AppPreferences appPreferences;
    static UserInfoDBClass userInfoDBClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        userInfoDBClass = new UserInfoDBClass(context);
        // Keeps this fragment object across configuration changes; onCreateView still rebuilds the
        // list and the adapter every time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        load_more_view = (RelativeLayout) view.findViewById(R.id.load_more_view);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);
        linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());

        // A new list each time the view is created, so earlier results are dropped and loading
        // starts again from index 0 below.
        userInfoList = new ArrayList<>();
        userInfoList.clear();
        recyclerView.setLayoutManager(linearLayoutManager);

        ItemOffsetDecoration itemDecorationSC = new ItemOffsetDecoration(context, R.dimen.item_offset);
                recyclerView.addItemDecoration(itemDecorationSC);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        start_Index = 0;
        // getDataList returns userInfoList itself, so this assignment keeps the same list. The
        // request is enqueued before mAdapter is created below, and the callback runs later and
        // adds rows to this list.
        userInfoList=getDataList(start_Index+"",offset);
        // The request is sent even when offline; the toast only tells the user and hides the
        // load-more row.
        if (!Utils.isConnected(context))
            showToast();

        err_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoList = getDataList(start_Index + "", offset);
                if (!Utils.isConnected(context))
                    showToast();
            }
        });
        mAdapter = new ListAdapter(getActivity(), userInfoList, R.layout.list_item_users);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // When scrolling nears the end of the list, this shows the load-more row and fetches the
        // next page from start_Index.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                load_more_view.setVisibility(View.VISIBLE);
                getDataList(start_Index + "", offset);
                if (!Utils.isConnected(context))
                    showToast();
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        return view;
    }

    private static void showToast() {
        load_more_view.setVisibility(View.GONE);
        Toast.makeText(context, context.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the visibility of the error layout and of its retry button separately; the message text
     * is updated even when the layout is hidden.
     */
    private static void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {
        if (show_layout) error_layout.setVisibility(View.VISIBLE);
        else error_layout.setVisibility(View.GONE);
        if (show_btn) err_btn.setVisibility(View.VISIBLE);
        else err_btn.setVisibility(View.GONE);

        err_msg.setText(msg);
    }

    private static List<User> getDataList(String startIndex, String offset) {
        RestClientCached restClient = new RestClientCached("https://app-server.example/index.php/api/", context);
        Call<UserResponse> call = RestClientCached.get().getNearByUsers(offset, startIndex, appPreferences.getPreferredCountry(), appPreferences.getUserPreferredGender(), appPreferences.getUserPreferredStatus(), appPreferences.getAgeMin(), appPreferences.getAgeMax());
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        String res = response.body().toString();
                        int is_success = response.body().getIsSuccess();
                        // Any is_success other than 1 is treated as no records: the spinners hide,
                        // and the no-record message shows only if the list is still empty.
                        if (is_success == 1) {
                            List<User> userList = response.body().getResponse();
                            for (int i = 0; i < userList.size(); i++) {
                                User userInfo = userList.get(i);
                                // Utils.setDefaultPhoto picks the default photo from two fields,
                                // and the six relative photo paths become absolute URLs by
                                // prefixing the server root.
                                userInfo.setDefaultPhoto(Utils.setDefaultPhoto(userInfo.getDefaultPhoto(), userInfo.getPhotoUrl()));
                                userInfo.setPhoto1("https://app-server.example/" + userInfo.getPhoto1());
                                userInfo.setPhoto2("https://app-server.example/" + userInfo.getPhoto2());
                                userInfo.setPhoto3("https://app-server.example/" + userInfo.getPhoto3());
                                userInfo.setPhoto4("https://app-server.example/" + userInfo.getPhoto4());
                                userInfo.setPhoto5("https://app-server.example/" + userInfo.getPhoto5());
                                userInfo.setPhoto6("https://app-server.example/" + userInfo.getPhoto6());

                                // Both flags come from the local UserInfoDBClass, not from the
                                // server. The favourite flag is set in both cases, but
                                // proposalSent is only ever set to true here.
                                if (userInfoDBClass.isFavourite(userInfo.getUserID()))
                                    userInfo.setIsFavourite(true);
                                else
                                    userInfo.setIsFavourite(false);

                                if (userInfoDBClass.isProposalSent(userInfo.getUserID()))
                                    userInfo.setProposalSent(true);


                                userInfoList.add(userInfo);
                            }
                            // Resets the scroll listener so reaching the end of the list can start
                            // another load.
                            endlessRecyclerOnScrollListener.reset(0, true);
                            recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
                            progressWheel.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            // The next page starts 10 further on whatever the number of users
                            // returned; e.g. a page of 4 still moves start_Index from 10 to 20.
                            start_Index = start_Index + 10;
                            load_more_view.setVisibility(View.GONE);
                            // The no-record message shows only when nothing has loaded at all;
                            // otherwise the error layout is hidden.
                            if (mAdapter.getItemCount() == 0)
                                ShowErrorContent(context.getString(R.string.no_record_filter), false, true);
                            else
                                ShowErrorContent(context.getString(R.string.no_record_filter), false, false);
                        } else {
                            progressWheel.setVisibility(View.GONE);
                            load_more_view.setVisibility(View.GONE);
                            if (mAdapter.getItemCount() == 0)
                                ShowErrorContent(context.getString(R.string.no_record_filter), false, true);
                        }
                    } else {
                        // A reply that is not successful is logged with its code and message, and
                        // the list is left as it is.
                        int statusCode = response.code();
                        String errorBody = response.message();
                        Log.e("errorBody: ", errorBody + " Code: " + statusCode);
                        progressWheel.setVisibility(View.GONE);
                        if (mAdapter.getItemCount() == 0)
                            ShowErrorContent(context.getString(R.string.no_record_filter), false, true);
                        load_more_view.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    ShowErrorContent(context.getString(R.string.network_error), true, true);

                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable error) {
                progressWheel.setVisibility(View.GONE);
                load_more_view.setVisibility(View.GONE);
                // RetrofitError classifies the failure from its message. Only a NOT_FOUND cause
                // gets the retry button. When offline, nothing happens here beyond hiding the
                // spinners.
                RetrofitError retrofitError = new RetrofitError(error.getMessage());

                if (Utils.isConnected(context)) {
                    if (retrofitError.getCause() == RetrofitError.NOT_FOUND)
                        ShowErrorContent(context.getString(R.string.network_error), true, true);
                    else if (mAdapter.getItemCount() == 0) {
                        ShowErrorContent(context.getString(R.string.no_record_filter), false, true);
                    }
                }

            }
        });
        // Returned at once, before any response arrives; the shared list is filled later by the
        // callback.
        return userInfoList;
    }

    @Override
    public void onResume() {
        // Resetting on every resume lets scrolling start a load again after the user comes back to
        // this screen.
        endlessRecyclerOnScrollListener.reset(0, true);
        super.onResume();
    }


    /**
     * Static entry point to reload from the start: it shows the spinner, trims the cache, resets
     * start_Index to 0 and the page size to 10, empties the list and adapter, and fetches the
     * first page. It uses the static views and adapter, so onCreateView must have run first.
     */
    public static void RefreshHome() {

        Log.i(TAG, "Refresh Home..");
        progressWheel.setVisibility(View.VISIBLE);
        endlessRecyclerOnScrollListener.reset(0, true);
        Utils.trimCache(context);
        start_Index = 0;
        offset = 10 + "";
        userInfoList.clear();
        mAdapter.clearData();
        mAdapter.notifyDataSetChanged();
        getDataList(start_Index + "", offset);


    }


    /**
     * Updates the favourite flag of the user at position and redraws that row; a position outside
     * the list is logged and ignored.
     */
    public static void setAsFavourite(int position, Boolean is_favourite) {
        try {
            userInfoList.get(position).setIsFavourite(is_favourite);
            mAdapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
