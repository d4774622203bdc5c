/*
 * Wraps server calls that set profile visibility, send an interest message, report a subscription
 * purchase, block a user and delete a conversation. Each method enqueues a Retrofit call obtained
 * from RestClient.get(). When the call completes, its callback shows a toast and updates app state
 * such as preferences, the local sent-proposal store or the inbox. The logged-in user's ID comes
 * from login info cached at construction. blockUser chains into deleteConversation after a
 * confirmed block, and the shared is_successful field carries an outcome between calls on the same
 * instance.
 */
package com.solrera.islamic.nikah.marriage.app.webservices;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.models.Subscription.Subscription;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.models.User.UserResponse;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Webservices {
    /**
     * This field is static, so each new instance reassigns it for all instances, and the callbacks
     * read it only when a response arrives.
     */
    private static AppPreferences appPreferences;
    Context context;
    private String TAG = Webservices.class.getSimpleName();
    UserInfoDBClass userInfoDBClass;


    /**
     * These are the values passed as publish_status, and send_profile_status treats only
     * PUBLISH_PROFILE as visible.
     */
    public static final String PUBLISH_PROFILE = "1";
    public static final String UN_PUBLISH_PROFILE = "2";

    /**
     * Written only by the blockUser and deleteConversation callbacks, after their responses
     * arrive, and returned by those methods and by send_profile_status.
     */
    Boolean is_successful = false;

    /**
     * Read once at construction, it supplies the acting user's ID for every call here except
     * send_profile_status, which takes the ID as an argument.
     */
    LoginInfo userInfo;

    public Webservices(Context context) {
        this.context = context;
        appPreferences = MainApplication.getAppPreferences();
        userInfoDBClass = new UserInfoDBClass(context);
        userInfo = appPreferences.getUserInfo();
    }

    /**
     * enqueue returns before the request completes, and this callback never assigns is_successful.
     * The returned value is therefore whatever the field already held: false on a fresh instance,
     * or the last block or delete outcome recorded on this one.
     */
    public Boolean send_profile_status( String user_id, final String publish_status) {
        RestClient rest = new RestClient("https://nikah.example/index.php/api/", context);
        Call<String> call = RestClient.get().set_profile_status(user_id, publish_status);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    String message = response.body().toString();

                    // Any value other than PUBLISH_PROFILE, not only UN_PUBLISH_PROFILE, stores
                    // the profile as hidden.
                    if(publish_status.equals(PUBLISH_PROFILE)){
                        appPreferences.setIsProfileVisible(true);
                    }else {
                        appPreferences.setIsProfileVisible(false);
                    }

                    // A failure while refreshing the drawer is printed and ignored, so the
                    // saved-changes toast still appears.
                    try {
                        MainActivity.refreshDrawer();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    Toast.makeText(context, context.getString(R.string.txt_changes_saved), Toast.LENGTH_SHORT).show();

                } else {
                    int statusCode = response.code();
                    ResponseBody responseBody = response.errorBody();
                    Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();


                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();

            }
        });

        return is_successful;

    }


    public void sendInterest(final User user, final String message) {
        RestClient rest = new RestClient("https://nikah.example/index.php/api/", context);
        // The title is the string resource named empty, and the body is the caller's message, sent
        // from the cached user to the given user.
        Call<String> call = RestClient.get().send_msg_interest(context.getString(R.string.empty), message, userInfo.getUser_id(), user.getUserID());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    String response_msg = response.body().toString();

                    // The local record is built only after the server accepts the message. The
                    // receiver name joins first and last name with one space, so Fname A and Lname
                    // B give "A B".
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setReceiverID(user.getUserID());
                    messageInfo.setSenderID(userInfo.getUser_id());
                    messageInfo.setReceiverName(user.getFname() + " " + user.getLname());
                    messageInfo.setReceiverImage(user.getDefaultPhoto());
                    messageInfo.setMessage(message);

                    userInfoDBClass.InsertSentProposal(messageInfo, userInfo.getUser_id());

                    Toast.makeText(context, context.getString(R.string.txt_message_sent_sucess), Toast.LENGTH_SHORT).show();

                    // After a successful send, the reward flag is cleared and the application-wide
                    // timer is stopped; a failed send leaves both unchanged.
                    appPreferences.setIsRewardValid(false);
                    MainApplication.getInstance().stopTimer();


                } else {
                    int statusCode = response.code();
                    ResponseBody responseBody = response.errorBody();

                    Log.e("Error", responseBody.toString());
                    Toast.makeText(context, context.getString(R.string.txt_message_sent_fail), Toast.LENGTH_SHORT).show();


                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.txt_message_sent_fail), Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void sendSubscriptionInfo(Subscription subscription) {
        RestClient rest = new RestClient("https://nikah.example/index.php/api/", context);
        // The purchase details from the Subscription are sent together with the cached user's ID.
        Call<String> call = RestClient.get().send_subscription_info(userInfo.getUser_id(), subscription.getProductId(), subscription.getOrderId(), subscription.getPurchaseToken(), subscription.getPurchaseTime());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success has no visible effect, and a rejected response is only logged. Only a
                // network-level failure shows a toast, which reuses the message-failure text.
                if (response.isSuccessful()) {

                    String response_msg = response.body().toString();

                } else {
                    int statusCode = response.code();
                    ResponseBody responseBody = response.errorBody();
                    Log.e("Error", responseBody.toString());


                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.txt_message_sent_fail), Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Returns is_successful as it stands when the call is enqueued. The callback below sets it
     * only once the server answers, so the value reflects an earlier block or delete on this
     * instance, or false if there was none.
     */
    public Boolean blockUser(final String userID) {
        RestClient rest = new RestClient("https://nikah.example/index.php/api/", context);
        Call<UserResponse> call = RestClient.get().block_this_user(userInfo.getUser_id(), userID);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {

                    String response_msg = response.body().toString();

                    int is_success = response.body().getIsSuccess();

                    // The server reports its result in the body. Only getIsSuccess() equal to 1
                    // counts as a block; an HTTP success carrying any other value shows the
                    // generic error.
                    if (is_success == 1) {
                        Toast.makeText(context, context.getString(R.string.txt_user_blocked), Toast.LENGTH_SHORT).show();
                        is_successful = true;

                        // A confirmed block also removes the conversation with that user, and that
                        // call shows its own toast and refreshes the inbox.
                        deleteConversation(userID);
                    } else {
                        Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        is_successful = false;
                    }


                } else {
                    // A non-success HTTP status is logged without any toast.
                    int statusCode = response.code();
                    ResponseBody responseBody = response.errorBody();

                    Log.e("Error", responseBody.toString());


                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

            }
        });
        return is_successful;

    }

    /**
     * Return timing is the same as in blockUser, and when reached through blockUser this call's
     * result lands in the same is_successful field.
     */
    public Boolean deleteConversation(final String userID) {
        RestClient rest = new RestClient("https://nikah.example/index.php/api/", context);
        Call<UserResponse> call = RestClient.get().delete_conversation(userInfo.getUser_id(), userID);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {

                    String response_msg = response.body().toString();

                    int is_success = response.body().getIsSuccess();

                    if (is_success == 1) {
                        Toast.makeText(context, context.getString(R.string.txt_conv_deleted), Toast.LENGTH_SHORT).show();
                        is_successful = true;
                        // Refreshes the inbox through a static hook on InboxFragment, and only
                        // after the server confirms the deletion.
                        InboxFragment.RefreshInbox();
                    } else {
                        Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        is_successful = false;
                    }


                } else {
                    int statusCode = response.code();
                    ResponseBody responseBody = response.errorBody();

                    Log.e("Error", responseBody.toString());

                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

            }
        });

        return is_successful;
    }

}
