/*
 * Declares the server endpoints as Retrofit methods; Webservices obtains an implementation through
 * RestClient.get() and enqueues the returned Call objects. Paths are relative and resolve against
 * the base URL of the client that builds this interface. Methods marked FormUrlEncoded send their
 * Field values as a form body. The others put every argument in the URL query string, POST
 * requests included.
 */
package com.solrera.islamic.nikah.marriage.app.webservices.restclient;

import com.solrera.islamic.nikah.marriage.app.models.Subscription.CouponResponse;
import com.solrera.islamic.nikah.marriage.app.models.Subscription.ValidateResponse;
import com.solrera.islamic.nikah.marriage.app.models.User.UserResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Restapi {

    /* SIGNUP , LOGIN WEBSERVICES */
    @FormUrlEncoded
    @POST("login")
    Call<String> login_user(@Field("email") String email, @Field("password") String password);

    /**
     * Registration sends ten form fields, with the password as pass1 and the social sign-up values
     * as google_code and facebook_code.
     */
    @FormUrlEncoded
    @POST("register")
    Call<String> register_user(@Field("Fname") String first_name, @Field("Lname") String last_name, @Field("email") String email, @Field("pass1") String pass, @Field("gender") String gender, @Field("age") String age, @Field("country") String country, @Field("photo_url") String photo_url, @Field("google_code") String google_code, @Field("facebook_code") String facebook_code);

    /**
     * Three methods share the quick_search_new endpoint and differ only in which query parameters
     * they send; this one filters by user_id, with limit and start_index for paging.
     */
    @GET("quick_search_new")
    Call<UserResponse> getUserById(@Query("limit") String limit, @Query("start_index") String start_index, @Query("user_id") String user_id);

    /**
     * The nearby search sends country, gender, mstatus and from and to values instead of a user
     * ID.
     */
    @GET("quick_search_new")
    Call<UserResponse> getNearByUsers(@Query("limit") String limit, @Query("start_index") String start_index, @Query("country") String country, @Query("gender") String gender, @Query("mstatus") String mstatus, @Query("from") String from, @Query("to") String to);

    /**
     * The full search adds fullname, religion and language to the nearby filters. Retrofit leaves
     * out any query parameter passed as null, so a caller can drop a filter by passing null.
     */
    @GET("quick_search_new")
    Call<UserResponse> search(@Query("limit") String limit, @Query("start_index") String start_index, @Query("fullname") String name, @Query("country") String country, @Query("gender") String gender, @Query("religion") String religion, @Query("language") String language, @Query("mstatus") String mstatus, @Query("from") String from, @Query("to") String to);

    /* /END SIGNUP , LOGIN WEBSERVICES */


    /* EDIT PROFILE WEBSERVICES */

    @POST("publish_profile")
    Call<String> set_profile_status(@Query("user_id") String user_id, @Query("publish_status") String publish_status);


    /**
     * Every profile field is sent as a URL query parameter on a POST with no body, and the user is
     * identified by UserID, the last argument.
     */
    @POST("edit_profile")
    Call<String> edit_user_profile_info(
            @Query("brothers") String brothers,
            @Query("createdby") String createdby,
            @Query("mstatus") String mstatus,
            @Query("children") String children,
            @Query("height") String height,
            @Query("bodytype") String bodytype,
            @Query("complexion") String complexion,
            @Query("bloodgroup") String bloodgroup,
            @Query("weight") String weight,
            @Query("smoke") String smoke,
            @Query("income") String income,
            @Query("mbrothers") String mbrothers,
            @Query("msisters") String msisters,
            @Query("fvalue") String fvalue,
            @Query("pvalue") String pvalue,
            @Query("sisters") String sisters,
            @Query("slanguages") String slanguages,
            @Query("education") String education,
            @Query("profession") String profession,
            @Query("fprofession") String fprofession,
            @Query("mprofession") String mprofession,
            @Query("mlanguage") String mlanguage,
            @Query("community") String community,
            @Query("bcountry") String bcountry,
            @Query("gcountry") String gcountry,
            @Query("fathername") String fathername,
            @Query("aboutme") String aboutme,
            @Query("aboutfamily") String aboutfamily,

            @Query("UserID") String UserID

    );

    /* /EDIT PROFILE WEBSERVICES */

    /* EDIT PERSONAL WEBSERVICES */

    @FormUrlEncoded
    @POST("edit_password")
    Call<String> update_password(@Field("pass1") String pass1, @Field("pass2") String pass2, @Field("old_pass") String old_pass, @Field("UserID") String userID);

    /**
     * As in edit_profile, personal details including phone and address go in the query string, and
     * the birth date is split into day, month and year alongside a separate age.
     */
    @POST("edit_personal")
    Call<String> edit_user_personal_info(
            @Query("Fname") String Fname,
            @Query("Lname") String Lname,
            @Query("gender") String gender,
            @Query("day") String day,
            @Query("month") String month,
            @Query("year") String year,
            @Query("age") String age,
            @Query("religion") String religion,
            @Query("country") String country,
            @Query("state") String state,
            @Query("city") String city,
            @Query("address") String address,
            @Query("rstatus") String rstatus,
            @Query("phone") String phone,
            @Query("UserID") String UserID);

    /**
     * Deletes a picture, identified by its pic_name, for the given user.
     */
    @POST("delete_pic")
    Call<String> delete_image(@Query("pic_name") String pic_name, @Query("UserID") String UserID);

    /* /EDIT PERSONAL WEBSERVICES */


    /* INBOX WEBSERVICES */

    @POST("check_messages")
    Call<String> get_conversation_res(@Query("sender") String sender, @Query("receiver") String receiver);

    /**
     * Declares a JSON content type, although the request sends only the receiver query parameter
     * and no body.
     */
    @Headers("Content-Type: application/json")
    @POST("unread_messages")
    Call<String> get_unread_msg(@Query("receiver") String receiver);

    @POST("count_messages")
    Call<String> get_msg_count(@Query("receiver") String receiver);

    /**
     * A GET that deletes messages, where user_id is the acting user and delete_user_id is the
     * other party, as Webservices.deleteConversation passes them. The reply's isSuccess value
     * signals the outcome.
     */
    @GET("delMessages")
    Call<UserResponse> delete_conversation(@Query("user_id") String user_id, @Query("delete_user_id") String delete_user_id);
    /* INBOX WEBSERVICES */


    /* GENERAL WEBSERVICES */
    @POST("message")
    Call<String> send_msg_interest(@Query("title") String title, @Query("body") String body, @Query("senderID") String senderID, @Query("receiverID") String receiverID);

    /**
     * The parameter name here is userId, unlike user_id or UserID elsewhere, and each endpoint
     * expects its own spelling.
     */
    @POST("delProfile")
    Call<String> delete_account(@Query("userId") String user_id);


    /*    SERVICES RELATED TO SOCIAL LOGIN */

    @POST("info_social")
    Call<String> check_if_user_exists(@Query("user_id") String user_id, @Query("social_network") String social_network, @Query("email") String email);
    /*    SERVICES RELATED TO SOCIAL LOGIN */

    @GET("blockUser")
    Call<UserResponse> block_this_user(@Query("user_id") String user_id, @Query("block_user_id") String block_user_id);

    /* /GENERAL WEBSERVICES */

    @GET("user/location")
    Call<String> get_user_location();

    /**
     * The purchase token and the other purchase details travel in the URL query string.
     */
    @POST("subscription")
    Call<String> send_subscription_info(@Query("UserId") String UserId, @Query("productId") String productId, @Query("orderId") String orderId, @Query("purchaseToken") String purchaseToken, @Query("purchaseTime") String purchaseTime);

    /**
     * Subscription status is requested by user_id and parsed into ValidateResponse.
     */
    @GET("validateSubscription")
    Call<ValidateResponse> isSubscribed(@Query("user_id") String user_id);

    /**
     * The Id argument is sent under the name user_id.
     */
    @POST("redeemCoupon")
    Call<CouponResponse> redeemCoupon( @Query("user_id") String Id,@Query("coupon")String coupon);

    /**
     * A second account-removal endpoint, a GET under user/, separate from delProfile above.
     */
    @GET("user/delete_user")
    Call<String> delete_user(@Query("user_id") String user_id);

}
