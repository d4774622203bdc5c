/*
 * Lists the proposals the user has sent, read from the local database through UserInfoDBClass
 * rather than from the network. onCreateView copies each stored record so that the recipient fills
 * the sender fields the shared AllMessageAdapter displays. It then reverses the order and shows
 * the list, a "none sent" message or a login prompt. Tapping a row builds a User from that row and
 * replaces main_content with DetailPageFragment on the back stack. Unlike the inbox, all state
 * here belongs to the instance.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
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
import com.solrera.islamic.nikah.marriage.app.adapters.ListAdapter;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.adapters.AllMessageAdapter;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.ItemOffsetDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.RecyclerItemClickListener;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SentProposalsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = SentProposalsFragment.class.getSimpleName();


    private AllMessageAdapter mAdapter;
    private List<MessageInfo> sentMessagesList;
    private AppPreferences appPreferences;

    Button err_btn;
    TextView err_msg;
    ProgressWheel progressWheel;
    RecyclerView recyclerView;
    LinearLayout error_layout;
    RelativeLayout load_more_view;
    Toolbar toolbar;
    MessageInfo messageInfo;
    LoginInfo mInfo;

    private UserInfoDBClass userInfoDBClass;
    private Context context;
    private OnSentProposalListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also cast to FragmentActivity in the row click handler to reach the fragment manager.
        context = getActivity();
        this.appPreferences = MainApplication.getAppPreferences();
        userInfoDBClass = new UserInfoDBClass(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the screen is gone. mListener was set in onAttach.
        mListener.OnSentProposalListener(false);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        super.onAttach(context);
        // A host that does not implement OnSentProposalListener makes attach throw. One that does
        // is told right away that the screen is attached.
        if (context instanceof OnSentProposalListener) {
            mListener = (OnSentProposalListener) context;
            mListener.OnSentProposalListener(true);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSentProposalListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sent_proposals, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        load_more_view = (RelativeLayout) view.findViewById(R.id.load_more_view);
        load_more_view.setVisibility(View.GONE);
        // The data comes synchronously from the database, so no spinner is needed.
        progressWheel.setVisibility(View.GONE);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());

        sentMessagesList = new ArrayList<MessageInfo>();
        sentMessagesList.clear();

        recyclerView.setLayoutManager(linearLayoutManager);
        ItemOffsetDecoration itemDecorationSC = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecorationSC);

        mInfo = appPreferences.getUserInfo();

        if (appPreferences.getIsUserLoggedIn()) {

            // The recipient's ID, name and image go into the sender fields because the adapter
            // renders sender fields. The click handler later reads getSenderID as the recipient's
            // ID.
            List<MessageInfo> sentMessages = userInfoDBClass.getAllSentProposals();
            for (int i = 0; i < sentMessages.size(); i++) {
                MessageInfo userInfo = sentMessages.get(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setSenderID(userInfo.getReceiverID());
                messageInfo.setSenderName(userInfo.getReceiverName());
                messageInfo.setSenderImage(userInfo.getReceiverImage());
                messageInfo.setMessageTimeSent(userInfo.getMessageTimeSent());
                messageInfo.setMessage(userInfo.getMessage());
                sentMessagesList.add(messageInfo);
            }
            // Shows the rows in the reverse of the database order: records A, B, C are displayed
            // as C, B, A.
            Collections.reverse(sentMessagesList);

        } else {
            ShowErrorContent(context.getString(R.string.msg_login_inbox), false, true);
        }

        // Retry handler; when logged out, it shows the login prompt again.
        err_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (appPreferences.getIsUserLoggedIn()) {

                    sentMessagesList = userInfoDBClass.getAllSentProposals();
                } else {
                    ShowErrorContent(context.getString(R.string.msg_login_inbox), false, true);
                }

            }
        });


        // Built after the list is filled, so it starts with the converted entries.
        mAdapter = new AllMessageAdapter(getActivity(),
                sentMessagesList, R.layout.list_item_allmessages, true);
        recyclerView.setAdapter(mAdapter);

        // Logged out, the login message shown above stays.
        if (appPreferences.getIsUserLoggedIn() && mAdapter.getItemCount() == 0) {
            // A logged-in user with no stored proposals sees no_proposal_sent without a retry
            // button. With entries, the panel is hidden.
            ShowErrorContent(context.getString(R.string.no_proposal_sent), false, true);
        } else if (appPreferences.getIsUserLoggedIn()) {
            ShowErrorContent(context.getString(R.string.no_proposal_sent), false, false);
        }


        // Makes this toolbar the activity's action bar, which requires an AppCompatActivity host.
        // The up arrow calls onBackPressed, which pops back to the previous screen.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.fragment_sent_proposals));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // position indexes sentMessagesList. The User built from it carries only the ID, the
        // display name in the first-name field and the photo.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        try {
                            messageInfo = sentMessagesList.get(position);

                            User userInfo = new User();
                            userInfo.setUserID(messageInfo.getSenderID());
                            userInfo.setFname(messageInfo.getSenderName());
                            userInfo.setDefaultPhoto(messageInfo.getSenderImage());


                            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            // Replaces main_content with the detail page and adds it to the back
                            // stack, so back returns to this list. The row position and PROPOSAL
                            // type are passed through.
                            ft.replace(R.id.main_content,
                                    DetailPageFragment.newInstance(userInfo, true, false, position, ListAdapter.ADAPTER_TYPE.PROPOSAL))
                                    .addToBackStack(DetailPageFragment.class.getSimpleName());
                            ft.commit();

                        } catch (ArrayIndexOutOfBoundsException e){
                            Log.e(TAG, e.toString() );
                        }
                    }


                }));

        return view;
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }



    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Same toggling as in the inbox, but the spinner is left as it is.
     */
    private void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {
        if (show_layout)
            error_layout.setVisibility(View.VISIBLE);
        else
            error_layout.setVisibility(View.GONE);

        if (show_btn)
            err_btn.setVisibility(View.VISIBLE);
        else
            err_btn.setVisibility(View.GONE);

        err_msg.setText(msg);

    }

    /**
     * Called with true from onAttach and with false from onDetach.
     */
    public interface OnSentProposalListener {
        void OnSentProposalListener(boolean attached);
    }


}
