/*
 * Shows and edits the user's match filters (preferred gender, marital status, country, age range)
 * plus account disable and delete actions, all backed by AppPreferences. onCreateView sets up the
 * toolbar, then LoadUI finds every view, wires listeners and calls SetData to fill the views from
 * stored preferences. List and country dialogs write their choice into a TextView, and
 * SetPreferences then derives the stored values from those TextViews' text, so the shown labels
 * are the source of truth. The age bar and location switch instead write preferences directly. The
 * host activity must implement the listener interface, which is told true on attach and false on
 * detach.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.Others;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.appyvet.rangebar.RangeBar;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.juanpabloprado.countrypicker.CountryPicker;
import com.juanpabloprado.countrypicker.CountryPickerListener;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.NearByFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single onClick, chosen by view id, serves the country, gender and status rows and both account
 * buttons.
 */
public class SettingFragment extends Fragment implements View.OnClickListener{

    private String TAG = SettingFragment.class.getSimpleName();
    private AppPreferences appPreferences ;
    /**
     * Assigned from getActivity() in onCreate and reused by dialogs, toasts and the Retrofit
     * callbacks that run after a request returns.
     */
    private Context context;

    Button btn_delete,btn_disable;

    RelativeLayout item_gender,item_with_status,item_country;
    TextView txt_country,txt_gender,txt_status,txt_ages;
    TextView txt_facebook_status,txt_google_status,txt_email,txt_joined;
    LinearLayout layout_account_options,item_any_location;

    LoginInfo mInfo;
    SwitchCompat switch_pref_location_all,switch_show_my_age;
    RangeBar rangebar;

    String pref_gender,pref_status;
    /**
     * Holds the text of the most recent list dialog choice.
     */
    String value;

    Toolbar toolbar;
    /**
     * Keeps the country text shown before switching to "any", so unchecking the switch restores
     * it; starting empty, unchecking before any country was chosen stores "", which SetData reads
     * as no country filter.
     */
    String last_preferred_location = "";

    /**
     * Set in onAttach, which throws if the host lacks the interface, so later calls treat it as
     * present.
     */
    private OnUserFragmentListenerForSettings mListener;

    public SettingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so the activity is available here.
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();

        // facebook logs
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setIsDebugEnabled(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is leaving, mirroring the true sent from onAttach.
        mListener.OnUserFragmentListener(false);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        super.onAttach(context);
        // Fails the attach straight away when the host cannot receive the attach and detach
        // notices.
        if (context instanceof OnUserFragmentListenerForSettings) {
            mListener = (OnUserFragmentListenerForSettings) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener.OnUserFragmentListener(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Setup Toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Setting");
        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // LoadUI has to run first because it assigns layout_account_options, which is toggled just
        // below; the account section shows only for a logged-in user.
        LoadUI(view);

        // Layout options for Account
        if(appPreferences.getIsUserLoggedIn()){
            layout_account_options.setVisibility(View.VISIBLE);
        }
        else{
            layout_account_options.setVisibility(View.GONE);
        }
        return view;
    }

    private void LoadUI(View view) {
        btn_delete = (Button) view.findViewById(R.id.btnDelete);
        btn_disable = (Button) view.findViewById(R.id.btnDisable);
        switch_show_my_age = (SwitchCompat) view.findViewById(R.id.pref_my_age_switch);
        switch_pref_location_all = (SwitchCompat) view.findViewById(R.id.pref_location_all);
        rangebar = (RangeBar) view.findViewById(R.id.rangebar);

        try{
            // Stored min and max are strings; a non-numeric value throws NumberFormatException, a
            // subclass of IllegalArgumentException, so it is caught here too, along with any
            // IllegalArgumentException the bar raises, and the bar keeps its defaults.
            rangebar.setRangePinsByValue(Float.valueOf(appPreferences.getAgeMin()),Float.valueOf(appPreferences.getAgeMax()));
        }
        catch (IllegalArgumentException e){
            e.printStackTrace();
        }


        item_gender = (RelativeLayout) view.findViewById(R.id.item_gender);
        item_with_status = (RelativeLayout) view.findViewById(R.id.item_status);
        item_country = (RelativeLayout) view.findViewById(R.id.item_country);

        layout_account_options = (LinearLayout ) view.findViewById(R.id.layout_account_options);
        item_any_location = (LinearLayout) view.findViewById(R.id.item_any_location);


        txt_country = (TextView) view.findViewById(R.id.txt_country);
        txt_gender = (TextView) view.findViewById(R.id.txt_gender);
        txt_status = (TextView) view.findViewById(R.id.txt_status);
        txt_ages = (TextView) view.findViewById(R.id.txt_ages);

        txt_facebook_status = (TextView) view.findViewById(R.id.fb_status);
        txt_google_status = (TextView) view.findViewById(R.id.google_status);
        txt_email = (TextView) view.findViewById(R.id.user_email);
        txt_joined = (TextView) view.findViewById(R.id.user_joined);

        // All five clickable views share this fragment's onClick.
        item_country.setOnClickListener(this);
        item_gender.setOnClickListener(this);
        item_with_status.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_disable.setOnClickListener(this);

        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            // Each pin move saves both ends at once, with no separate save step: pins at 25 and 40
            // show "25 yrs to  40 yrs" and store "25" and "40".
            @Override   public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                txt_ages.setText(leftPinValue+" yrs to  "+rightPinValue+" yrs");
                appPreferences.setAgeMin(leftPinValue);
                appPreferences.setAgeMax(rightPinValue);
            }
        });


        // This switch only logs its state; nothing is stored.
        switch_show_my_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_show_my_age.isChecked()) {
                    Log.i(TAG, "The Photo switch was enabled");
                } else {
                    Log.i(TAG, "The Photo switch was disabled");
                }
            }
        });

        switch_pref_location_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // txt_country follows, as SetPreferences stores what it shows
                if (switch_pref_location_all.isChecked()) {
                    item_country.setVisibility(View.GONE);
                    // Saved before the text is replaced, so the off branch can put it back.
                    last_preferred_location = txt_country.getText().toString();
                    txt_country.setText(getString(R.string.any));
                    // An empty country means no location filter, the same convention SetData and
                    // SetPreferences use.
                    appPreferences.setPreferredCountry("");
                } else {
                    item_country.setVisibility(View.VISIBLE);
                    txt_country.setText(last_preferred_location);
                    appPreferences.setPreferredCountry(last_preferred_location);
                }
            }
        });

        // Runs last so every view it fills exists; its setChecked calls do not fire the switch's
        // OnClickListener, which reacts to clicks only.
        SetData();
    }

    private void SetData() {

        // Kept in the field because the disable and delete confirmations read the user id from it.
        mInfo = appPreferences.getUserInfo();
        txt_email.setText(getString(R.string.txt_user_email) + " " + mInfo.getEmail());
        txt_joined.setText(getString(R.string.txt_user_joined) + " " + mInfo.getDate_joined());
        txt_ages.setText(appPreferences.getAgeMin()+" yrs to "+appPreferences.getAgeMax()+" yrs");

        // matches("") is true only for an empty string, which is how "no preference" is stored;
        // the "all" label is shown instead.
        if(appPreferences.getUserPreferredGender().matches("")){
            txt_gender.setText(getString(R.string.all));

        }
        else{
            txt_gender.setText(appPreferences.getUserPreferredGender());
        }
        if(appPreferences.getUserPreferredStatus().matches("")){
            txt_status.setText(getString(R.string.all));

        }
        else{
            txt_status.setText(appPreferences.getUserPreferredStatus());
        }
        // With no stored country the switch starts checked and item_any_location is hidden, while
        // item_country stays visible.
        if(appPreferences.getPreferredCountry().matches("")){
            txt_country.setText(getString(R.string.any));
            switch_pref_location_all.setChecked(true);
            item_any_location.setVisibility(View.GONE);
            item_country.setVisibility(View.VISIBLE);
        }

        else{
            txt_country.setText(appPreferences.getPreferredCountry());
            // Seeds the restore value so unchecking the switch later brings back this stored
            // country.
            last_preferred_location = appPreferences.getPreferredCountry();
            switch_pref_location_all.setChecked(false);
            item_any_location.setVisibility(View.VISIBLE);
            item_country.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.item_gender:

                ShowListDialog(getString(R.string.txt_pref_show_gender),R.array.gender_array_all,txt_gender);
                break;
            case R.id.item_status:

                ShowListDialog(getString(R.string.txt_status),R.array.status_array,txt_status);
                break;

            case R.id.item_country:

                // The choice is written into txt_country, and SetPreferences then reads it back to
                // store it.
                final CountryPicker picker = CountryPicker.getInstance("Select Country",new CountryPickerListener() {

                    @Override
                    public void onSelectCountry(String name, String code) {
                        txt_country.setText(name);
                        SetPreferences();
                        // The dialog is found through the tag given to show(), since the final
                        // picker variable cannot be referenced inside its own initializer.
                        DialogFragment picker = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CountryPicker");
                        picker.dismiss();
                    }
                });
                picker.show(getActivity().getSupportFragmentManager(), "CountryPicker");
                break;

            case R.id.btnDisable:
                // The disable button confirms first; yes calls delete_user when a network is
                // available, otherwise a network error toast is shown and nothing is sent.
                new MaterialDialog.Builder(context)
                        .theme(Theme.LIGHT)
                        .title(R.string.alert)
                        .content(R.string.msg_disable_account)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                if(Utils.isConnected(context)){
                                    delete_user(mInfo.getUser_id());
                                }
                                else {
                                    Toast.makeText(context,getString(R.string.network_error),Toast.LENGTH_LONG).show();
                                }

                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                        .show();
                break;

            case R.id.btnDelete:
                // The delete button follows the same confirm-then-check-network flow but calls
                // delete_account.
                new MaterialDialog.Builder(context)
                        .theme(Theme.LIGHT)
                        .title(R.string.alert)
                        .content(R.string.msg_delete_account)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if(Utils.isConnected(context)){
                                    delete_account(mInfo.getUser_id());
                                }
                                else {
                                    Toast.makeText(context,getString(R.string.network_error),Toast.LENGTH_LONG).show();
                                }
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                        .show();
                break;
        }

    }

    /**
     * Opens a single-choice list that always preselects index 0, not the current value; the picked
     * text goes into txt_view, then SetPreferences recomputes all three stored filters from the
     * labels, and returning true accepts the selection.
     */
    private void ShowListDialog(String heading,int array,final TextView txt_view) {
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(heading)
                .items(array)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        value = text.toString();
                        txt_view.setText(value);
                       SetPreferences();
                        return true;
                    }
                })
                .positiveText(R.string.set)
                .show();
    }

    /**
     * Implemented by the host activity, which is passed true from onAttach and false from
     * onDetach.
     */
    public interface OnUserFragmentListenerForSettings {
        void OnUserFragmentListener(Boolean attached);
    }


    /**
     * Sends the account deletion request asynchronously. On a successful response it clears the
     * logged-in and registered flags, overwrites the stored user info with blank fields, ends any
     * Facebook session and leaves this screen; an error status or a failed call only logs and
     * shows a generic toast, leaving stored state as it was.
     */
    private void delete_account(String user_id) {
        new RestClient("https://api.example/index.php/api/",context);
        Call<String> call = RestClient.get().delete_account(user_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    String success = response.body().toString();
                    appPreferences.setIsUserLoggedIn(false);
                    appPreferences.setIsUserRegistered(false);

                    // A blanked profile is saved so later readers of getUserInfo no longer get the
                    // removed account's email, password or id.
                    LoginInfo mInfo = new LoginInfo();
                    mInfo.setName(context.getString(R.string.empty));
                    mInfo.setEmail(context.getString(R.string.empty));
                    mInfo.setPassword(context.getString(R.string.empty));
                    mInfo.setProfile_pic(context.getString(R.string.empty));
                    mInfo.setUser_id(context.getString(R.string.empty));

                    appPreferences.setUserInfo(mInfo);

                    // Logs out of Facebook only when a token is present.
                    if(AccessToken.getCurrentAccessToken()!=null){
                        LoginManager.getInstance().logOut();
                    }

                    // The response may come after the fragment is gone, when getActivity() would
                    // be null, so the back stack is popped only while the fragment is still added.
                    if (isAdded()) getActivity().getSupportFragmentManager().popBackStack();

                    Toast.makeText(context,context.getString(R.string.msg_delete_success),Toast.LENGTH_LONG).show();
                }

                else{
                    int statusCode  = response.code();
                    Log.e("Error", response.errorBody().toString());
                    Toast.makeText(context,context.getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Log.e("Error", t+" ");
                Toast.makeText(context,context.getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Like delete_account, but on success it only clears the logged-in and registered flags; the
     * stored user info and any Facebook session are kept.
     */
    private void delete_user(String user_id) {
        new RestClient("https://api.example/index.php/api/",context);
        Call<String> call = RestClient.get().delete_user(user_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    String success = response.body().toString();
                    appPreferences.setIsUserLoggedIn(false);
                    appPreferences.setIsUserRegistered(false);
                    if (isAdded()) getActivity().getSupportFragmentManager().popBackStack();
                    Toast.makeText(context,context.getString(R.string.msg_disable_success),Toast.LENGTH_LONG).show();
                }

                else{
                    int statusCode  = response.code();
                    Log.e("Error", response.errorBody().toString());
                    Toast.makeText(context,context.getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Log.e("Error", t+" ");
                Toast.makeText(context,context.getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Converts the shown labels into stored filters by substring checks. A gender label containing
     * "Both" or "All", or a status label containing "Doesn't Matter" or "All", is stored as "",
     * meaning no filter; any other label is stored verbatim. Country text containing "Any" stores
     * "" and checks the switch, otherwise the text is stored and the switch unchecked;
     * item_any_location is shown in both cases.
     */
    private void SetPreferences(){

        if(txt_gender.getText().toString().contains("Both") || txt_gender.getText().toString().contains("All")){
            appPreferences.setUserPreferredGender("");
        }
        else {
            appPreferences.setUserPreferredGender(txt_gender.getText().toString());
        }

        if(txt_status.getText().toString().contains("Doesn't Matter") || txt_status.getText().toString().contains("All")){
            appPreferences.setUserPreferredStatus("");

        }
        else {
            appPreferences.setUserPreferredStatus(txt_status.getText().toString());

        }

        if(txt_country.getText().toString().contains("Any"))
        {
            appPreferences.setPreferredCountry("");
            item_any_location.setVisibility(View.VISIBLE);
            // setChecked does not run the switch's OnClickListener, so last_preferred_location is
            // not updated by this path.
            switch_pref_location_all.setChecked(true);
        }
        else {
            appPreferences.setPreferredCountry(txt_country.getText().toString());
            item_any_location.setVisibility(View.VISIBLE);
            switch_pref_location_all.setChecked(false);

        }

    }


    @Override
    public void onPause() {
        // Leaving the screen asks both list fragments to reload so changed filters take effect;
        // when offline no refresh is requested.
        if(Utils.isConnected(context)){
            DiscoverFragment.RefreshHome();
            NearByFragment.RefreshList();
        }
        super.onPause();
    }
}
