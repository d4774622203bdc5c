/*
 * Shows one member's profile: a photo pager, basic, work and family details, an optional voice
 * clip player, a favourite toggle and a propose action. The profile comes from the arguments built
 * by newInstance. It is either drawn at once by setAlViews, or fetched through getDetailOfUser,
 * whose callback replaces userInfo and then calls setAlViews. setSubscriptionLayout runs from
 * setAlViews and on every onResume, and decides which cards show from login, subscription, ad
 * reward and local proposal state. The host activity must implement OnDetailPageListener, and the
 * MediaPlayer lives from onCreate until onDestroy.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.UserFragments;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.LoginActivity;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.SubscriptionActivity;
import com.solrera.islamic.nikah.marriage.app.adapters.ListAdapter;
import com.solrera.islamic.nikah.marriage.app.adapters.Others.TabImageAdapter;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.FavouriteFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.NearByFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.ImageViewers.ImageSlider;
import com.solrera.islamic.nikah.marriage.app.fragments.ImageViewers.ImageViewerFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.ConversationFragment;
import com.solrera.islamic.nikah.marriage.app.models.Album;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.MessageInfo;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.models.User.UserResponse;
import com.solrera.islamic.nikah.marriage.app.search.SearchResultFragment;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.PurchaseInfo;
import com.solrera.islamic.nikah.marriage.app.utils.UserInfoDBClass;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.Webservices;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClientCached;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created through newInstance so that getArguments carries the user, flags, list position
 * and adapter type that onCreateView reads. It must also be attached to an AppCompatActivity that
 * implements OnDetailPageListener.
 */
public class DetailPageFragment extends Fragment {

    /**
     * Set to the hosting activity in onCreate. Because it is static, every instance shares it and
     * each new instance's onCreate overwrites it. Later code casts it to FragmentActivity to reach
     * the support fragment manager.
     */
    private static Context context;
    String TAG = DetailPageFragment.class.getSimpleName();
    /**
     * Value views filled by setAlViews. Header fields such as profession or age are hidden
     * outright when their value fails Utils.isValidData.
     */
    TextView name, profession, age, gender, mStatus, address, bio, dob, weight, height, income, education, professiondetail, borneIn,
            relegion, mLanguage, fatherName, fatherprofes, brothers, sisters, mBrothers, mSisters, family_value, about_family;
    ViewPager viewPager;
    FloatingActionButton fab;
    CoordinatorLayout coordinatorLayout;
    Webservices webservices;
    User userInfo;
    String message = "";
    TabLayout tabLayout;
    /**
     * Collects each user fetched by getDetailOfUser. The enqueue is asynchronous, so the list
     * returned by that method does not yet hold the user requested by the same call.
     */
    List<User> userInfoList = new ArrayList<>();
    /**
     * Row containers that wrap a label and its value. Their visibility after the
     * Utils.ValidateVisibility calls is what Utils.isViewFilled inspects to decide whether a
     * section's no-info text shows.
     */
    LinearLayout item_weight, item_height, item_income, item_education, item_profession, item_born_in, item_language, item_religion, item_dob, item_family_value,
            item_father_profession, item_father_name, item_brothers, item_sisters, item_about_family, item_brothers_married, item_sisters_married;
    /**
     * Holds the default photo, then photo1 to photo5, in the same order as userAlbumList. So index
     * i here is album position i, and setAlViews relies on this when it maps pager pages back to
     * album positions.
     */
    String[] URL = new String[6];
    Button btn_propose, btn_login;
    Toolbar toolbar;
    NestedScrollView scrollView;
    CollapsingToolbarLayout collapsingToolbar;
    String firstName = "", lastName = "";
    EditText edit_msg;
    View positiveAction;
    Bundle savedInstances;
    LoginInfo info;
    private AppPreferences appPreferences;
    UserInfoDBClass userInfoDBClass;
    CardView bio_card;
    private OnDetailPageListener mListener;
    /**
     * The ListAdapter.ADAPTER_TYPE name taken from the arguments. It selects which list fragment
     * RefreshAdapter updates, and the FAVOURITE value forces a fresh fetch in onCreateView.
     */
    String aType;
    /**
     * Row index of this user in the list that opened the page. It is handed back to that list's
     * setAsFavourite so the row's heart icon matches after a toggle.
     */
    int adapter_position;
    View view;
    /**
     * Rebuilt by setAlViews with exactly six entries, default photo first, including entries whose
     * path is not valid. It is passed whole to ImageSlider together with the album position of the
     * tapped page.
     */
    List<Album> userAlbumList;
    CardView section_propose;
    CardView section_contact;
    CardView section_basic, section_work, section_about, section_voice, section_info_message;
    TextView txt_message_info;
    private PurchaseInfo purchaseInfo;
    ImageButton buttonNex, buttonPrevious, ButtonPlay, ButtonPause;
    private SeekBar mSeekbar;
    private MediaPlayer mPlayer;
    /**
     * Track length and playback position in milliseconds. The seek bar uses them as max and
     * progress, and they are updated by onPrepared and by mRunnable.
     */
    private int mDuration = 0;
    private int mCurrentPosition = 0;
    private LinearLayout layout_play;
    /**
     * is_playing turns true once the first prepare finishes and stays true through pause and
     * completion, so later taps on play only start or pause. It returns to false in onStop
     * together with mPlayer.reset(). show_video_ad records that the user asked for an ad before
     * one was loaded, so onAdLoaded knows to show it.
     */
    private Boolean is_playing = false, show_video_ad = false;
    private Handler mHandler = new Handler();
    /**
     * Seek bar refresh loop. While a track has been prepared, it copies the player position into
     * the seek bar, refreshing the max whenever the player is actually playing. While paused, the
     * bar keeps the last position it copied.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && is_playing) {
                if (is_playing && mPlayer.isPlaying()) {
                    mCurrentPosition = mPlayer.getCurrentPosition();
                }
                if (mPlayer.isPlaying()) {
                    mDuration = mPlayer.getDuration();
                    mSeekbar.setMax(mDuration);
                }

                mSeekbar.setProgress(mCurrentPosition);
                if (mCurrentPosition > 0) {
                    if (mCurrentPosition < mDuration) {
                    }
                }
                // Re-registers the drag listener on each tick. A drag seeks only while playing and
                // only to a value strictly between 0 and the duration: with mDuration 30000,
                // dragging to 15000 seeks, while dragging to 0 is ignored.
                mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (mPlayer != null && fromUser && is_playing && mPlayer.isPlaying()) {
                            if (progress < mDuration && progress > 0)
                                mPlayer.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
            // Reposts itself every 10 ms whether or not anything is playing, so the loop runs
            // until its callback is removed. onStop removes it.
            mHandler.postDelayed(this, 10);
        }
    };
    ProgressWheel loading;
    private InterstitialAd mAd;
    private AdRequest adRequest;
    private Bundle params;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private MaterialDialog materialDialog;

    public DetailPageFragment() {
        // Required empty public constructor
    }

    /**
     * Passed as the limit and start index of getUserById. The response handler reads only the
     * first element of the returned list.
     */
    static String limit = "1", start_index = "0";

    /**
     * Packs the user (which must be Serializable for putSerializable) and the flags into the
     * arguments. The adapter type is stored by name(), so later code compares plain strings. For
     * example, call_web_service false with NEAR_BY draws the passed user directly, while the same
     * flag with FAVOURITE still triggers a fetch.
     */
    public static final DetailPageFragment newInstance(User user, Boolean call_web_service, Boolean is_proposal, int position, ListAdapter.ADAPTER_TYPE aType) {
        DetailPageFragment f = new DetailPageFragment();
        Bundle b = new Bundle();
        b.putSerializable("userInfo", user);
        b.putBoolean("call_webservice", call_web_service);
        b.putBoolean("is_proposal", is_proposal);
        b.putInt("position", position);
        b.putString("adapter_type", aType.name());
        f.setArguments(b);
        return f;
    }

    /**
     * Tells the host the page is going away, with show set to false and an empty profile name,
     * before the fragment detaches.
     */
    @Override
    public void onDetach() {
        mListener.OnDetailPageListener(false, true, "");
        super.onDetach();
    }

    /**
     * Binds the host as mListener and reports the page with an empty name, since the name is not
     * yet known. A host that does not implement OnDetailPageListener causes a RuntimeException at
     * attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDetailPageListener) {
            mListener = (OnDetailPageListener) context;
            mListener.OnDetailPageListener(true, true, "");
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Builds the state that must outlive view recreation: player, preferences, local database
     * helper, web service helper, loading dialog and interstitial ad. Loading the ad here gives it
     * time to be ready before the user taps watch in the subscription dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        userInfoDBClass = new UserInfoDBClass(context);
        mPlayer = new MediaPlayer();
        mPlayer.reset();
        appPreferences = MainApplication.getAppPreferences();
        purchaseInfo = MainApplication.getPurchaseInfo();
        savedInstances = savedInstanceState;
        info = appPreferences.getUserInfo();
        webservices = new Webservices(context);
        // Must come before loadRewardedVideo, because the ad listener's onAdLoaded and
        // onAdFailedToLoad dismiss materialDialog.
        buildDialog();
        mAd = new InterstitialAd(context);
        mAd.setAdUnitId(getString(R.string.video_ad_unit_id));
        loadRewardedVideo();
        // Request for the banner in onCreateView only. loadRewardedVideo builds its own request
        // for the interstitial.
        adRequest = new AdRequest.Builder().build();

        //analytics
        params = new Bundle();
        // Any exception while copying the login info is printed and skipped, leaving params with
        // whatever keys were set before it. params is then sent with every analytics event logged
        // in this fragment.
        try {
            params.putString("user_id", info.getUser_id());
            params.putString("user_name", info.getName());
            params.putString("gender", info.getGender());
            params.putString("country", info.getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the layout and binds views, then picks between drawing the passed user and fetching
     * it. It then wires the pager arrows, the voice player and the buttons, and finally applies
     * the login-based layout and the favourite button.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detail_page, container, false);
        mAdView = (AdView) view.findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        // Reads the field view, so it must follow the inflate above. It must also precede
        // setAlViews and shouldHideActionMenu, which use btn_propose and section_propose.
        InitiateTextViews();
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar_detail);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(context, android.R.color.transparent));
        collapsingToolbar.setContentScrimColor(ContextCompat.getColor(context, R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(ContextCompat.getColor(context, android.R.color.transparent));
        bio_card = (CardView) view.findViewById(R.id.bio_card);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        buttonNex = (ImageButton) view.findViewById(R.id.btnNextPage);
        buttonPrevious = (ImageButton) view.findViewById(R.id.btnPriviousPage);
        mSeekbar = (SeekBar) view.findViewById(R.id.seekBar);
        ButtonPlay = (ImageButton) view.findViewById(R.id.btnPlay);
        layout_play = (LinearLayout) view.findViewById(R.id.layout_play);
        loading = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        section_voice = (CardView) view.findViewById(R.id.section_voice);
        section_basic = (CardView) view.findViewById(R.id.section_basic);
        section_work = (CardView) view.findViewById(R.id.section_work);
        section_contact = (CardView) view.findViewById(R.id.section_contact);
        section_about = (CardView) view.findViewById(R.id.section_about);
        section_info_message = (CardView) view.findViewById(R.id.section_info_message);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        txt_message_info = (TextView) view.findViewById(R.id.txt_message_info);
        // Without arguments or without a user, nothing is drawn or fetched. Later steps such as
        // setupFab still read userInfo.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("userInfo") != null) {
                userInfo = new User();
                userInfo = (User) bundle.getSerializable("userInfo");
                if (Utils.isValidData(userInfo.getFname()))
                    firstName = Utils.upperCaseWords(userInfo.getFname());
                if (Utils.isValidData(userInfo.getLname()))
                    lastName = Utils.upperCaseWords(userInfo.getLname());
                // Passes the capitalised full name to the host. For example, "sara" and "khan"
                // become "Sara Khan" through Utils.upperCaseWords.
                mListener.OnDetailPageListener(true, true, firstName + " " + lastName);
                collapsingToolbar.setTitle(Utils.upperCaseWords(firstName + " " + lastName));
                adapter_position = bundle.getInt("position");
                aType = bundle.getString("adapter_type");
                // Draws from the arguments only when no fetch was requested and the page was not
                // opened from favourites. Any other case fetches fresh data by ID.
                if (!bundle.getBoolean("call_webservice") && !aType.equals("" + ListAdapter.ADAPTER_TYPE.FAVOURITE)) {
                    setAlViews();
                } else {
                    // For a proposal, the passed object describes the sender, so the sender ID is
                    // both fetched and compared against the logged-in user to decide whether the
                    // propose card shows.
                    if (bundle.getBoolean("is_proposal")) {
                        getDetailOfUser(userInfo.getSenderID());
                        shouldHideActionMenu(userInfo.getSenderID());
                    } else {
                        getDetailOfUser(userInfo.getUserID());
                        shouldHideActionMenu(userInfo.getUserID());
                    }
                }
            }
        }

        // Restores the arrows on a pager click. setAlViews hides them when there are fewer than
        // two photos.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setVisibility(View.VISIBLE);
                buttonNex.setVisibility(View.VISIBLE);

            }
        });

        buttonNex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();

            }
        });

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();

            }
        });

        // The first tap on a valid clip loads it from the network: setDataSource, then
        // prepareAsync, with the controls swapped for the spinner until onPrepared. Later taps
        // only toggle start and pause. An invalid clip path hides the whole voice card, and being
        // offline only shows a toast.
        ButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isPathValid(userInfo.getPhoto6())) {
                    if (Utils.isConnected(context)) {
                        // After onStop resets the player, is_playing is false again, so the next
                        // tap sets the data source and prepares again rather than calling start on
                        // an idle player.
                        if (!is_playing) {
                            layout_play.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            try {
                                try {
                                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mPlayer.setDataSource(userInfo.getPhoto6());
                                } catch (IOException e) {
                                    Log.e(TAG, "setDataSource: " + e.toString());
                                }
                                // An IllegalStateException here restores the play controls and
                                // hides the spinner, so the user can try again.
                                mPlayer.prepareAsync();
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "prepareAsync: " + e.toString());
                                layout_play.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!mPlayer.isPlaying()) {
                                mPlayer.start();
                                ButtonPlay.setImageResource(R.drawable.ic_pause_white_24dp);
                            } else {
                                mPlayer.pause();
                                ButtonPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            }
                        }
                    } else
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                    section_voice.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs when asynchronous preparation ends. It restores the controls, marks the clip as
        // loaded, starts playback and sets the seek bar length. Calling mRunnable.run() directly
        // starts the refresh loop, which keeps itself going by reposting.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                layout_play.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                is_playing = true;
                mPlayer.start();
                ButtonPlay.setImageResource(R.drawable.ic_pause_white_24dp);
                if (mPlayer.isPlaying()) {
                    mDuration = mPlayer.getDuration();
                    mSeekbar.setMax(mDuration);
                }
                mRunnable.run();
            }
        });

        // Pauses at position 0 and shows the play icon. is_playing stays true, so the next tap
        // calls start() and replays from the beginning without preparing again.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ButtonPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                mPlayer.pause();
                mPlayer.seekTo(0);
                mHandler.removeCallbacksAndMessages(mRunnable);
            }
        });

        // Filled from the names in the arguments, so the header shows a name even before a fetch
        // returns.
        name.setText("\t" + Utils.upperCaseWords(firstName + " " + lastName));

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToLogin();
            }
        });
        btn_propose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proposalAction();
            }
        });
        // Both read userInfo as it stands now, which is the passed object. The fab click handler
        // reads the field at click time, so after a fetch it acts on the fetched user.
        setupInitialLayout();
        setupFab(view);
        return view;
    }


    /**
     * Not logged in leads to the login screen, and proposing to oneself shows a toast. Otherwise
     * the action is allowed when the user is subscribed, holds a valid ad reward, or has already
     * proposed to this person. An earlier proposal opens the conversation instead of a new
     * proposal. Without any of the three, the subscription dialog is shown. onAdClosed calls this
     * again, so the flow continues after an ad.
     */
    private void proposalAction() {
        if (appPreferences.getIsUserLoggedIn()) {
            if (!userInfo.getUserID().equals(info.getUser_id())) {
                Boolean isProposalSent = userInfoDBClass.isProposalSent(userInfo.getUserID());
                if (purchaseInfo.isSubscribed() || appPreferences.isRewardValid() || isProposalSent) {
                    if (!isProposalSent) {
                        mFirebaseAnalytics.logEvent("btn_propose", params);
                        sendProposal();
                    } else {
                        MessageInfo messageInfo = new MessageInfo();
                        messageInfo.setSenderName(firstName + " " + lastName);
                        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // Replaces the main content with the conversation for this user, and adds
                        // it to the back stack so back returns to this profile.
                        ft.replace(R.id.main_content, ConversationFragment.newInstance(userInfo.getUserID(), "", messageInfo));
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                } else {
                    showSubscriptionDialog();
                }
            } else {
                Toast.makeText(context, getString(R.string.illegal_proposal), Toast.LENGTH_SHORT).show();
            }
        } else
            redirectToLogin();
    }

    /**
     * Opens the login screen without a transition animation. This fragment stays in place, so
     * onResume reapplies the layout on return.
     */
    private void redirectToLogin() {
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Builds an indeterminate progress dialog once. showDialog displays it while an interstitial
     * is still loading, and the ad listener dismisses it on load or failure.
     */
    private void buildDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.txt_wait)
                .content(R.string.txt_video_loading)
                .progress(true, 0)
                .itemsGravity(GravityEnum.CENTER);
        materialDialog = builder.build();
    }

    /**
     * A NullPointerException from showing the dialog is caught and printed, so the watch flow
     * continues with the ad request.
     */
    private void showDialog() {
        try {
            materialDialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged out, only the info message card shows. Logged in, the voice card depends on a valid
     * clip path and the basic, work and about cards show. The contact card is hidden in both
     * cases. The info card is not hidden on the logged-in side here; setSubscriptionLayout does
     * that.
     */
    private void setupInitialLayout() {
        if (!appPreferences.getIsUserLoggedIn()) {
            section_voice.setVisibility(View.GONE);
            section_basic.setVisibility(View.GONE);
            section_work.setVisibility(View.GONE);
            section_contact.setVisibility(View.GONE);
            section_about.setVisibility(View.GONE);
            section_info_message.setVisibility(View.VISIBLE);
        } else {
            //check audio
            if (Utils.isPathValid(userInfo.getPhoto6())) {
                section_voice.setVisibility(View.VISIBLE);
            } else {
                section_voice.setVisibility(View.GONE);
            }
            section_basic.setVisibility(View.VISIBLE);
            section_work.setVisibility(View.VISIBLE);
            section_contact.setVisibility(View.GONE);
            section_about.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The initial heart comes from either the passed flag or the local favourites table, and the
     * result is written back into userInfo. Each click flips the state, inserts into or deletes
     * from the local table, shows a message and refreshes both the favourites screen and the
     * originating list row.
     */
    private void setupFab(View view) {
        //Favourite
        fab = (FloatingActionButton) view.findViewById(R.id.fab_detail);
        fab.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        // Either source is enough, so a user stored locally as a favourite shows a red heart even
        // when the passed object says otherwise.
        if (userInfo.getIsFavourite() || userInfoDBClass.isFavourite(userInfo.getUserID())) {
            userInfo.setIsFavourite(true);
            fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favourite_red));
        } else {
            userInfo.setIsFavourite(false);
            fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border_white_24dp));
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean is_favourite = false;
                if (!userInfo.getIsFavourite()) {
                    fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favourite_red));
                    userInfoDBClass.InsertDataFavourite(userInfo);
                    MainActivity.ShowMessage(context.getString(R.string.txt_favourite_added));
                    userInfo.setIsFavourite(true);
                    is_favourite = true;
                } else {
                    fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border_white_24dp));
                    String user_id = userInfo.getUserID();
                    userInfoDBClass.deleteFavourite(user_id);
                    MainActivity.ShowMessage(context.getString(R.string.txt_favourite_removed));
                    userInfo.setIsFavourite(false);
                    is_favourite = false;
                }
                // Refreshes the favourites screen in every case, because a toggle from any list
                // changes that screen's content.
                FavouriteFragment.RefreshFavourites();
                RefreshAdapter(aType, is_favourite);
            }
        });

    }

    /**
     * Matches the stored type string against each list kind and flags the same row in that list.
     * FAVOURITE and any other type match no branch here, so only the FavouriteFragment refresh in
     * the caller applies.
     */
    private void RefreshAdapter(String aType, Boolean is_favourite) {
        if (ListAdapter.ADAPTER_TYPE.NEAR_BY.toString().equals(aType)) {
            NearByFragment.setAsFavourite(adapter_position, is_favourite);
        } else if (ListAdapter.ADAPTER_TYPE.DISCOVER.toString().equals(aType)) {
            DiscoverFragment.setAsFavourite(adapter_position, is_favourite);
        } else if (ListAdapter.ADAPTER_TYPE.SEARCH.toString().equals(aType)) {
            SearchResultFragment.setAsFavourite(adapter_position, is_favourite);
        }
    }

    /**
     * Opens a compose dialog prefilled with the default proposal text. Send is enabled only when
     * the trimmed text is non-empty, so "   " disables it. Sending hides the propose card and
     * passes the user and text to webservices.sendInterest. Logged-out users go to login instead.
     */
    private void sendProposal() {
        if (appPreferences.getIsUserLoggedIn()) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title("To: " + firstName + " " + lastName)
                    .positiveText(R.string.send)
                    .theme(Theme.LIGHT)
                    .negativeText(R.string.cancel)
                    .customView(R.layout.dialog_edit_profile, true)
                    .build();
            positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
            edit_msg = (EditText) dialog.getCustomView().findViewById(R.id.edit_msg);
            edit_msg.setText(getString(R.string.msg_proposal));
            edit_msg.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    // message tracks the text as it changes, but the send handler reads the field
                    // again at click time, so that read is what gets sent.
                    message = edit_msg.getText().toString();
                }

                public void afterTextChanged(Editable s) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    positiveAction.setEnabled(s.toString().trim().length() > 0);
                    message = edit_msg.getText().toString();

                }
            });


            dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    message = edit_msg.getText().toString();
                    dialog.dismiss();
                    section_propose.setVisibility(View.GONE);
                    webservices.sendInterest(userInfo, message);
                }
            });
            dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else
            redirectToLogin();
    }

    /**
     * Offers three ways to unlock proposing. Watching uses the interstitial: if it is loaded it is
     * shown at once. Otherwise the loading dialog is shown, show_video_ad is set and the ad is
     * requested again, and onAdLoaded shows it. Wallet and coupon open SubscriptionActivity with
     * the matching action extra.
     */
    private void showSubscriptionDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.choose_subscription)
                .theme(Theme.LIGHT)
                .negativeText(R.string.cancel)
                .customView(R.layout.dialog_subscribe_action, true)
                .build();
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        View view = dialog.getCustomView();
        FrameLayout btn_watch = (FrameLayout) view.findViewById(R.id.btn_watch);
        RelativeLayout btn_wallet = (RelativeLayout) view.findViewById(R.id.btn_wallet);
        RelativeLayout btn_coupon = (RelativeLayout) view.findViewById(R.id.btn_coupon);

        btn_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mFirebaseAnalytics.logEvent("btn_reward_video_detail", params);
                if (appPreferences.getIsUserLoggedIn()) {
                    // An exception from show() is printed and turned into the ad error toast
                    // rather than propagating.
                    if (mAd.isLoaded()) {
                        try {
                            mAd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.txt_video_ad_error));
                        }
                    } else {
                        showDialog();
                        show_video_ad = true;
                        loadRewardedVideo();
                    }
                } else
                    redirectToLogin();
            }
        });

        btn_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("btn_purchase_detail", params);
                dialog.dismiss();
                Intent i = new Intent(context, SubscriptionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra("action", "wallet");
                startActivity(i);
            }
        });
        btn_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mFirebaseAnalytics.logEvent("btn_coupon_detail", params);
                Intent i = new Intent(context, SubscriptionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra("action", "coupon");
                startActivity(i);
            }
        });


        dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides the propose card on one's own profile. A missing login record or ID triggers a
     * NullPointerException, which is logged and leaves the card's visibility unchanged.
     */
    private void shouldHideActionMenu(String user_ID) {
        try {
            if (user_ID.equals(info.getUser_id())) {
                section_propose.setVisibility(View.GONE);
            } else {
                section_propose.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "shouldHideActionMenu: " + e.toString());
        }
    }

    /**
     * Binds the rows, value views and propose controls from the field view. It must run after
     * inflation and before anything that fills or hides these views.
     */
    private void InitiateTextViews() {

        btn_propose = (Button) view.findViewById(R.id.btn_propose);
        section_propose = (CardView) view.findViewById(R.id.section_propose);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        item_brothers_married = (LinearLayout) view.findViewById(R.id.item_brothers_married);
        item_sisters_married = (LinearLayout) view.findViewById(R.id.item_sister_married);
        item_dob = (LinearLayout) view.findViewById(R.id.item_dob);
        item_height = (LinearLayout) view.findViewById(R.id.item_height);
        item_weight = (LinearLayout) view.findViewById(R.id.item_weight);
        item_religion = (LinearLayout) view.findViewById(R.id.item_religion);
        item_language = (LinearLayout) view.findViewById(R.id.item_language);
        item_born_in = (LinearLayout) view.findViewById(R.id.item_born_in);
        item_profession = (LinearLayout) view.findViewById(R.id.item_profession);
        item_education = (LinearLayout) view.findViewById(R.id.item_education);
        item_income = (LinearLayout) view.findViewById(R.id.item_income);
        item_father_name = (LinearLayout) view.findViewById(R.id.item_father_name);
        item_father_profession = (LinearLayout) view.findViewById(R.id.item_father_professtion);
        item_brothers = (LinearLayout) view.findViewById(R.id.item_brothers);
        item_sisters = (LinearLayout) view.findViewById(R.id.item_sister);
        item_about_family = (LinearLayout) view.findViewById(R.id.item_about_family);
        item_family_value = (LinearLayout) view.findViewById(R.id.item_family_value);
        name = (TextView) view.findViewById(R.id.tv_card_detail_name);
        profession = (TextView) view.findViewById(R.id.tv_card_detail_profession);
        age = (TextView) view.findViewById(R.id.tv_card_detail_age);
        gender = (TextView) view.findViewById(R.id.tv_card_detail_gender);
        mStatus = (TextView) view.findViewById(R.id.tv_card_detail_relation);
        address = (TextView) view.findViewById(R.id.tv_card_detail_address);
        bio = (TextView) view.findViewById(R.id.userBio);
        dob = (TextView) view.findViewById(R.id.detail_dob);
        weight = (TextView) view.findViewById(R.id.detail_wight);
        height = (TextView) view.findViewById(R.id.detail_hight);
        relegion = (TextView) view.findViewById(R.id.detail_religion);
        mLanguage = (TextView) view.findViewById(R.id.detail_mLanguage);
        borneIn = (TextView) view.findViewById(R.id.detail_bornin);
        professiondetail = (TextView) view.findViewById(R.id.detail_profession);
        education = (TextView) view.findViewById(R.id.detail_eduction);
        income = (TextView) view.findViewById(R.id.detail_income);
        fatherName = (TextView) view.findViewById(R.id.detail_fname);
        fatherprofes = (TextView) view.findViewById(R.id.detail_fProfession);
        brothers = (TextView) view.findViewById(R.id.detail_brothers);
        mBrothers = (TextView) view.findViewById(R.id.detail_mbrothers);
        sisters = (TextView) view.findViewById(R.id.detail_sisters);
        mSisters = (TextView) view.findViewById(R.id.detail_msisters);
        family_value = (TextView) view.findViewById(R.id.family_value);
        about_family = (TextView) view.findViewById(R.id.about_family);
    }

    /**
     * Moves one page forward and wraps to the first. With 3 pages on page 2, nextPage becomes 3,
     * which is at least 3, so it goes to 0. Before setAlViews sets an adapter, getAdapter() is
     * null and the NullPointerException is printed.
     */
    private void nextPage() {
        try {
            int currentPage = viewPager.getCurrentItem();
            int totalPages = viewPager.getAdapter().getCount();
            int nextPage = (currentPage + 1);
            if (nextPage >= totalPages) {
                nextPage = 0; //Go to first page
            }
            viewPager.setCurrentItem(nextPage, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one page back and wraps to the last. With 3 pages on page 0, previousPage becomes -1,
     * which is below 0, so it goes to 2.
     */
    private void previousPage() {
        try {
            int currentPage = viewPager.getCurrentItem();
            int totalPages = viewPager.getAdapter().getCount();
            int previousPage = (currentPage - 1);
            if (previousPage < 0) {
                previousPage = totalPages - 1; //Go to the last page
            }
            viewPager.setCurrentItem(previousPage, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a RestClientCached with the API base and context before using RestClientCached.get()
     * for the request. The call runs asynchronously, and only its callback updates userInfo and
     * the screen.
     */
    public List<User> getDetailOfUser(final String userId) {
        new RestClientCached("https://app-server.example/index.php/api/", context);
        Call<UserResponse> call = RestClientCached.get().getUserById(limit, start_index, userId);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    response.body().toString();
                    int is_success = response.body().getIsSuccess();
                    // Only an is_success of 1 is handled. Any other value leaves the screen
                    // showing what the arguments provided.
                    if (is_success == 1) {
                        List<User> userList = response.body().getResponse();
                        userInfo = userList.get(0);
                        userInfo.setDefaultPhoto(Utils.setDefaultPhoto(userInfo.getDefaultPhoto(), userInfo.getPhotoUrl()));
                        // The response gives photo and clip paths relative to the server, so each
                        // is prefixed with the server base. Photo6 becomes the voice clip URL that
                        // the play button streams.
                        userInfo.setPhoto1("https://app-server.example/" + userInfo.getPhoto1());
                        userInfo.setPhoto2("https://app-server.example/" + userInfo.getPhoto2());
                        userInfo.setPhoto3("https://app-server.example/" + userInfo.getPhoto3());
                        userInfo.setPhoto4("https://app-server.example/" + userInfo.getPhoto4());
                        userInfo.setPhoto5("https://app-server.example/" + userInfo.getPhoto5());
                        userInfo.setPhoto6("https://app-server.example/" + userInfo.getPhoto6());
                        // Favourite state is taken from the local table, not from the server
                        // response, so it matches what the fab toggles.
                        if (userInfoDBClass.isFavourite(userInfo.getUserID()))
                            userInfo.setIsFavourite(true);
                        else
                            userInfo.setIsFavourite(false);
                        userInfoList.add(userInfo);
                        setAlViews();
                    }
                } else {
                    // A non-2xx reply only logs its error body, and the screen keeps the passed
                    // data.
                    response.code();
                    Log.e("Error", response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // Transport failures show a toast only when the device is offline. Other failures
                // pass silently.
                if (!Utils.isConnected(context)) {
                    showToast(context.getString(R.string.check_internet));
                }
            }
        });
        return userInfoList;
    }

    /**
     * Posts the toast to the UI thread through the activity, because ad and network callbacks can
     * call it.
     */
    private void showToast(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the header, builds the photo pager and its tap handler, fills the detail rows and
     * shows the no-info labels. It runs either from onCreateView or from the fetch callback. An
     * IllegalStateException, such as getString on a fragment no longer attached when a late
     * response arrives, is logged and ends the rest of the work.
     */
    private void setAlViews() {
        try {
            btn_propose.setText(getString(R.string.txt_btn_propose) + " " + firstName + " " + lastName);
            // Runs first so the cards that hold the fields below are shown or hidden for the
            // current login and subscription state.
            setSubscriptionLayout();
            if (!Utils.isValidData(userInfo.getProfession())) {
                profession.setVisibility(View.GONE);
            } else {
                profession.setText("\t" + Utils.upperCaseWords(userInfo.getProfession()));
            }
            if (!Utils.isValidData(userInfo.getMaritalStatus())) {
                mStatus.setVisibility(View.GONE);
            } else {
                mStatus.setText("\t" + Utils.upperCaseWords(userInfo.getMaritalStatus()));
            }
            if (Utils.isValidData(userInfo.getAge())) {
                age.setText("\t" + userInfo.getAge() + " Yrs");
            } else {
                age.setVisibility(View.GONE);
            }
            if (Utils.isValidData(userInfo.getGender())) {
                gender.setText("\t" + Utils.upperCaseWords(userInfo.getGender()));
            } else {
                gender.setVisibility(View.GONE);
            }
            // City and country are joined with a comma when both are valid, for example
            // "Lahore,Pakistan". With only a country valid, it is shown capitalised, and with
            // neither the line is hidden.
            if (Utils.isValidData(userInfo.getCity()) && Utils.isValidData(userInfo.getCountry())) {
                address.setText("\t" + userInfo.getCity() + "," + userInfo.getCountry());
            } else if (Utils.isValidData(userInfo.getCountry())) {
                address.setText("\t" + Utils.upperCaseWords(userInfo.getCountry()));
            } else {
                address.setVisibility(View.GONE);
            }

            //Album
            userAlbumList = new ArrayList<>();
            //add each photo with its metadata

            Album albumItem = new Album();
            albumItem.setImage_path(userInfo.getDefaultPhoto());
            albumItem.setImageExists(Utils.isPathValid(userInfo.getDefaultPhoto()));
            userAlbumList.add(albumItem);

            Album albumItem1 = new Album();
            albumItem1.setImage_path(userInfo.getPhoto1());
            albumItem1.setImageExists(Utils.isPathValid(userInfo.getPhoto1()));
            userAlbumList.add(albumItem1);

            Album albumItem2 = new Album();
            albumItem2.setImage_path(userInfo.getPhoto2());
            albumItem2.setImageExists(Utils.isPathValid(userInfo.getPhoto2()));
            userAlbumList.add(albumItem2);

            Album albumItem3 = new Album();
            albumItem3.setImage_path(userInfo.getPhoto3());
            albumItem3.setImageExists(Utils.isPathValid(userInfo.getPhoto3()));
            userAlbumList.add(albumItem3);

            Album albumItem4 = new Album();
            albumItem4.setImage_path(userInfo.getPhoto4());
            albumItem4.setImageExists(Utils.isPathValid(userInfo.getPhoto4()));
            userAlbumList.add(albumItem4);

            Album albumItem5 = new Album();
            albumItem5.setImage_path(userInfo.getPhoto5());
            albumItem5.setImageExists(Utils.isPathValid(userInfo.getPhoto5()));
            userAlbumList.add(albumItem5);

            URL[0] = userInfo.getDefaultPhoto();
            URL[1] = userInfo.getPhoto1();
            URL[2] = userInfo.getPhoto2();
            URL[3] = userInfo.getPhoto3();
            URL[4] = userInfo.getPhoto4();
            URL[5] = userInfo.getPhoto5();
            // Only valid paths become pages. album_index maps each page to its album slot: if the
            // default photo, photo2 and photo5 are valid, pages 0, 1 and 2 map to slots 0, 2 and
            // 5.
            TabImageAdapter adapter = new TabImageAdapter(getChildFragmentManager(), context);
            int image_count = 0;
            final int[] album_index = new int[URL.length]; // the album position of each page
            for (int i = 0; i < URL.length; i++) {
                if (Utils.isPathValid(URL[i])) {
                    album_index[image_count++] = i;
                    adapter.addFragment(ImageViewerFragment.newInstance(URL[i], true), URL[i]);
                }
            }

            // With no photos the pager stays visible but empty, and tabs and arrows are hidden.
            // With exactly one photo, tabs and arrows are hidden as well. Two or more photos keep
            // both.
            if (image_count == 0) {
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                buttonNex.setVisibility(View.GONE);
                buttonPrevious.setVisibility(View.GONE);
            }
            if (image_count == 1) {
                buttonNex.setVisibility(View.GONE);
                buttonPrevious.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // Each tab gets the adapter's custom view for its page, in page order.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(adapter.getTabView(i));
            }

            // Separates a tap from a swipe. DOWN clears the flag, any MOVE sets it, and an UP
            // without movement counts as a tap. A tap adds ImageSlider over the main content at
            // the tapped photo's album slot; adding rather than replacing keeps this page beneath
            // it. Returning false lets the pager still handle swipes.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                private boolean moved;

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        moved = false;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        moved = true;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && !moved) {
                        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(R.id.main_content, ImageSlider.
                                newInstance(userAlbumList, album_index[viewPager.getCurrentItem()], false, false));
                        ft.addToBackStack(null);
                        ft.commit();
                        view.performClick(); // Call performClick here
                    }
                    return false;
                }
            });

            if (Utils.isValidData(userInfo.getAboutSelf())) {
                bio_card.setVisibility(View.VISIBLE);
                bio.setText(Utils.upperCaseWords(userInfo.getAboutSelf()));

            } else {
                bio_card.setVisibility(View.GONE);
            }
            // The date of birth is shown as day/month/year only when all three parts are valid,
            // for example 5/3/1995. Otherwise the row is hidden.
            if (Utils.isValidData(userInfo.getBDay()) && Utils.isValidData(userInfo.getBMonth()) && Utils.isValidData(userInfo.getBYear())) {
                dob.setText(userInfo.getBDay() + "/" + userInfo.getBMonth() + "/" + userInfo.getBYear());
            } else {
                dob.setText(getString(R.string.not_set));
                item_dob.setVisibility(View.GONE);
            }
            // Each call receives a value view, its row and the raw value. The row visibility these
            // calls leave is what the isViewFilled checks below read.
            Utils.ValidateVisibility(context, weight, item_weight, userInfo.getWeight());
            Utils.ValidateVisibility(context, height, item_height, userInfo.getHeight());
            Utils.ValidateVisibility(context, relegion, item_religion, userInfo.getReligion());
            Utils.ValidateVisibility(context, mLanguage, item_language, userInfo.getMLanguage());
            Utils.ValidateVisibility(context, borneIn, item_born_in, userInfo.getBCountry());
            Utils.ValidateVisibility(context, professiondetail, item_profession, userInfo.getProfession());
            Utils.ValidateVisibility(context, education, item_education, userInfo.getEducation());
            Utils.ValidateVisibility(context, income, item_income, userInfo.getIncome());
            Utils.ValidateVisibility(context, fatherName, item_father_name, Utils.upperCaseWords(userInfo.getFatherName()));
            Utils.ValidateVisibility(context, fatherprofes, item_father_profession, userInfo.getFProfession());
            Utils.ValidateVisibility(context, brothers, item_brothers, userInfo.getBrothers());
            // Married brother and sister counts go through Utils.Validate without a row, because
            // their rows are hidden further down only when the sibling count is "0".
            Utils.Validate(context, mBrothers, userInfo.getMBrothers());
            Utils.ValidateVisibility(context, sisters, item_sisters, userInfo.getSisters());
            Utils.Validate(context, mSisters, userInfo.getMSisters());
            Utils.ValidateVisibility(context, family_value, item_family_value, userInfo.getFValues());
            Utils.ValidateVisibility(context, about_family, item_about_family, Utils.upperCaseWords(userInfo.getAboutFamily()));

            //empty layout validation
            TextView no_info_basic = (TextView) view.findViewById(R.id.txt_no_info_basic);
            TextView no_info_family = (TextView) view.findViewById(R.id.txt_no_info_family);
            TextView no_info_work = (TextView) view.findViewById(R.id.txt_no_info_work);
            // A section whose rows are all empty gets its no-info text. These labels are only ever
            // made visible here, never hidden again.
            Boolean basic_visibility = Utils.isViewFilled(item_weight, item_height, item_religion, item_language, item_born_in);
            if (!basic_visibility)
                no_info_basic.setVisibility(View.VISIBLE);
            Boolean work_visibility = Utils.isViewFilled(item_profession, item_education, item_income);
            if (!work_visibility)
                no_info_work.setVisibility(View.VISIBLE);
            Boolean family_visibility = Utils.isViewFilled(item_father_name, item_father_profession, item_brothers, item_sisters, item_family_value, item_about_family);
            if (!family_visibility)
                no_info_family.setVisibility(View.VISIBLE);

            //check audio
            if (Utils.isPathValid(userInfo.getPhoto6())) {
                section_voice.setVisibility(View.VISIBLE);
            } else {
                section_voice.setVisibility(View.GONE);
            }

            // A sibling count of "0" replaces the number with the no-brothers or no-sisters text
            // and hides the married row, which then has nothing to describe.
            if (userInfo.getBrothers().equals("0")) {
                brothers.setText(getString(R.string.txt_no_brothers));
                item_brothers_married.setVisibility(View.GONE);
            }
            if (userInfo.getSisters().equals("0")) {
                sisters.setText(getString(R.string.txt_no_sisters));
                item_sisters_married.setVisibility(View.GONE);
            }
            if (userInfo.getMBrothers().equals("0"))
                mBrothers.setText(getString(R.string.none));
            if (userInfo.getMSisters().equals("0"))
                mSisters.setText(getString(R.string.none));
        } catch (IllegalStateException e) {
            Log.e(TAG, "setAlViews: " + e.toString());
        }
    }

    /**
     * Stops the seek bar loop and stops and resets the player, so leaving the page ends playback.
     * A stop() on a player in a state that does not allow it throws IllegalStateException, which
     * is logged, and the reset in the same block is then skipped. is_playing returns to false only
     * when stop and reset succeed.
     */
    @Override
    public void onStop() {
        mHandler.removeCallbacks(mRunnable);
        try {
            if (mPlayer != null) {
                try {
                    mPlayer.stop();
                    mPlayer.reset();
                    is_playing = false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "mPlayer.stop(): " + e.toString());
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onStop: " + e.toString());
        }
        super.onStop();
    }

    /**
     * Applies only when logged in. It shows the voice, basic, work and about cards, hides the
     * contact and info cards, then decides on the propose card. Without a subscription or valid
     * reward, the card shows on anyone else's profile. With one, it shows when a proposal was
     * already sent (with the invitation-sent text and no login button) or when the stored proposal
     * status is not "1".
     */
    private void setSubscriptionLayout() {
        if (appPreferences.getIsUserLoggedIn()) {
            //check audio
            if (Utils.isPathValid(userInfo.getPhoto6())) {
                section_voice.setVisibility(View.VISIBLE);
            } else {
                section_voice.setVisibility(View.GONE);
            }
            section_basic.setVisibility(View.VISIBLE);
            section_work.setVisibility(View.VISIBLE);
            section_contact.setVisibility(View.GONE);
            section_about.setVisibility(View.VISIBLE);
            section_info_message.setVisibility(View.GONE);

            if (!purchaseInfo.isSubscribed() && !appPreferences.isRewardValid()) {
                if (!userInfo.getUserID().equals(info.getUser_id())) {
                    section_propose.setVisibility(View.VISIBLE);
                    section_info_message.setVisibility(View.GONE);
                    btn_propose.setText(getString(R.string.txt_btn_propose) + " " + firstName + " " + lastName);
                }
            } else {
                if (userInfoDBClass.isProposalSent(userInfo.getUserID())) {
                    section_propose.setVisibility(View.VISIBLE);
                    section_info_message.setVisibility(View.GONE);
                    btn_login.setVisibility(View.GONE);
                    txt_message_info.setText(getString(R.string.txt_invitation_sent));
                } else {
                    if (!userInfoDBClass.getProposalStatus(userInfo.getUserID()).equals("1")) {
                        section_propose.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Reapplies the layout every time the page returns, so coming back from login or
     * SubscriptionActivity reflects the new state without recreating the view.
     */
    @Override
    public void onResume() {
        setSubscriptionLayout();
        super.onResume();
    }

    /**
     * Releases the player created in onCreate. After this the player cannot be used again, which
     * matches the end of the fragment's life.
     */
    @Override
    public void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requests a new interstitial and sets the listener that links the ad to the proposal flow.
     * Each call replaces the previous listener on the same InterstitialAd.
     */
    private void loadRewardedVideo() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAd.loadAd(adRequest);
        mAd.setAdListener(new AdListener() {
            // Closing the ad counts as earning the reward. It marks the reward valid, stores its
            // start time, starts the application timer, then calls proposalAction, which now
            // passes the reward check and opens the proposal dialog.
            @Override
            public void onAdClosed() {
                Log.i(TAG, "Rewarded: onRewardedVideoAdClosed");
                appPreferences.setIsRewardValid(true);
                appPreferences.setRewardStartTime(Utils.getCurrentTime());
                MainApplication.getInstance().runTimer();
                proposalAction();
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }

            // A load only leads to showing the ad when show_video_ad is set, that is, when the
            // user already tapped watch. In that case the loading dialog is dismissed first. A
            // load from onCreate alone just keeps the ad ready.
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "Rewarded: onRewardedVideoAdLoaded");
                //after loading rewarded ad, show it
                try {
                    if (mAd.isLoaded()) {
                        if (show_video_ad) {
                            if (materialDialog.isShowing())
                                materialDialog.dismiss();
                            mAd.show();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                super.onAdLoaded();
            }

            // Always dismisses the loading dialog when it is showing, but shows the error toast
            // only when the user had asked to watch.
            @Override
            public void onAdFailedToLoad(int i) {
                Log.i(TAG, "Rewarded: onRewardedVideoAdFailedToLoad: " + i);
                try {
                    if (materialDialog.isShowing())
                        materialDialog.dismiss();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (show_video_ad)
                    showToast(getString(R.string.txt_video_ad_error));
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * The host receives calls from onAttach (show true, empty name), from onCreateView (show true
     * with the full name) and from onDetach (show false, empty name), so it can update its header
     * for this page.
     */
    public interface OnDetailPageListener {
        void OnDetailPageListener(Boolean show, Boolean enable, String profileName);
    }
}
