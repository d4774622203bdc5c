/*
 * Shows a paged grid of users near the device's location. onCreateView sizes the grid from the
 * screen width and calls get_user_location. That asks a location service for country and city,
 * stores the city in AppPreferences and then fetches the first page through getDataList. Later
 * pages are requested by the endless scroll listener. Each page request sends the page size, start
 * index, country and the preferred gender, status and age range from AppPreferences. Returned
 * users get full photo addresses and favourite and proposal flags from the local database before
 * being appended to the shared list. State is held in static fields so other classes can call
 * RefreshList and setAsFavourite, which need onCreateView to have run.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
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
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.models.User.UserResponse;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.EndlessRecyclerOnScrollListener;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.GridAutofitLayoutManager;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.RecyclerItemClickListener;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClientCached;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RetrofitError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * USERS NEAR YOUR LOCATION FRAGMENT
 */
public class NearByFragment extends Fragment {

    private static Context context;
    static RecyclerView recyclerView;
    static RelativeLayout load_more_view;
    private static AppPreferences appPreferences;

    static ProgressWheel progressWheel;
    private static ListAdapter mAdapter;
    static List<User> userInfoList;
    public static final String TAG = NearByFragment.class.getSimpleName();
    /**
     * Page size sent as the first argument of getNearByUsers, and start_Index is where the next
     * page begins.
     */
    static String offset = "10";
    static int start_Index = 0;
    /**
     * Empty until the location response fills it; also appended to the "no record" message.
     */
    static String country = "";
    User userInfo;
    static EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    static UserInfoDBClass userInfoDBClass;


    // Error Content
    static TextView err_msg;
    static Button err_btn;
    static LinearLayout error_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        userInfoDBClass = new UserInfoDBClass(context);

        // The retained instance keeps its fields across a configuration change, so onCreate does
        // not run again for it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        context = getActivity(); // a retained fragment skips onCreate when its activity is made again
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        load_more_view = (RelativeLayout) view.findViewById(R.id.load_more_view);

        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        // Error Content
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);

        // getDataList appends into this same list, which the adapter below is built on, so new
        // rows appear once the adapter is notified.
        userInfoList = new ArrayList<>();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The column width is picked from the screen width in pixels: 450 gives 200, 720 gives
        // 300, 1080 gives 400 and 1440 gives 500. The ranges cover every width, so one branch
        // always replaces this starting value.
        GridAutofitLayoutManager gridLayoutManager = new GridAutofitLayoutManager(context, 200);

        if (width < 500) {
            // small screens
            gridLayoutManager = new GridAutofitLayoutManager(context, 200);
        } else if (width >= 500 && width < 800) {
            // medium screens
            gridLayoutManager = new GridAutofitLayoutManager(context, 300);
        } else if (width >= 800 && width < 1300) {
            // large screen
            gridLayoutManager = new GridAutofitLayoutManager(context, 400);
        } else if (width >= 1300) {
            // extra large screen
            gridLayoutManager = new GridAutofitLayoutManager(context, 500);
        }
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // start_Index is static and outlives the view, so it is reset before the first load of a
        // new view.
        start_Index = 0;
        // Starts the location-then-list chain; its callbacks run later, and by then mAdapter below
        // has been assigned.
        get_user_location();

        // Retry reruns the whole location lookup, and with it the page at the current start_Index.
        // When offline the request is still sent and the toast is only an extra hint.
        err_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        get_user_location();

                        if(!Utils.isConnected(context)){
                            showToast();
                        }
                    }
                }
        );



        mAdapter = new ListAdapter(getActivity(), userInfoList, R.layout.list_item_user_grid, ListAdapter.ADAPTER_TYPE.NEAR_BY);
        recyclerView.setAdapter(mAdapter);

        // add item click listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try{

                    userInfo = userInfoList.get(position);
                    Boolean isProposal = false;
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Passes the tapped user, its list position and the NEAR_BY adapter type along
                    // with two false flags.
                    ft.replace(R.id.main_content, DetailPageFragment.newInstance(userInfo, false, isProposal, position, ListAdapter.ADAPTER_TYPE.NEAR_BY));
                    ft.addToBackStack(null);
                    ft.commit();


                } catch(IndexOutOfBoundsException e){
                    Log.e(TAG, e.toString());
                }




            }
        }));



        // add data on pagination
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                load_more_view.setVisibility(View.VISIBLE);

                getDataList("" + start_Index, offset);

                if(!Utils.isConnected(context)){
                    showToast();
                }

            }

        };


        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener); // set pagination listener


        return view;
    }

    /**********************
     * Show error messages
     *********************/
    private static void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {
        // For showing error view
        if (show_layout) {
            error_layout.setVisibility(View.VISIBLE);
        } else {
            error_layout.setVisibility(View.GONE);
        }

        // For showing try button
        if (show_btn) {
            err_btn.setVisibility(View.VISIBLE);
        } else {
            err_btn.setVisibility(View.GONE);
        }
        err_msg.setText(msg);
    }

    /**************************
     * Get user list
     **************************/
    private static List<User> getDataList(String startIndex, String offset) {

        new RestClientCached("https://app.example/index.php/api/", context);
        retrofit2.Call<UserResponse> call = RestClientCached.get().getNearByUsers(offset, startIndex, country, appPreferences.getUserPreferredGender(),
                                                        appPreferences.getUserPreferredStatus(), appPreferences.getAgeMin(), appPreferences.getAgeMax());
        call.enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    // A successful HTTP reply can still carry is_success other than 1, which goes
                    // to the else branch below.
                    if (response.body().getIsSuccess() == 1) { // When success is 1
                        List<User> userList = response.body().getResponse();

                        for(int i = 0; i< userList.size(); i++) {

                            User userInfo = userList.get(i);
                            // The photo fields are prefixed with the site root, so a stored
                            // "uploads/a.jpg" becomes the root followed by "uploads/a.jpg".
                            userInfo.setDefaultPhoto(Utils.setDefaultPhoto(userInfo.getDefaultPhoto(), userInfo.getPhotoUrl()));
                            userInfo.setPhoto1("https://app.example/" + userInfo.getPhoto1());
                            userInfo.setPhoto2("https://app.example/" + userInfo.getPhoto2());
                            userInfo.setPhoto3("https://app.example/" + userInfo.getPhoto3());
                            userInfo.setPhoto4("https://app.example/" + userInfo.getPhoto4());
                            userInfo.setPhoto5("https://app.example/" + userInfo.getPhoto5());
                            userInfo.setPhoto6("https://app.example/" + userInfo.getPhoto6());

                            // The favourite flag is always set from the local database. The
                            // proposal flag is only ever set to true, otherwise keeping what the
                            // response gave.
                            if (userInfoDBClass.isFavourite(userInfo.getUserID())) {
                                userInfo.setIsFavourite(true);
                            }
                            else
                                userInfo.setIsFavourite(false);

                            if (userInfoDBClass.isProposalSent(userInfo.getUserID())) {
                                userInfo.setProposalSent(true);
                            }

                            userInfoList.add(userInfo);
                        }

                        endlessRecyclerOnScrollListener.reset(0, true); // reset listener when final loading
                        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener); // set pagination listener

                        progressWheel.setVisibility(View.GONE); // HIDE PROGRESS
                        mAdapter.notifyDataSetChanged();
                        // Advances by the fixed page size whatever the row count, so after two
                        // successful pages start_Index is 20.
                        start_Index = start_Index + 10;
                        load_more_view.setVisibility(View.GONE);

                        // With no rows at all, the message names the detected country; otherwise
                        // the error layout is hidden.
                        if(mAdapter.getItemCount() == 0) {
                            ShowErrorContent(context.getString(R.string.no_record_nearby) + " " + country, false, true);
                        }
                        else{
                            ShowErrorContent(context.getString(R.string.no_record_filter), false, false);
                        }
                    } else {
                        // On is_success other than 1, loading indicators stop, and the error shows
                        // only when nothing is loaded, so earlier pages stay visible.
                        progressWheel.setVisibility(View.GONE); // HIDE PROGRESS
                        load_more_view.setVisibility(View.GONE);
                        if(mAdapter.getItemCount() == 0)
                            ShowErrorContent(context.getString(R.string.no_record_nearby) + " " + country, false, true);
                    }

                } else {
                    // On an HTTP error, the code and message are only logged, and the error layout
                    // appears only while the list is empty.
                    int statusCode = response.code();

                    String errorBody = response.message();
                    Log.e("Error", errorBody + " Code: " + statusCode);
                    progressWheel.setVisibility(View.GONE); // HIDE PROGRESS
                    if(mAdapter.getItemCount() == 0)
                        ShowErrorContent(context.getString(R.string.no_record_nearby) + " "+ country, false, true);

                    // HIDE PROGRESS FOOTER
                    load_more_view.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(retrofit2.Call<UserResponse> call, Throwable t) {
                progressWheel.setVisibility(View.GONE);
                load_more_view.setVisibility(View.GONE);

                // Nothing is shown when offline, since the caller toasts in that case. A NOT_FOUND
                // cause shows the network error with a retry button, and other causes show the
                // no-record message only on an empty list.
                RetrofitError error = new RetrofitError(t.getMessage());
                // only report errors while network connectivity exists
                if(Utils.isConnected(context)){
                    if(error.getCause() == RetrofitError.NOT_FOUND){
                        ShowErrorContent(context.getString(R.string.network_error), true, true);
                    }
                    else{
                        if(mAdapter.getItemCount() == 0) {
                            ShowErrorContent(context.getString(R.string.no_record_filter), false, true);
                        }
                    }
                }
            }
        });



        return userInfoList;
    }

    /******************************
     * Show common error and toast
     ******************************/
    private static void showToast() {
        // Also hides the footer spinner so an offline load-more does not leave it spinning.
        load_more_view.setVisibility(View.GONE);

        Toast.makeText(context, context.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
    }

    /**************************
     * Get user Location
     *************************/
    private void get_user_location() {
        // Expects a JSON string with is_success and a response object holding country and city. A
        // null body, invalid JSON or a missing key all end in the no_location message. Only
        // success leads on to the first page request.
        new RestClientCached("https://geo.example/webservices/index.php/api/v1.0/", context);
        retrofit2.Call<String> call = RestClientCached.get().get_user_location();
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().toString();

                        JSONObject obj = null;

                        try {
                            obj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            int is_success = obj.getInt("is_success");
                            if (is_success == 1) { // When success is 1
                                if (obj != null) {
                                    country = obj.getJSONObject("response").getString("country");
                                    appPreferences.setCity(obj.getJSONObject("response").getString("city"));
                                    getDataList("" + start_Index, offset); // call function after getting user location
                                }
                            } else {
                                ShowErrorContent(context.getString(R.string.no_location), false, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorContent(context.getString(R.string.no_location), false, true);
                        }

                    } else {
                        Log.e("Error", response.errorBody().toString());
                        ShowErrorContent(context.getString(R.string.no_location), false, true);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    ShowErrorContent(context.getString(R.string.no_location), false, true);
                }

            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // Offers the retry button only when no users are shown, since retry reloads the
                // location first.
                progressWheel.setVisibility(View.GONE);

                if (mAdapter.getItemCount() == 0) {
                    ShowErrorContent(context.getString(R.string.network_error), true, true);
                }
                load_more_view.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onResume() {
        // Resets the scroll listener's paging state each time the fragment returns to the
        // foreground.
        endlessRecyclerOnScrollListener.reset(0, true);

        super.onResume();
    }

    /********************************
     * Refresh list
     *********************************/
    public static void RefreshList() {

        // Reloads from the first page with the country already known, without asking for the
        // location again. The list is cleared and the adapter notified first so old rows vanish
        // before the new page arrives.
        Log.i(TAG, "Refresh Home..");
        progressWheel.setVisibility(View.VISIBLE);
        endlessRecyclerOnScrollListener.reset(0, true);
        start_Index = 0;
        offset = "10";

        userInfoList.clear();
        mAdapter.clearData();
        mAdapter.notifyDataSetChanged();
        getDataList("" + start_Index, offset);
    }

    /**
     * Updates one row's favourite flag and redraws only that row; a position outside the list
     * prints a trace and changes nothing.
     */
    public static void setAsFavourite(int position, Boolean is_favourite){

        try{
            userInfoList.get(position).setIsFavourite(is_favourite);
            mAdapter.notifyItemChanged(position);
        }
        catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

    }


}
