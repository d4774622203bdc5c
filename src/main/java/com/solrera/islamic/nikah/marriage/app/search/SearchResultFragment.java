/*
 * Shows the profiles that match a Search passed in by newInstance, fetching one page of up to ten
 * per request. onCreateView resets the offset, the list and the adapter and requests the first
 * page; the endless scroll listener and the retry button request later pages through the same
 * getDataList. Each accepted page is decorated (full photo addresses, local favourite and proposal
 * flags), appended to the static list, and moves start_index forward by limit. The host activity
 * must implement OnSearchResultListener and is told true on attach and false on detach.
 */
package com.solrera.islamic.nikah.marriage.app.search;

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
import com.solrera.islamic.nikah.marriage.app.models.Search;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.models.User.UserResponse;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.EndlessRecyclerOnScrollListener;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.ItemOffsetDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClientCached;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profiles matching a search, ten at a time as the list scrolls.
 */
public class SearchResultFragment extends Fragment {
    public static final String TAG = SearchResultFragment.class.getSimpleName();
    /**
     * Sent as text and also parsed with Integer.parseInt to advance the offset, so it must stay a
     * plain whole number.
     */
    private static final String limit = "10";
    // Static for setAsFavourite, which the detail page calls.
    private static List<User> userInfoList;
    /**
     * Replaced in every onCreateView together with userInfoList, so setAsFavourite always acts on
     * the list of the view created most recently.
     */
    private static SearchAdapter mAdapter;
    /**
     * Offset of the next page: 0, then 10, then 20. It advances only after a page that is not
     * empty.
     */
    private int start_index = 0;
    private Search search;
    private Context context;
    private UserInfoDBClass userInfoDBClass;
    private TextView err_msg;
    private LinearLayout error_layout;
    private Button err_btn;
    private RelativeLayout load_more_view;
    private ProgressWheel progressWheel;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private OnSearchResultListener mListener;

    public static SearchResultFragment newInstance(Search search) {
        Bundle args = new Bundle();
        // The key "search" must match the one onCreate reads back.
        args.putSerializable("search", search);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host ends in a RuntimeException, so the listener can be assumed set in
        // onDetach.
        if (context instanceof OnSearchResultListener) {
            mListener = (OnSearchResultListener) context;
            mListener.OnSearchResultListener(true);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchResultListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mListener is non-null here because onAttach throws instead of leaving it unset.
        mListener.OnSearchResultListener(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        userInfoDBClass = new UserInfoDBClass(context);
        // Requires creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        search = (Search) getArguments().getSerializable("search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        load_more_view = (RelativeLayout) view.findViewById(R.id.load_more_view);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.item_offset));
        recyclerView.setHasFixedSize(true);

        // The offset and the list are reset whenever the view is rebuilt, for example on return
        // from the back stack, so the results are fetched again from offset 0 instead of being
        // appended after old rows.
        start_index = 0;
        userInfoList = new ArrayList<>();
        mAdapter = new SearchAdapter(getActivity(), userInfoList, R.layout.list_item_users);
        recyclerView.setAdapter(mAdapter);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Shows the footer spinner only. The page index from the listener is not used; the
                // offset comes from start_index.
                load_more_view.setVisibility(View.VISIBLE);
                getDataList();
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        err_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the full-page wheel and requests the same start_index that failed.
                progressWheel.setVisibility(View.VISIBLE);
                getDataList();
            }
        });

        getDataList();
        return view;
    }

    /**
     * Used when offline: hides both spinners and toasts, but leaves the list and the error layout
     * as they were.
     */
    private void showToast() {
        load_more_view.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        Toast.makeText(context, context.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
    }

    private void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {
        error_layout.setVisibility(show_layout ? View.VISIBLE : View.GONE);
        err_btn.setVisibility(show_btn ? View.VISIBLE : View.GONE);
        err_msg.setText(msg);
    }

    /**
     * Loads the next page from start_index; a page that comes back empty ends the paging.
     */
    private void getDataList() {
        // Checks the connection before building any request; offline, nothing is sent and no
        // callback runs.
        if (!Utils.isConnected(context)) {
            showToast();
            return;
        }
        // The new instance is not kept; the call goes through the static RestClientCached.get().
        new RestClientCached("https://app-server.example/index.php/api/", context);
        // start_index + "" turns the offset into text, for example "20" for the third page.
        Call<UserResponse> call = RestClientCached.get().search(limit, start_index + "", search.getName(), search.getCountry(), search.getGender(), search.getReligion(), search.getLanguage(), search.getStatus(), search.getAge_from(), search.getAge_to());
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // The page may have been closed while the call ran.
                if (!isAdded())
                    return;
                progressWheel.setVisibility(View.GONE);
                load_more_view.setVisibility(View.GONE);
                // A non-2xx code, a null body or any other is_success value goes to the else
                // branch, which only logs. The empty-state check below runs in both branches.
                if (response.isSuccessful() && response.body() != null && response.body().getIsSuccess() == 1) {
                    List<User> userList = response.body().getResponse();
                    for (User userInfo : userList) {
                        userInfo.setDefaultPhoto(Utils.setDefaultPhoto(userInfo.getDefaultPhoto(), userInfo.getPhotoUrl()));
                        userInfo.setPhoto1("https://app-server.example/" + userInfo.getPhoto1());
                        userInfo.setPhoto2("https://app-server.example/" + userInfo.getPhoto2());
                        userInfo.setPhoto3("https://app-server.example/" + userInfo.getPhoto3());
                        userInfo.setPhoto4("https://app-server.example/" + userInfo.getPhoto4());
                        userInfo.setPhoto5("https://app-server.example/" + userInfo.getPhoto5());
                        userInfo.setPhoto6("https://app-server.example/" + userInfo.getPhoto6());
                        // The favourite flag is replaced from the local database; the proposal
                        // flag is only raised, never lowered.
                        userInfo.setIsFavourite(userInfoDBClass.isFavourite(userInfo.getUserID()));
                        if (userInfoDBClass.isProposalSent(userInfo.getUserID()))
                            userInfo.setProposalSent(true);
                        userInfoList.add(userInfo);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only a page with items advances the offset and resets the scroll listener. A
                    // page of 10 from offset 0 moves start_index to 10; an empty page leaves both
                    // unchanged, so a later load asks for the same offset again.
                    if (!userList.isEmpty()) {
                        start_index = start_index + Integer.parseInt(limit);
                        endlessRecyclerOnScrollListener.reset(0, true);
                    }
                } else {
                    Log.e(TAG, "search: " + response.code() + " " + response.message());
                }
                // Shows the no-records message without a retry button when the list is still
                // empty, and hides the layout as soon as any row exists.
                ShowErrorContent(context.getString(R.string.no_record_filter), false, mAdapter.getItemCount() == 0);
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable error) {
                if (!isAdded())
                    return;
                Log.e(TAG, "search: " + error);
                progressWheel.setVisibility(View.GONE);
                load_more_view.setVisibility(View.GONE);
                // Offers retry only when nothing is listed; with rows already on screen a failed
                // page just hides the spinners.
                if (mAdapter.getItemCount() == 0)
                    ShowErrorContent(context.getString(R.string.network_error), true, true);
            }
        });
    }

    /**
     * The position indexes userInfoList. An out-of-range position is caught and printed. It needs
     * a view to have been created first, since the list and adapter are only assigned in
     * onCreateView.
     */
    public static void setAsFavourite(int position, Boolean is_favourite) {
        try {
            userInfoList.get(position).setIsFavourite(is_favourite);
            mAdapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public interface OnSearchResultListener {
        /**
         * Receives true from onAttach and false from onDetach.
         */
        void OnSearchResultListener(boolean attached);
    }
}
