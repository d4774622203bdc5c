/*
 * Runs the sign-in and sign-up screen, where email and password, Facebook and Google accounts all
 * lead into the same backend calls. Social sign-in fills the shared user fields (names, email,
 * photo, provider id, a random password) and then check_user_exists asks the server whether that
 * account is known. Known accounts are stored and passed to Redirect. Unknown ones go through
 * update_user_info to register, then login_user to fetch the full profile. Email sign-in validates
 * the form and calls login_user directly, while the register button first reveals the name field
 * and on a second press validates and registers. Every successful reply ends in Redirect, which
 * either finishes the activity or opens ProfileReviewFragment, and the loading dialog, snackbar
 * and visibility flags are shared state that the layout methods switch between.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.ProfileReviewFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.Webservices;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClientCached;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the Google connection-failure listener needed by enableAutoManage, and the review
 * fragment's callback, which hides the login panels once the fragment reports in.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, ProfileReviewFragment.OnProfileReviewFragment {

    Button btn_login, btn_register;
    TextView already_account;
    RelativeLayout login_options;
    RelativeLayout profile_layout;

    /**
     * Request code that signIn passes to startActivityForResult and that onActivityResult checks
     * to pick out the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 0;
    EditText editEmail, editPassword, editUserName;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code passed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private GoogleApiClient mGoogleApiClient;
    LinearLayout btn_fb_login, btn_google_login;
    SimpleDraweeView user_image;
    ImageView btn_view_password;
    LinearLayout login_layout;
    FrameLayout profile_review_layout;
    ProgressWheel progressWheel;
    LoginButton loginButton;


    Snackbar snackbar;

    CoordinatorLayout coordinatorLayout;

    /**
     * Indeterminate progress dialog built once in onCreate; showDialog and hideDialog toggle it,
     * and most layout methods hide it.
     */
    private MaterialDialog materialDialog;

    private AppPreferences appPreferences;
    private User userInfo;
    /**
     * Stored login record: read at creation to prefill the email field, handed to the review
     * fragment, and re-read by Redirect after the server replies.
     */
    private LoginInfo loginInfo;

    /**
     * Sent as the social_code argument of check_user_exists so the server knows which provider the
     * id came from.
     */
    private final String TAG_FACEBOOK = "facebook";
    private final String TAG_GOOGLE = "google";

    /**
     * Receives Facebook login results forwarded from onActivityResult; it is created before
     * HandleFacebookResponse registers the callback on it.
     */
    CallbackManager callbackManager;
    private Context context;

    // User Info
    String  email = "", firstName = "", lastName = "",
            profile_image_url = "0", country = "", gender ="", age="", fb_profile_link ="",
            user_id = "", locale = "" , password = "", facebook_user_id = "", google_user_id = "";


    /**
     * False only while the registration form is shown (set in showRegister), so onBackPressed will
     * not leave the screen from there; showLogin and ShowLoginLayoutWithOptions set it back to
     * true.
     */
    private Boolean can_exit = true;
    /**
     * Set on each social sign-in: false when the provider returned no email, which makes
     * check_if_user_exists ask the user for one instead of registering straight away.
     */
    private Boolean email_found = true;
    /**
     * Every assignment in this class sets this to true, so the reset branch in onBackPressed runs
     * on each back press.
     */
    private Boolean layout_register_visible = true;
    /**
     * Decides what the register button does: true means the next press only turns the form into
     * the sign-up form, false means the sign-up form is showing and the press validates and
     * submits.
     */
    private Boolean layout_login_visible = true;
    /**
     * Set by a back press and cleared by a task posted for 2000 ms later; a second press inside
     * that window can exit.
     */
    private Boolean doubleBackToExitPressedOnce = false;

    // Receiver
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;


    /**
     * Order matters here: the Facebook SDK is initialised and its callback registered before any
     * login call, the layout is inflated before LoadGUI looks up views, and the click listeners
     * are attached only after LoadGUI has assigned the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = MainApplication.getAppPreferences();
        // The stored record is read before LoadGUI, which copies its email into the form.
        loginInfo = appPreferences.getUserInfo();
        userInfo = new User();
        context =this;
        // Built early so the loading dialog already exists when any flow calls showDialog.
        buildDialog();

        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setIsDebugEnabled(true);

        // Initialize facebook
        callbackManager = CallbackManager.Factory.create();
        // Registers the Facebook login callback once; the login button below relies on it to
        // receive the result.
        HandleFacebookResponse();

        setContentView(R.layout.activity_login);
        // Get location
        get_user_location();

        // Configure google service;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Must run after setContentView; it binds every view and shows the default login form,
        // which the branch below may replace.
        LoadGUI();
        // Three start states: a logged-in user sees the saved profile and goes straight to
        // Redirect; a user never registered here gets the login form with its register button; a
        // registered but logged-out user gets the login form without the register button.
        if(appPreferences.getIsUserLoggedIn()){
            LoginInfo i = appPreferences.getUserInfo();
            ShowProfileLayout(i.getProfile_pic(),i.getName(), i.getEmail());

            Redirect();
        }else if(!appPreferences.getIsUserRegistered()){

            showLogin();
        }else {
            ShowLoginLayoutWithOptions(true);
        }


        // The Facebook result comes back through onActivityResult and the callback registered in
        // HandleFacebookResponse.
        btn_fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login with facebook
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("user_friends", "email", "public_profile"));
            }
        });

        btn_google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up until HandleGoogleResponse or one of the server replies
                // hides it.
                ShowLoadingLayout();
                signIn();

            }
        });

        // The tag records whether the password is currently shown; the click handler reads it
        // instead of the input type.
        btn_view_password.setTag("hidden");
        btn_view_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(btn_view_password.getTag().equals("hidden")){
                    btn_view_password.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_hide_password));
                    btn_view_password.setTag("shown");

                    // Show the password for two seconds, then mask it again
                    new CountDownTimer(2000,1000){
                        // onTick runs at the start and again after about one second, each time
                        // forcing the visible type; onFinish at 2000 ms masks the text again.
                        @Override
                        public void onTick(long l) {
                            editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }

                        @Override
                        public void onFinish() {
                            btn_view_password.setTag("hidden");
                            btn_view_password.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_view_password));
                            // Restores the masked class-plus-variation pair; setSelection then
                            // places the cursor after the last character.
                            editPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            editPassword.setSelection(editPassword.length());

                        }
                    }.start();

                }else{
                    // Pressing while the password is shown masks it at once instead of waiting for
                    // the timer.
                    btn_view_password.setTag("hidden");
                    btn_view_password.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_view_password));
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editPassword.setSelection(editPassword.length());
                }
            }
        });


    }

    /**
     * Replaces whatever is in the review container with a new ProfileReviewFragment for the stored
     * record and adds it to the back stack, so Back pops it.
     */
    private void showProfileReviewPage(){
        // Show profile review page;

        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.replace(R.id.fragmnet_review_profile, ProfileReviewFragment.newInstance(loginInfo));
        ft1.addToBackStack(null);
        ft1.commit();
    }

    // AppPermissions asks for this activity: hand the answer to the review page that asked.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment in the review container receives the result; with no fragment there it
        // is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmnet_review_profile);
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Clears the Facebook session only if one exists, so a refused or failed server step leaves no
     * Facebook login behind for the next attempt.
     */
    private void LogoutFacebook(){
        if(AccessToken.getCurrentAccessToken()!=null){
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Both providers return here: every result first goes to the Facebook callback manager, and
     * only the Google request code is parsed further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Result of the Google sign-in intent started in signIn().
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            HandleGoogleResponse(result);
        }
    }

    /**
     * Two-step register button: while the login layout is active, the first press turns the form
     * into a sign-up form with a name field; the next press runs the checks below and registers.
     */
    private void showRegister(){
        DismissMessage();
        if(layout_login_visible){
            login_layout.setVisibility(View.VISIBLE);
            login_options.setVisibility(View.VISIBLE);
            profile_layout.setVisibility(View.VISIBLE);
            btn_register.setVisibility(View.VISIBLE);
            btn_register.setText(getString(R.string.txt_sign_up));
            btn_login.setVisibility(View.GONE);
            editUserName.setVisibility(View.VISIBLE);
            already_account.setVisibility(View.GONE);
            user_image.setVisibility(View.GONE);
            editPassword.setVisibility(View.VISIBLE);
            editEmail.setVisibility(View.VISIBLE);
            editUserName.setVisibility(View.VISIBLE);
            hideDialog();
            layout_register_visible = true;
            layout_login_visible =false;
            can_exit = false;
        }else{

            // Checks run in the order email, password, name, and only the first failure is shown;
            // for example a valid email with an empty password shows pass_required and never
            // checks the name.
            Boolean email_correct , pass_correct = false, name_correct = false;

            if (!TextUtils.isEmpty(editEmail.getText().toString())) {
                if (Utils.emailValidator(editEmail.getText().toString())) {
                    email_correct = true;
                    if (!TextUtils.isEmpty(editPassword.getText().toString())) {
                        // Sign-up needs at least 8 characters, while the login button accepts 6.
                        if (editPassword.length() >= 8) {
                            pass_correct = true;

                            if (!TextUtils.isEmpty(editUserName.getText().toString())) {
                                // Names need at least 3 characters, counting spaces.
                                if (editUserName.length() >= 3) {
                                    name_correct = true;
                                } else {
                                    name_correct = false;
                                    ShowMessage(getString(R.string.error_invalid_name));
                                }
                            } else {
                                name_correct = false;
                                ShowMessage(getString(R.string.name_required));
                            }


                        } else {
                            pass_correct = false;
                            ShowMessage(getString(R.string.error_pass_length));

                        }
                    } else {
                        pass_correct = false;
                        ShowMessage(getString(R.string.pass_required));
                    }
                } else {
                    email_correct = false;
                    ShowMessage(getString(R.string.error_email_format));
                }
            } else {
                email_correct = false;
                ShowMessage(getString(R.string.email_required));
            }

            if(email_correct && pass_correct && name_correct){
                ShowLoadingLayout();

                // Plain email sign-up carries no provider ids, so both are cleared in case an
                // earlier social attempt set one.
                facebook_user_id = "";
                google_user_id = "";

                // Name split example: "ab cd ef" gives firstSpace 2, firstName "ab" and lastName
                // "cd ef"; a name with no space, or one whose first space is at index 0, goes
                // whole into firstName with an empty lastName.
                int firstSpace = editUserName.getText().toString().indexOf(" "); //finds position of the first space
                if(firstSpace >= 1){
                    firstName = editUserName.getText().toString().substring(0, firstSpace); //gets the first part of the name before the first space
                    lastName = editUserName.getText().toString().substring(firstSpace).trim();
                }else{
                    firstName = editUserName.getText().toString();
                    lastName = "";
                }

                email = editEmail.getText().toString();
                password = editPassword.getText().toString();
                // Values a social sign-in may have filled are reset: no gender or age, and "0"
                // marks that there is no profile photo.
                gender = "";
                age = "";
                profile_image_url = "0";

                // Registration sends the shared fields; on success it logs in with the same email
                // and password.
                update_user_info(facebook_user_id,google_user_id);
            }


        }
    }
    /**
     * Full login form with the register button labelled for registering; it resets the flags so
     * the next register press only switches layouts and Back may exit.
     */
    private void showLogin() {
        login_layout.setVisibility(View.VISIBLE);
        login_options.setVisibility(View.VISIBLE);
        profile_layout.setVisibility(View.VISIBLE);
        btn_register.setVisibility(View.VISIBLE);
        btn_register.setText(getString(R.string.txt_register));
        btn_login.setVisibility(View.VISIBLE);
        editUserName.setVisibility(View.GONE);
        editPassword.setVisibility(View.VISIBLE);
        already_account.setVisibility(View.VISIBLE);
        user_image.setVisibility(View.VISIBLE);

        hideDialog();
        layout_register_visible = true;
        layout_login_visible =true;
        can_exit = true;
    }
    /**
     * Login form without the register button; the flag also hides the Facebook and Google options,
     * which the failure paths in login_user use.
     */
    private void ShowLoginLayoutWithOptions(Boolean show_options) {
        login_layout.setVisibility(View.VISIBLE);
        if(show_options){
            login_options.setVisibility(View.VISIBLE);
        }else{
            login_options.setVisibility(View.GONE);
        }

        profile_layout.setVisibility(View.VISIBLE);
        btn_register.setVisibility(View.GONE);
        btn_login.setVisibility(View.VISIBLE);
        editUserName.setVisibility(View.GONE);
        editPassword.setVisibility(View.VISIBLE);
        already_account.setVisibility(View.GONE);
        user_image.setVisibility(View.VISIBLE);

        hideDialog();
        layout_register_visible = true;
        layout_login_visible =true;
        can_exit = true;
    }
    /**
     * Hides the form panels and shows the progress dialog; HideLoadingLayout brings back only the
     * social options, so callers that need the form also call showLogin.
     */
    private void ShowLoadingLayout(){
        profile_layout.setVisibility(View.GONE);
        login_options.setVisibility(View.GONE);
        showDialog();

    }
    private void HideLoadingLayout(){
        login_options.setVisibility(View.VISIBLE);

        hideDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }

    /**
     * Binds views and sets the starting form; it must run after setContentView and before any
     * method that touches these fields.
     */
    private void LoadGUI(){
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        user_image = (SimpleDraweeView) findViewById(R.id.user_image);
        btn_view_password = (ImageView) findViewById(R.id.btn_view_password);
        editUserName = (EditText) findViewById(R.id.user_name);
        login_layout = (LinearLayout) findViewById(R.id.login_screen);
        login_options = (RelativeLayout) findViewById(R.id.login_options);
        profile_layout = (RelativeLayout) findViewById(R.id.profile_layout);
        profile_review_layout = (FrameLayout) findViewById(R.id.fragmnet_review_profile);
        progressWheel = (ProgressWheel) findViewById(R.id.progress);
        btn_login = (Button) findViewById(R.id.btnLogin);
        btn_register = (Button) findViewById(R.id.btnSubmit);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        already_account = (TextView) findViewById(R.id.already_account);
        btn_fb_login = (LinearLayout) findViewById(R.id.btn_fb_login);
        btn_google_login = (LinearLayout) findViewById(R.id.btn_google_login);
        // Prefills the email from the last stored record.
        editEmail.setText(loginInfo.getEmail());

        // showLogin is the default here; onCreate may switch the layout right after this returns.
        showLogin();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(LoginActivity.this);

                // Same ordered checks as registration, without the name; only the first failure is
                // reported.
                Boolean email_correct , pass_correct = false;

                if (!TextUtils.isEmpty(editEmail.getText().toString())) {
                    if (Utils.emailValidator(editEmail.getText().toString())) {
                        email_correct = true;
                        if (!TextUtils.isEmpty(editPassword.getText().toString())) {
                            // Login accepts passwords of 6 or more characters.
                            if (editPassword.length() >= 6) {
                                pass_correct = true;

                            } else {
                                pass_correct = false;
                                ShowMessage(getString(R.string.error_pass_length));

                            }
                        } else {
                            pass_correct = false;
                            ShowMessage(getString(R.string.pass_required));
                        }
                    } else {
                        email_correct = false;
                        ShowMessage(getString(R.string.error_email_format));
                    }
                } else {
                    email_correct = false;
                    ShowMessage(getString(R.string.email_required));
                }

                if(email_correct && pass_correct){
                    ShowLoadingLayout();
                    // The dialog stays up until login_user's reply changes the layout.
                    login_user(editEmail.getText().toString(), editPassword.getText().toString());
                }

            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(LoginActivity.this);
                showRegister();
            }
        });


    }

    //GOOGLE

    private void HandleGoogleResponse(GoogleSignInResult result){
        // On success the account id becomes both user_id and the Google id, and a random UUID
        // becomes the password that update_user_info and the follow-up login_user call send.
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();

            user_id = acct.getId();
            google_user_id = user_id;
            password = UUID.randomUUID().toString();



            // Same split as registration: text before the first space is the first name, the
            // trimmed rest is the last name.
            int firstSpace = acct.getDisplayName().toString().indexOf(" "); //finds position of the first space
            if(firstSpace >= 1){
                firstName = acct.getDisplayName().toString().substring(0, firstSpace); //gets the first part of the name before the first space
                lastName = acct.getDisplayName().toString().substring(firstSpace).trim();
            }else{
                firstName = acct.getDisplayName().toString();
                lastName = "";
            }

            // Get Email ID
            try {
                email = acct.getEmail();
                email_found = true;
            }catch (NullPointerException e){
                Log.e(TAG, "Email: "+e.toString());
                email = "";
                email_found = false;
            }

            // Profile Image
            try {
                // A null photo URL throws here, and "0" records that there is no photo.
                profile_image_url = acct.getPhotoUrl().toString();
            }catch (NullPointerException e){
                e.printStackTrace();
                profile_image_url = "0";
            }
            // Shows the account before the server check so the user sees who is being signed in;
            // check_user_exists then decides between logging in and registering.
            ShowProfileLayout(profile_image_url,firstName +" "+lastName, email);
            check_user_exists(user_id, TAG_GOOGLE);

        } else {
            // Signed out, show unauthenticated UI.
            Toast.makeText(context,getString(R.string.unable_to_sign_in),Toast.LENGTH_LONG).show();
            // A failed or cancelled Google sign-in returns to the full login form.
            HideLoadingLayout();
            showLogin();
        }
    }

    /**
     * The chosen account comes back through onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    //FACEBOOK
    private void HandleFacebookResponse(){
        // Registered once in onCreate; each success first fetches the user's profile with a Graph
        // request before any server call.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject obj, GraphResponse response) {
                                        // Runs when the Graph reply arrives and shows the dialog
                                        // while the server check is in flight.
                                        ShowLoadingLayout();

                                        // A Graph error shows a toast and returns to the login
                                        // form.
                                        if(response.getError()!=null){
                                            Toast.makeText(context,getString(R.string.unable_to_sign_in),Toast.LENGTH_LONG).show();
                                            HideLoadingLayout();
                                            showLogin();

                                        }else {
                                            try {
                                                // A missing id throws to the outer catch, which only
                                                // logs, so that sign-in goes no further.
                                                user_id = obj.getString("id");
                                                facebook_user_id = user_id;
                                                password = UUID.randomUUID().toString();

                                                // Get Email ID
                                                try {
                                                    // A missing email sets email_found to false, which
                                                    // later makes check_if_user_exists ask the user for
                                                    // one.
                                                    email = obj.getString("email");
                                                    email_found = true;
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Email: " + e.toString());
                                                    email = "";
                                                    email_found = false;
                                                }

                                                // First Name
                                                try {
                                                    // Each optional field falls back to an empty string
                                                    // when the profile lacks it, so later string joins
                                                    // never see null.
                                                    firstName = obj.getString("first_name");
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "First Name: " + e.toString());
                                                    firstName = "";
                                                }

                                                //Last Name
                                                try {
                                                    lastName = obj.getString("last_name");
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Last Name: " + e.toString());
                                                    lastName = "";
                                                }

                                                // Gender
                                                try {
                                                    gender = obj.getString("gender");
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Gender: " + e.toString());
                                                    gender = "";
                                                }



                                                //Locale
                                                try {
                                                    locale = obj.getString("locale");
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Locale: " + e.toString());
                                                    locale = "";
                                                }

                                                // Profile Link
                                                try {
                                                    fb_profile_link = obj.getString("link");
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Profile Link: " + e.toString());
                                                    fb_profile_link = "";
                                                }

                                                // Image URL
                                                try {
                                                    // The nested picture url is read only to test that
                                                    // the field exists; the stored value is then rebuilt
                                                    // from the user id at large size, and a missing
                                                    // field gives "0".
                                                    profile_image_url = obj.getJSONObject("picture").getJSONObject("data")
                                                            .getString("url");
                                                    profile_image_url = "https://graph.facebook.com/" + user_id + "/picture?type=large";

                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Image URL: " + e.toString());
                                                    profile_image_url = "0";
                                                }


                                                // Shows the profile summary, then asks the server
                                                // whether this Facebook id already has an account.
                                                ShowProfileLayout(profile_image_url, firstName + " " + lastName, email);
                                                check_user_exists(user_id, TAG_FACEBOOK);


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "JSONException: " + e.toString());
                                            }


                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Fields asked of the Graph API; any the reply lacks are handled by the
                        // per-field fallbacks above.
                        parameters.putString("fields", "id,name,email,age_range,link,birthday,first_name,last_name,gender,locale,location,picture");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login returns to the full login form.
                        showLogin();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(TAG,exception.toString());
                        // An error only hides the dialog and brings back the social options.
                        HideLoadingLayout();
                    }
                });
    }

    // Common
    private void ShowProfileLayout(String image_url, String name, String email) {
        // Show the basic information and then configure the page.
        profile_layout.setVisibility(View.VISIBLE);
        // Reuses the form as a profile summary: name and email filled in, password, buttons and
        // social options hidden.
        editUserName.setText(name);
        editEmail.setText(email);
        user_image.setVisibility(View.VISIBLE);
        editPassword.setVisibility(View.GONE);
        editEmail.setVisibility(View.VISIBLE);
        editUserName.setVisibility(View.VISIBLE);
        btn_login.setVisibility(View.GONE);
        btn_register.setVisibility(View.GONE);
        already_account.setVisibility(View.GONE);
        login_options.setVisibility(View.GONE);
        try{
            // A value setImageURI rejects throws IllegalArgumentException, which is only logged so
            // the rest of the layout stays in place.
            user_image.setImageURI(image_url);
        }catch (IllegalArgumentException e){
            Log.e(TAG, "ShowProfileLayout: "+e.toString() );
        }

    }

    /**
     * Reached when the server reports no account for the social id.
     */
    private void UpdateInfo(){

        check_if_user_exists();

    }
    private void check_if_user_exists(){
        // With an email from the provider, registration goes ahead at once using the collected
        // fields.
        if (email_found){
            editPassword.setVisibility(View.GONE);
            btn_register.setVisibility(View.GONE);
            already_account.setVisibility(View.GONE);
            btn_login.setVisibility(View.GONE);
            update_user_info(facebook_user_id,google_user_id);
        }else{

            // Without one, the form shows editable email and password fields with the register
            // button, and a snackbar asks for the email.
            profile_layout.setVisibility(View.VISIBLE);
            user_image.setVisibility(View.VISIBLE);
            editEmail.setVisibility(View.VISIBLE);
            editUserName.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            btn_register.setVisibility(View.VISIBLE);
            already_account.setVisibility(View.GONE);
            login_options.setVisibility(View.GONE);
            editPassword.setVisibility(View.VISIBLE);

            hideDialog();

            ShowMessage(getString(R.string.email_required_info));
        }
    }

    /**
     * Sends every collected field to the register endpoint; fb_code and google_code are the
     * provider ids, both empty for plain email sign-up, and country is whatever get_user_location
     * has stored so far.
     */
    private void update_user_info(String fb_code, String google_code){
        // Update the information
        Utils.hideKeyboard(this);
        // When offline, only a toast is shown and the current layout and dialog stay as they are.
        if (Utils.isConnected(context)) {

            // A new client is built for the base address right before RestClient.get() supplies
            // the service; the instance itself is not kept.
            new RestClient("https://api.example/index.php/api/", context);
            Call<String> call = RestClient.get().register_user(
                    firstName,
                    lastName,
                    email,
                    password,
                    gender,
                    age,
                    country,
                    profile_image_url,
                    google_code,
                    fb_code);

            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // request successful (status code 200, 201)
                        String result = response.body().toString();

                        JSONObject jObj = null;
                        try {
                            // A body that is not JSON leaves jObj null, so the read below throws
                            // NullPointerException and ends in the something_wrong branch.
                            jObj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            try {
                                // An "error" key means the account already exists; a reply without
                                // it makes getString throw JSONException, and that catch is the
                                // success path.
                                String error = jObj.getString("error");
                                if(error!=null){

                                    showLogin();
                                    ShowMessage(getString(R.string.error_user_exists));

                                }
                            }catch (NullPointerException e){
                                Log.e(TAG, "No Error: "+e.toString() );
                                e.printStackTrace();
                                showLogin();
                                ShowMessage(getString(R.string.something_wrong));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Error: "+e.toString()) ;
                            e.printStackTrace();

                            // User successfully created.

                            appPreferences.setIsUserRegistered(true);
                            LoginInfo info = new LoginInfo();
                            info.setUser_id("");
                            info.setEmail(email);
                            info.setPassword(password);
                            info.setName(firstName+" "+ lastName);
                            info.setProfile_pic(profile_image_url);
                            appPreferences.setUserInfo(info);

                            // Get User Status
                            login_user(email,password);


                        }
                    }else{
                        // Error response
                        response.code();
                        // A non-2xx reply clears the registered flag and the Facebook session,
                        // then returns to the login form.
                        Log.e("Error",response.errorBody().toString());
                        appPreferences.setIsUserRegistered(false);
                        LogoutFacebook();
                        Toast.makeText(context,getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        showLogin();
                        HideLoadingLayout();

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    // A network failure clears the registered flag and shows the login form.
                    appPreferences.setIsUserRegistered(false);
                    Toast.makeText(context,getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    showLogin();
                }
            });
        } else {

            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server whether the provider id, with its provider tag and the email, belongs to an
     * account; the reply's Result object decides the path.
     */
    private void check_user_exists(String user_id, String social_code){
        // Update the user info if user exists
        Utils.hideKeyboard(this);
        if (Utils.isConnected(context)) {

            new RestClient("https://api.example/index.php/api/", context);
            Call<String> call = RestClient.get().check_if_user_exists(user_id,social_code,email);

            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // request successful (status code 200, 201)
                        String result = response.body().toString();

                        try {

                            // A missing Result key or a non-JSON body ends in the catch, which
                            // only clears the Facebook session.
                            JSONObject jObj = new JSONObject(result).getJSONObject("Result");

                            // An empty Result means no such account, so registration starts.
                            if(jObj.length() ==0){
                                UpdateInfo();
                            }
                            else{
                                // EmailStatus containing "1" is treated as an active account;
                                // anything else shows the deleted-user message and signs out of
                                // Facebook.
                                if(jObj.getString("EmailStatus").contains("1")){
                                    LoginInfo info = new LoginInfo();
                                    info.setUser_id(jObj.getString("UserID"));
                                    info.setName(jObj.getString("Fname")+" "+jObj.getString("Lname"));
                                    // The profile picture comes from Utils.setDefaultPhoto given
                                    // both photo fields.
                                    info.setProfile_pic(Utils.setDefaultPhoto(jObj.getString("DefaultPhoto"),jObj.getString("photo_url")));
                                    info.setEmail(jObj.getString("EmailAddress"));
                                    info.setDate_joined(jObj.getString("SignupDate"));
                                    info.setCountry(jObj.getString("Country"));
                                    info.setCity(jObj.getString("City"));
                                    info.setGender(jObj.getString("Gender"));
                                    info.setBirthYear(jObj.getString("BYear"));

                                    // Profile visibility is stored as true only when
                                    // publish_status equals Webservices.PUBLISH_PROFILE.
                                    if(jObj.getString("publish_status").equals(Webservices.PUBLISH_PROFILE)){
                                        appPreferences.setIsProfileVisible(true);
                                    }else{
                                        appPreferences.setIsProfileVisible(false);
                                    }

                                    appPreferences.setUserInfo(info);
                                    appPreferences.setIsUserRegistered(true);
                                    // Redirect re-reads the record just saved, so it has to be
                                    // stored first.
                                    Redirect();

                                }else{
                                    appPreferences.setIsUserLoggedIn(false);
                                    showLogin();
                                    ShowMessage(getString(R.string.msg_user_deleted));
                                    LogoutFacebook();

                                }
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            LogoutFacebook();
                        }

                    }else{
                        // Error response
                        response.code();
                        Log.e("Error",response.errorBody().toString());
                        LogoutFacebook();
                        showLogin();

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    Log.e(TAG, "Error: "+error+ " ") ;
                    error.printStackTrace();
                    Toast.makeText(context,getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    showLogin();

                }
            });
        } else {

            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs in with email and password; the login button calls it, and so does update_user_info
     * after a successful registration.
     */
    private void login_user(String email, String pass){
        if (Utils.isConnected(context)) {

            new RestClient("https://api.example/index.php/api/", context);
            Call<String> call = RestClient.get().login_user(email,pass);

            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // request successful (status code 200, 201)
                        String result = response.body().toString();

                        try {

                            // Bare JSON nulls become a quoted space so getString returns text; for
                            // example {"City":null} becomes {"City":" "}. The lookarounds match
                            // null only as a whole value after ":", "," or "[" and before ",", "}"
                            // or "]".
                            if (result.contains("null")){
                                result = result.replaceAll("(?<=[:,\\[])\\s*null(?=\\s*[,}\\]])", "\" \"");
                            }

                            JSONObject jObj = new JSONObject(result).getJSONObject("Result");

                                // Same rule as the social check: only EmailStatus containing "1"
                                // counts as an active account.
                                if(jObj.getString("EmailStatus").contains("1")){

                                    appPreferences.setIsUserRegistered(true);
                                    LoginInfo info = new LoginInfo();
                                    info.setUser_id(jObj.getString("UserID"));
                                    info.setName(jObj.getString("Fname")+" "+jObj.getString("Lname"));
                                    info.setProfile_pic(Utils.setDefaultPhoto(jObj.getString("DefaultPhoto"),jObj.getString("photo_url")));
                                    info.setEmail(jObj.getString("EmailAddress"));
                                    info.setDate_joined(jObj.getString("SignupDate"));
                                    info.setCountry(jObj.getString("Country"));
                                    info.setCity(jObj.getString("City"));
                                    info.setGender(jObj.getString("Gender"));
                                    info.setBirthYear(jObj.getString("BYear"));

                                    // The record is saved before Redirect, which reads it back.
                                    appPreferences.setUserInfo(info);
                                    if(jObj.getString("publish_status").equals(Webservices.PUBLISH_PROFILE)){
                                        appPreferences.setIsProfileVisible(true);
                                    }else{
                                        appPreferences.setIsProfileVisible(false);
                                    }
                                    Redirect();

                                }else{
                                    appPreferences.setIsUserLoggedIn(false);
                                    showLogin();
                                    ShowMessage(getString(R.string.msg_user_deleted));
                                }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            // A reply that cannot be parsed, or that lacks a key, shows the login
                            // form without social options and a generic error.
                            ShowLoginLayoutWithOptions(false);
                            ShowMessage(getString(R.string.something_wrong));
                        }

                    }else{
                        // Error response
                        response.code();
                        Log.e("Error",response.message().toString());
                        // Any non-2xx reply is reported as a wrong email or password.
                        appPreferences.setIsUserLoggedIn(false);
                        ShowLoginLayoutWithOptions(false);
                        ShowMessage(getString(R.string.error_invalid_email_pass));

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    // A network failure marks the user logged out and shows the login form without
                    // social options.
                    appPreferences.setIsUserLoggedIn(false);
                    Log.e(TAG, "Error: "+error+ " ") ;
                    error.printStackTrace();
                    Toast.makeText(context,getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    ShowLoginLayoutWithOptions(false);
                }
            });
        } else {
            Log.e(TAG,getString(R.string.network_error));

            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the device's country and city through the cached client, called once from onCreate;
     * country only reaches registration if the reply arrives before update_user_info runs.
     */
    private void get_user_location(){
        if (Utils.isConnected(context)) {

            new RestClientCached("https://services.example/webservices/index.php/api/v1.0/", context);
            Call<String> call = RestClientCached.get().get_user_location();

            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        // request successful (status code 200, 201)
                        String result = response.body().toString();
                        JSONObject obj = null;
                        try {
                             obj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Only is_success equal to 1 is used; country goes both to the field
                            // sent on registration and to preferences, city only to preferences.
                            if(obj != null && obj.getInt("is_success") ==1){

                                if(obj!=null){
                                    country = obj.getJSONObject("response").getString("country");
                                    appPreferences.setCountry(country);
                                    appPreferences.setCity(obj.getJSONObject("response").getString("city"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{
                        // Error response
                        response.code();
                        Log.e("Error",response.errorBody().toString());

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    error.printStackTrace();

                }
            });
        } else {
            Log.e(TAG,getString(R.string.network_error));
        }
    }

    /**
     * Final step of every successful path: the stored record decides between closing the screen
     * and asking the user to complete the profile.
     */
    private void Redirect(){
        loginInfo = appPreferences.getUserInfo();
        // Complete record: mark the user logged in, switch the inbox and proposals screens to
        // their logged-in layout, and finish.
        if(appPreferences.isInfoValid(loginInfo)){
            appPreferences.setIsUserLoggedIn(true);
            InboxFragment.SetLoggedInLayout();
            ProposalsFragment.SetLoggedInLayout();
            Toast.makeText(context,getString(R.string.login_sucess),Toast.LENGTH_SHORT).show();
            finish();
        }else {
            // Incomplete record: the user stays logged out and the review page opens for the
            // stored data.
            appPreferences.setIsUserLoggedIn(false);
            showProfileReviewPage();
        }
    }
    /**
     * Double-tap exit: a press shows the login form, sets the flag and a toast, and a task posted
     * for 2000 ms clears the flag; a second press inside that time, while can_exit is true, goes
     * through the default back handling and finishes.
     */
    @Override
    public void onBackPressed() {
        // Any open snackbar is closed first so it does not stay over the new layout.
        DismissMessage();
        if(can_exit && doubleBackToExitPressedOnce ){
            super.onBackPressed();
            finish();
        }
        if(layout_register_visible)

        {
            showLogin();
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.tap_exit, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Shows an indefinite snackbar that stays until OK is pressed or DismissMessage runs; it is
     * kept in the field so later layout changes can close it.
     */
    private void ShowMessage(String msg){

        // Show Snackbar
        snackbar = Snackbar
                .make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
        // Changing action button text color
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        // snackbar_text is the support library's id for the message view; this lookup is needed to
        // recolour the text.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        snackbar.show();
    }
    private void DismissMessage(){
        if(snackbar!=null && snackbar.isShown()){
            snackbar.dismiss();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; a problem the user can resolve shows
     * the system dialog with request code 9000, and both failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                Log.e(TAG, "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Called by ProfileReviewFragment: hides the login panels and the dialog, then reveals the
     * fragment container; any exception is only printed.
     */
    @Override
    public void OnProfileReviewFragment(Boolean isAttached) {
        try {
            profile_layout.setVisibility(View.GONE);
            login_options.setVisibility(View.GONE);
            hideDialog();
            profile_review_layout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progress(true, 0) makes the dialog an indeterminate spinner with no maximum.
     */
    private void buildDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(R.string.txt_wait)
                .content(R.string.txt_logging_in)
                .progress(true, 0)
                .itemsGravity(GravityEnum.CENTER);
        materialDialog = builder.build();
    }

    /**
     * The NullPointerException catch covers the case where the dialog was never built.
     */
    private void showDialog() {
        try {
            materialDialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideDialog() {
        try {
            // Dismisses only while the dialog is showing, so calling this when it is already
            // hidden does nothing.
            if (materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
