/*
 * Shows one conversation with another user: it loads the message history from the server and sends
 * new messages. newInstance packs the partner ID, a draft text and a MessageInfo into the
 * arguments. onCreateView builds the list and adapter, then calls getAllConversations, whose
 * asynchronous callback parses the JSON into items, reverses them and refreshes the list. On Send,
 * setMessage first appends a local item, then SendMsg posts the text; the server's reply is never
 * merged into the list. onCreate must run before onCreateView because it sets context and info,
 * and the host activity must implement OnConversationListener.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.adapters.ConversationAdapter;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.ItemOffsetDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationFragment extends Fragment implements View.OnClickListener {

    private String TAG = ConversationFragment.class.getSimpleName();
    ProgressWheel progressWheel;
    public RecyclerView recyclerView;
    private ConversationAdapter mAdapter;
    EditText chatText;
    private Context context;
    RelativeLayout btnSendMsg;
    LinearLayoutManager linearLayoutManager;
    /**
     * There is one list instance, shared with ConversationAdapter. getAllConversations returns
     * this same reference, so the reassignment in onCreateView keeps the adapter and fragment on
     * one list.
     */
    private List<MessageInfo> messageInfoList;
    /**
     * Holds the item parsed last from the server; setMessage reads its receiver image when
     * building a local item.
     */
    MessageInfo messageInfo;
    String value;
    /**
     * Starts as an empty MessageInfo so the toolbar title has an object to read even when no
     * arguments are set.
     */
    MessageInfo MESSAGE_INFO = new MessageInfo();
    String RECEIVER_ID = "";
    /**
     * Holds the draft passed in the arguments at first, and later the text typed by the user.
     */
    String MESSAGE = "";
    private AppPreferences appPreferences;
    LoginInfo info ,mInfo;
    UserInfoDBClass userInfoDBClass;
    private OnConversationListener mListener;
    /**
     * The host is told true when this fragment attaches and false when it detaches.
     */
    public  interface OnConversationListener{
        void OnConversationListener(boolean visibile);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mListener was set in onAttach, so this always reaches the same host that was notified
        // with true.
        mListener.OnConversationListener(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        super.onAttach(context);

        // A host that does not implement the interface makes the attach fail with a
        // RuntimeException.
        if (context instanceof OnConversationListener) {
            mListener = (OnConversationListener) context;
            mListener.OnConversationListener(true);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both context and info are read in onCreateView and in the network callbacks, so they
        // must be set here before the view is built.
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        // This is the logged-in user; its user_id is compared to SenderID to decide the side of
        // each bubble, and it is sent as the sender ID.
        info = appPreferences.getUserInfo();
        userInfoDBClass = new UserInfoDBClass(context);
    }

    /**
     * The argument keys here must match the keys read in onCreateView, and the MessageInfo travels
     * as a Serializable.
     */
    public static final ConversationFragment newInstance(String sender_ID, String msg, MessageInfo messageInfo) {
        ConversationFragment f = new ConversationFragment();
        Bundle b = new Bundle();
        b.putString("sender_ID", sender_ID);
        b.putString("message", msg);
        b.putSerializable("message_info", messageInfo);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_convsersation, container, false);

        btnSendMsg = (RelativeLayout) view.findViewById(R.id.btnsend);
        chatText = (EditText) view.findViewById(R.id.chatText);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // A default LinearLayoutManager lays items out top to bottom, so the last index is the
        // newest shown message, which scroll() targets.
        linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        ItemOffsetDecoration itemDecorationSC = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecorationSC);

        // The list is created before the adapter so that both hold the same instance.
        messageInfoList = new ArrayList<>();

        mAdapter = new ConversationAdapter(getActivity(), messageInfoList);
        recyclerView.setAdapter(mAdapter);

        Bundle bundle = this.getArguments();
        if (bundle != null) {

            // The history is loaded only when a partner ID is present; without one the list stays
            // empty.
            if (bundle.getString("sender_ID") != null) {
                this.RECEIVER_ID = bundle.getString("sender_ID");
                this.MESSAGE = bundle.getString("message");
                this.MESSAGE_INFO = new MessageInfo();
                this.MESSAGE_INFO = (MessageInfo) bundle.getSerializable("message_info");
                // The partner's ID fills the sender_id parameter and the user's own ID the
                // receiver_id parameter. The call returns at once with the still-empty list, which
                // the callback fills later.
                messageInfoList = getAllConversations(RECEIVER_ID,info.getUser_id());

            }

        }


        /*Setup Toolbar */
       Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(MESSAGE_INFO.getSenderName());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity, which pops the back-stack entry added when the
                // conversation was opened.
                getActivity().onBackPressed();

            }
        });


        btnSendMsg.setOnClickListener(this);

        return view;
    }

    public String getReceiverId() {
        return RECEIVER_ID;
    }

    /**
     * Shows the progress wheel, then queues an asynchronous request; on Android, Retrofit runs
     * these callbacks on the main thread, so they can touch views. A RestClient is constructed
     * with the API base URL and the context before RestClient.get() is called.
     */
    public List<MessageInfo> getAllConversations(final String sender_id, final String receiver_id){

        progressWheel.setVisibility(View.VISIBLE);
        new RestClient("https://backend.example/index.php/api/", context);
        Call<String> call = RestClient.get().get_conversation_res(sender_id,receiver_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {

                if (response.isSuccessful()) {

                    // The body must be a JSON array whose first element holds a "messages" array.
                    final String result = response.body().toString();

                    try {

                        // the server sends bare nulls; replace them with blank strings before parsing
                        if (result.contains("null") || result.contains("null")){
                            // A null is replaced only when a ':', ',' or '[' comes right before
                            // it, with optional whitespace, and a ',', '}' or ']' comes after it.
                            // For example {"LName":null} becomes {"LName":" "}, so getString no
                            // longer sees JSON null.
                            String noNull = result.replaceAll("(?<=[:,\\[])\\s*null(?=\\s*[,}\\]])", "\" \"");
                            JSONArray array = new JSONArray(noNull);
                            // Only the first element of the top-level array is read; any later
                            // elements are ignored.
                            JSONObject result_object = array.getJSONObject(0);
                            JSONArray messages = result_object.getJSONArray("messages");
                            for (int i = 0; i < messages.length(); i++) {

                            JSONObject obj = messages.getJSONObject(i);
                            messageInfo = new MessageInfo();
                            // A message counts as your own when SenderID equals the logged-in
                            // user's ID. Your own messages store the photo as ReceiverImage,
                            // others as SenderImage.
                            if (info.getUser_id().equals(obj.getString("SenderID"))) {
                                messageInfo.setIsSentByMe(true);
                                String default_photo = obj.getString("DefaultPhoto");
                                // Both variables read DefaultPhoto, so the chain reduces to one
                                // test. A valid path is prefixed with the backend base URL; an
                                // invalid path gets the fixed fallback image URL.
                                String facebook = obj.getString("DefaultPhoto");
                                if (!Utils.isPathValid(facebook)&& Utils.isPathValid(default_photo)){
                                    messageInfo.setReceiverImage("https://backend.example/"+ default_photo);
                                }else if (Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)){
                                    messageInfo.setReceiverImage("https://backend.example/"+ default_photo);
                                }else if (!Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)) {
                                    messageInfo.setReceiverImage("https://static.example/images/user.png");
                                }else if (Utils.isPathValid(facebook)&&Utils.isPathValid(default_photo)){
                                    messageInfo.setReceiverImage("https://backend.example/"+ default_photo);
                                }else {
                                    messageInfo.setReceiverImage("https://static.example/images/user.png");
                                }
                            } else {
                                messageInfo.setIsSentByMe(false);
                                String default_photo = obj.getString("DefaultPhoto");
                                String facebook = obj.getString("DefaultPhoto");
                                if (!Utils.isPathValid(facebook)&& Utils.isPathValid(default_photo)){
                                    messageInfo.setSenderImage("https://backend.example/"+ default_photo);
                                }else if (Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)){
                                    messageInfo.setSenderImage("https://backend.example/"+ default_photo);
                                }else if (!Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)) {
                                    messageInfo.setSenderImage("https://static.example/images/user.png");
                                }else if (Utils.isPathValid(facebook)&&Utils.isPathValid(default_photo)){
                                    messageInfo.setSenderImage("https://backend.example/"+ default_photo);
                                }else {
                                    messageInfo.setSenderImage("https://static.example/images/user.png");
                                }
                            }

                        messageInfo.setSenderID(obj.getString("SenderID"));
                        messageInfo.setReceiverID(obj.getString("ReceiverID"));
                        // With nulls blanked, a missing LName turns "Sara" into "Sara" + " " + "
                        // ", which keeps two trailing spaces.
                        messageInfo.setSenderName(obj.getString("FName")+" "+ obj.getString("LName"));
                        // The receiver name is always the logged-in user's name, whichever way the
                        // message went.
                        messageInfo.setReceiverName(info.getName());
                        messageInfo.setMessage(obj.getString("Body"));
                        String date = obj.getString("CreatedDate");
                            // The raw CreatedDate string is stored here; ConversationAdapter
                            // formats it when the row is bound.
                            messageInfo.setMessageTimeSent(date);


                        messageInfoList.add(messageInfo);

                        }

                        progressWheel.setVisibility(View.GONE);
                        // Reversing after the loop flips the server's order, so the first message
                        // in the response ends up at the bottom of the list, where scroll() moves.
                        Collections.reverse(messageInfoList);

                        // The whole list changed, so one notifyDataSetChanged redraws every row.
                        mAdapter.notifyDataSetChanged();
                        scroll();
                        }else {
                        // Responses without "null" are parsed as they are, with the same mapping
                        // as the branch above.
                        JSONArray array = new JSONArray(result);
                        JSONObject result_object = array.getJSONObject(0);
                        JSONArray messages = result_object.getJSONArray("messages");
                        for (int i = 0; i < messages.length(); i++) {

                            JSONObject obj = messages.getJSONObject(i);
                            messageInfo = new MessageInfo();
                            if (info.getUser_id().equals(obj.getString("SenderID"))) {
                                messageInfo.setIsSentByMe(true);
                                String default_photo = obj.getString("DefaultPhoto");
                                String facebook = obj.getString("DefaultPhoto");
                                if (!Utils.isPathValid(facebook)&& Utils.isPathValid(default_photo)){
                                    messageInfo.setReceiverImage("https://backend.example/"+ default_photo);
                                }else if (Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)){
                                    messageInfo.setReceiverImage("https://backend.example/"+ default_photo);
                                }else if (!Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)) {
                                    messageInfo.setReceiverImage("https://static.example/images/user.png");
                                }else if (Utils.isPathValid(facebook)&&Utils.isPathValid(default_photo)){
                                    messageInfo.setReceiverImage("https://backend.example/"+ default_photo);
                                }else {
                                    messageInfo.setReceiverImage("https://static.example/images/user.png");
                                }
                            } else {
                                messageInfo.setIsSentByMe(false);
                                String default_photo = obj.getString("DefaultPhoto");
                                String facebook = obj.getString("DefaultPhoto");
                                if (!Utils.isPathValid(facebook)&& Utils.isPathValid(default_photo)){
                                    messageInfo.setSenderImage("https://backend.example/"+ default_photo);
                                }else if (Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)){
                                    messageInfo.setSenderImage("https://backend.example/"+ default_photo);
                                }else if (!Utils.isPathValid(facebook)&&!Utils.isPathValid(default_photo)) {
                                    messageInfo.setSenderImage("https://static.example/images/user.png");
                                }else if (Utils.isPathValid(facebook)&&Utils.isPathValid(default_photo)){
                                    messageInfo.setSenderImage("https://backend.example/"+ default_photo);
                                }else {
                                    messageInfo.setSenderImage("https://static.example/images/user.png");
                                }
                            }

                            messageInfo.setSenderID(obj.getString("SenderID"));
                            messageInfo.setReceiverID(obj.getString("ReceiverID"));
                            messageInfo.setSenderName(obj.getString("FName")+" "+ obj.getString("LName"));
                            messageInfo.setReceiverName(info.getName());
                            messageInfo.setMessage(obj.getString("Body"));
                            messageInfo.setMessageTimeSent(obj.getString("CreatedDate"));


                            messageInfoList.add(messageInfo);

                        }

                        progressWheel.setVisibility(View.GONE);
                        // The server's order is flipped here too, as in the branch that blanks
                        // nulls.
                        Collections.reverse(messageInfoList);

                        mAdapter.notifyDataSetChanged();
                        scroll();

                    }
                    } catch (JSONException e) {

                        // A parse error hides the wheel and shows a generic toast instead of
                        // letting the exception escape the callback.
                        e.printStackTrace();
                        progressWheel.setVisibility(View.GONE);
                        Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    final int statusCode = response.code();
                    final ResponseBody errorBody = response.errorBody();
                    Log.e("Error", statusCode + "  " + response.message() + "  " + errorBody.toString());
                     progressWheel.setVisibility(View.GONE);
                    // When opened from AllMessageAdapter, MESSAGE is the empty draft, so nothing
                    // is put into the input field.
                    if (Utils.isValidData(MESSAGE)) {
                        chatText.setText(MESSAGE);
                    }
                }
            }

            @Override
            public void onFailure(final Call<String> call, final Throwable error) {

                // A network failure only hides the wheel, and the list stays as it was.
                progressWheel.setVisibility(View.GONE);
            }
        });

       // This returns before the callback runs, so the list is usually still empty at this point.
       return messageInfoList;

    }

    /**
     * Posts one message. A successful response body is read but not used, and on failure only a
     * toast is shown; the local item added by setMessage stays in the list either way.
     */
    private void SendMsg(String msg, String title, String senderID, String receiverID) {


        new RestClient("https://backend.example/index.php/api/", context);
        Call<String> call = RestClient.get().send_msg_interest(title, msg, senderID, receiverID);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {

                if (response.isSuccessful()) {

                    final String result = response.body().toString();

                } else {
                    final int statusCode = response.code();
                    final ResponseBody errorBody = response.errorBody();
                    Log.e("Error", errorBody.toString());
                    Toast.makeText(context, context.getString(R.string.txt_message_sent_fail), Toast.LENGTH_SHORT).show();


                }
            }

            @Override
            public void onFailure(final Call<String> call, final Throwable error) {

                Toast.makeText(context, context.getString(R.string.txt_message_sent_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btnsend:

                // setMessage must run first, because it copies the input text into MESSAGE and
                // clears the field before the send uses MESSAGE.
                setMessage();
                if (Utils.isValidData(MESSAGE)) {
                    MESSAGE_INFO.setMessage(MESSAGE);
                    // The title is a single space; the logged-in user is the sender and the
                    // conversation partner is the receiver.
                    SendMsg(MESSAGE, " ", info.getUser_id(), RECEIVER_ID);
                }
                break;
        }
    }

    /**
     * Builds the local item marked as your own, so ConversationAdapter draws it on the right and
     * labels it with the user's name.
     */
    private void setMessage() {

        MESSAGE = chatText.getText().toString();

        if (Utils.isValidData(MESSAGE)) {

            MessageInfo mInfo = new MessageInfo();
            mInfo.setIsSentByMe(true);
            try{
                mInfo.setMessage(MESSAGE);
            }catch (NullPointerException e){
                Log.e(TAG,"Invalid Message: "+MESSAGE);
            }

            try{
                // This uses the item parsed last from the server. If nothing has been parsed yet,
                // messageInfo is null, the NullPointerException is caught, and the user's profile
                // picture is used instead.
                if (Utils.isPathValid(messageInfo.getReceiverImage())){
                    mInfo.setReceiverImage(messageInfo.getReceiverImage());
                }else {
                    mInfo.setReceiverImage("https://static.example/images/user.png");
                }

            }catch (NullPointerException e){

                mInfo.setReceiverImage(info.getProfile_pic());
            }

            try{
                // If info is null, the name is taken from the item parsed last.
                mInfo.setReceiverName(info.getName());
            }catch (NullPointerException e){

                mInfo.setReceiverName(messageInfo.getReceiverName());
            }
            // The time is formatted with the default locale's date-time style and then goes
            // through Utils.formatTime in the adapter like server times do.
            mInfo.setMessageTimeSent(DateFormat.getDateTimeInstance().format(new Date()));

            Utils.hideKeyboard(getActivity());
            chatText.setText("");
            // The item is appended after hiding the keyboard and clearing the input, then the list
            // is refreshed and scrolled to its new last row.
            messageInfoList.add(mInfo);
            mAdapter.notifyDataSetChanged();
            scroll();
        }else{
            Log.e(TAG,"Invalid Message: "+MESSAGE);
        }
    }

    private void scroll() {
        // This scrolls to the last index, the newest row after the reversal; on an empty list the
        // position passed is -1.
        recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
    }

}
