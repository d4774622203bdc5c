/*
 * Lets the user set search filters (gender, status, country, religion, language, age range and a
 * name) and runs a search by showing a SearchResultFragment. One layout holds three areas: the
 * options scroll view, the search_content container for results, and the main_content container
 * for detail or conversation pages. The fragment callbacks switch between these by changing
 * visibility. The choices are kept as text in TextViews and copied into a Search object only when
 * a search starts, apart from the age range, which the range bar writes straight into the Search.
 * The search needs a network connection; without one only a message is shown.
 */
package com.solrera.islamic.nikah.marriage.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.appyvet.rangebar.RangeBar;
import com.juanpabloprado.countrypicker.CountryPicker;
import com.juanpabloprado.countrypicker.CountryPickerListener;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.DetailPageFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.ConversationFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.Search;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

public class SearchOptionsActivity extends AppCompatActivity implements View.OnClickListener, DetailPageFragment.OnDetailPageListener, SearchResultFragment.OnSearchResultListener, ConversationFragment.OnConversationListener {
    private static final String TAG = SearchOptionsActivity.class
            .getSimpleName();
    /**
     * Clickable option rows. Each opens a picker that writes its choice into the matching txt_
     * label.
     */
    RelativeLayout item_gender, item_status, item_location, item_religion, item_language;
    LoginInfo mInfo;
    /**
     * Last choice picked in any list dialog.
     */
    String value;
    TextView txt_gender, txt_status, txt_location, txt_religion, txt_language, txt_ages;
    RangeBar rangebar;
    private NestedScrollView layout_search_options;
    private AppPreferences appPreferences;
    private Context context;
    private EditText edit_search;
    private Button btn_search, btn_search_toolbar;
    /**
     * Created in onCreate after LoadUI. It is filled by the range bar listener, SetValues and
     * searchThis, then handed to SearchResultFragment.
     */
    Search search_keywords;
    /**
     * search_results is the search_content container; main_content hosts detail and conversation
     * pages opened from the results.
     */
    FrameLayout search_results, main_content;
    Toolbar toolbar;

    /**
     * Handles taps on the option rows registered in LoadUI; ids that are not listed fall through
     * and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_gender:
                ShowListDialog(getString(R.string.txt_pref_show_gender), R.array.gender_array_all, txt_gender);
                break;
            case R.id.item_location:
                // The listener dismisses the picker by finding it under the tag "CountryPicker",
                // so that tag must match the one passed to show below.
                CountryPicker picker = CountryPicker.getInstance("Select Country", new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {
                        txt_location.setText(name);
                        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("CountryPicker");
                        dialogFragment.dismiss();
                    }
                });
                picker.show(getSupportFragmentManager(), "CountryPicker");
                break;
            case R.id.item_status:
                ShowListDialog(getString(R.string.txt_status), R.array.status_array, txt_status);
                break;
            case R.id.item_language:
                ShowListDialog(getString(R.string.txt_language), R.array.language_spoken, txt_language);
                break;
            case R.id.item_religion:
                ShowListDialog(getString(R.string.txt_religion), R.array.religion, txt_religion);
                break;
            default:
                break;
        }

    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it follows the same rules as the
     * hardware Back button.
     */
    private void setupToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        /**
         *Setup the toolbar
         */
        setSupportActionBar(toolbar);
        /**
         * Set title to the toolbar
         */
        getSupportActionBar().setTitle(title);

        /**
         * Enable up navigation
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /**
         * Back Button Click Listener
         */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Reads the labels at search time. Any label that reads as a wildcard becomes an empty string,
     * which leaves that filter unset.
     */
    private void SetValues() {
        search_keywords.setGender(ValidateAndSet(txt_gender.getText().toString()));
        search_keywords.setStatus((ValidateAndSet(txt_status.getText().toString())));
        search_keywords.setCountry(ValidateAndSet(txt_location.getText().toString()));
        search_keywords.setReligion((ValidateAndSet(txt_religion.getText().toString())));
        search_keywords.setLanguage((ValidateAndSet(txt_language.getText().toString())));
    }

    /**
     * Order matters here: the views must be loaded before the restore checks call the listeners,
     * and the Search must exist before any range bar change or search click uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appPreferences = MainApplication.getAppPreferences();
        mInfo = appPreferences.getUserInfo();

        setContentView(R.layout.activity_search_options);
        setupToolbar(getString(R.string.search));
        LoadUI();
        // Pages restored with the activity were attached before these views were loaded.
        if (getSupportFragmentManager().findFragmentById(R.id.search_content) != null) OnSearchResultListener(true);
        if (getSupportFragmentManager().findFragmentById(R.id.main_content) != null) OnConversationListener(true);
        search_keywords = new Search();

        btn_search_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(SearchOptionsActivity.this);
                searchThis();
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(SearchOptionsActivity.this);
                searchThis();
            }
        });
    }

    /**
     * The name comes straight from the edit box with no validation, so an empty box gives an empty
     * name. The other fields are copied first by SetValues.
     */
    private void searchThis() {
        SetValues();
        search_keywords.setName(edit_search.getText().toString());
        if (Utils.isConnected(context)) {
            search_results.setVisibility(View.VISIBLE);
            layout_search_options.setVisibility(View.GONE);
            Utils.hideKeyboard(this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Each search replaces the previous result fragment and adds a back-stack entry named
            // after the fragment class.
            ft.replace(R.id.search_content, SearchResultFragment.newInstance(search_keywords));
            ft.addToBackStack(SearchResultFragment.class.getSimpleName());
            ft.commit();
        } else
            MainActivity.ShowMessage(getString(R.string.check_internet));
    }

    /**
     * Binds all views and wires the option rows to this activity's onClick. It must run after
     * setContentView.
     */
    private void LoadUI() {
        search_results = (FrameLayout) findViewById(R.id.search_content);
        main_content = (FrameLayout) findViewById(R.id.main_content);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search_toolbar = (Button) findViewById(R.id.btn_search_toolbar);
        edit_search = (EditText) findViewById(R.id.edit_search);
        layout_search_options = (NestedScrollView) findViewById(R.id.search_options);
        item_gender = (RelativeLayout) findViewById(R.id.item_gender);
        item_location = (RelativeLayout) findViewById(R.id.item_location);
        item_status = (RelativeLayout) findViewById(R.id.item_status);
        item_religion = (RelativeLayout) findViewById(R.id.item_religion);
        item_language = (RelativeLayout) findViewById(R.id.item_language);
        rangebar = (RangeBar) findViewById(R.id.rangebar);

        txt_gender = (TextView) findViewById(R.id.txt_gender);
        txt_location = (TextView) findViewById(R.id.txt_location);
        txt_status = (TextView) findViewById(R.id.txt_status);
        txt_religion = (TextView) findViewById(R.id.txt_religion);
        txt_language = (TextView) findViewById(R.id.txt_language);
        txt_ages = (TextView) findViewById(R.id.txt_ages);

        item_gender.setOnClickListener(this);
        item_location.setOnClickListener(this);
        item_status.setOnClickListener(this);
        item_religion.setOnClickListener(this);
        item_language.setOnClickListener(this);
        // Shows the range bar's starting pins at once, but the Search gets age values only when
        // the listener below fires.
        txt_ages.setText(rangebar.getLeftPinValue() + " yrs to  " + rangebar.getRightPinValue() + " yrs");
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                txt_ages.setText(leftPinValue + " yrs to  " + rightPinValue + " yrs");
                // Reads search_keywords when a pin moves, so it updates the Search created later
                // in onCreate.
                search_keywords.setAge_from(leftPinValue);
                search_keywords.setAge_to(rightPinValue);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Preselects the first item. Each selection writes straight into txt_view and returns true to
     * keep it; the positive button only closes the dialog.
     */
    private void ShowListDialog(String heading, int array, final TextView txt_view) {
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(heading)
                .items(array)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        value = text.toString();
                        txt_view.setText(value);
                        return true;
                    }
                })
                .positiveText(R.string.set)
                .show();

    }

    /**
     * The match is by substring and case-sensitive: a label such as "Any" or "Doesn't Matter"
     * returns "", while a real value like a country name passes through unchanged.
     */
    private String ValidateAndSet(String value) {
        if (value.contains("Doesn't Matter") || value.contains("Any") || value.contains("All") || value.contains("Both")) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Counts the framework fragment manager's back stack, not the support one used by searchThis.
     * When that count is zero, Back finishes the activity while the options form is visible;
     * otherwise FragmentActivity's default handling pops the support back stack or finishes.
     */
    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();

        if (count == 0) {
            if (layout_search_options.getVisibility() == View.VISIBLE)
                finish();
            else
                super.onBackPressed();
        }
    }


    /**
     * While a conversation is attached it fills the screen and the toolbar is hidden; when it
     * detaches, the results and the toolbar come back.
     */
    @Override
    public void OnConversationListener(boolean isAttached) {
        if (main_content == null) return; // restored before onCreate loaded the views
        if (isAttached) {
            layout_search_options.setVisibility(View.GONE);
            main_content.setVisibility(View.VISIBLE);
            search_results.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        } else {
            layout_search_options.setVisibility(View.GONE);
            main_content.setVisibility(View.GONE);
            search_results.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the same visibility switch as the conversation callback; only isAttached is read.
     */
    @Override
    public void OnDetailPageListener(Boolean isAttached, Boolean show_toolbar, String data) {
        if (main_content == null) return; // restored before onCreate loaded the views
        if (isAttached) {
            layout_search_options.setVisibility(View.GONE);
            main_content.setVisibility(View.VISIBLE);
            search_results.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        } else {
            layout_search_options.setVisibility(View.GONE);
            main_content.setVisibility(View.GONE);
            search_results.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaching results hides the options form and the toolbar's search button. Detaching restores
     * the form. A call made before LoadUI assigns the views ends in the logged
     * NullPointerException instead of a crash.
     */
    @Override
    public void OnSearchResultListener(boolean isAttached) {
        try {

            if (isAttached) {
                layout_search_options.setVisibility(View.GONE);
                main_content.setVisibility(View.GONE);
                search_results.setVisibility(View.VISIBLE);
                btn_search_toolbar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                layout_search_options.setVisibility(View.VISIBLE);
                main_content.setVisibility(View.GONE);
                search_results.setVisibility(View.GONE);
                btn_search_toolbar.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

            }
        } catch (NullPointerException ex) {
            Log.e(TAG, "OnSearchResultListener: " + ex.toString());
        }
    }
}
