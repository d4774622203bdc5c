/*
 * Shows the user's favourite profiles, read from the local database, as a vertical list in reverse
 * of the order the database returns them. Adapter, list, views, context and database helper live
 * in static fields so the static methods getFavouritesList, RefreshList and RefreshFavourites can
 * be called without an instance. Those methods only work after onCreate and onCreateView have run,
 * because they use the helper, adapter and views set there. When the list comes back empty, an
 * error layout with the no-favourites message is shown instead.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.adapters.ListAdapter;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.ItemOffsetDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavouriteFragment extends Fragment {

    private static final String TAG = FavouriteFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Shared with the static refresh methods and replaced on every onCreateView, so a static call
     * always acts on the most recently built view.
     */
    private static ListAdapter mAdapter;
    private static List<User> userInfoList;
    RelativeLayout load_more_view;
    String offset = "10";
    int start_Index = 0;
    static ProgressWheel progressWheel;
    private static Context context;

    private static UserInfoDBClass mUserInfo;
    // Error Content
    static TextView err_msg;
    static Button err_btn;
    static LinearLayout error_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and database helper are set here and reused by the static methods, so those
        // must not run before onCreate.
        context = getActivity();
        mUserInfo = new UserInfoDBClass(context);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        load_more_view = (RelativeLayout) view.findViewById(R.id.load_more_view);
        load_more_view.setVisibility(View.GONE);

        // Error Content
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);



        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        ItemOffsetDecoration itemDecorationSC = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecorationSC);

        // A new list and adapter are built for each view, and getFavouritesList runs right after
        // because it needs the adapter and progress wheel assigned just above.
        userInfoList = new ArrayList<>();
        mAdapter = new ListAdapter(getActivity(), userInfoList, R.layout.list_item_users, ListAdapter.ADAPTER_TYPE.FAVOURITE);
        recyclerView.setAdapter(mAdapter);


        getFavouritesList();

        return view;
    }



    /**
     * Layout and retry button are toggled independently, and the message text is set even when the
     * layout ends up hidden.
     */
    public static void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout){

        // For showing error view
        if(show_layout){
            error_layout.setVisibility(View.VISIBLE);
        }
        else{
            error_layout.setVisibility(View.GONE);
        }

        // For showing try button
        if(show_btn){
            err_btn.setVisibility(View.VISIBLE);
        }
        else{
            err_btn.setVisibility(View.GONE);
        }
        err_msg.setText(msg);
    }

    /*******************************
     * Get favourites from DB
     *******************************/
    public static void getFavouritesList() {
        // The old list is emptied before the reference is replaced with the database result, which
        // is then handed to the adapter.
        userInfoList.clear();
        mAdapter.clearData();

        userInfoList = mUserInfo.getFavourites();
        // Reversed in place, so if the database returns A, B, C the list shows C, B, A.
        Collections.reverse(userInfoList);

        mAdapter.setData(userInfoList);
        progressWheel.setVisibility(View.GONE);
        // An empty result shows the error layout without a retry button, and a non-empty one hides
        // it.
        if(mAdapter.getItemCount() == 0) {
            ShowErrorContent(context.getString(R.string.msg_no_favourites), false, true);
        } else{
            ShowErrorContent(context.getString(R.string.msg_no_favourites), false, false);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the bound rows from the adapter's current data each time the fragment comes
        // back.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same reload as getFavouritesList but leaves the progress wheel alone and passes the
     * emptiness test straight in as the layout flag.
     */
    public static void RefreshList() {
        userInfoList.clear();
        mAdapter.clearData();

        userInfoList = mUserInfo.getFavourites();
        Collections.reverse(userInfoList);

        mAdapter.setData(userInfoList);
        ShowErrorContent(context.getString(R.string.msg_no_favourites), false, mAdapter.getItemCount() == 0);
    }

    // Reloads the favourites list from DB
    public static void RefreshFavourites() {
        // getFavouritesList clears the list again itself, so this wrapper only adds the extra
        // clear.
        userInfoList.clear();
        getFavouritesList();
    }
}
