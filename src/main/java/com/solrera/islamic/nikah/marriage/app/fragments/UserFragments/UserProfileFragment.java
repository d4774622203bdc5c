/*
 * Shows and edits the signed-in user's own matchmaking profile, including the detail rows, a
 * six-slot photo album, a recorded audio clip and a visibility switch. On view creation it fetches
 * the profile from the REST API, copies it into the shared userInfo object, and fills every row,
 * spinner and the album. Row taps open list, input or country dialogs that change only the
 * on-screen text; SaveChanges later copies that text back into userInfo through SetValues and
 * posts it to one or both edit endpoints, chosen by two dirty flags. Album photos go from camera
 * or file chooser through CompressImage, then to UploadHelper, and UploadProgressReceiver reports
 * progress and stores the returned image URL.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.UserFragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.juanpabloprado.countrypicker.CountryPicker;
import com.juanpabloprado.countrypicker.CountryPickerListener;
import com.mukesh.permissions.AppPermissions;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.adapters.ListAdapter;
import com.solrera.islamic.nikah.marriage.app.adapters.Others.AlbumAdapter;
import com.solrera.islamic.nikah.marriage.app.fragments.ImageViewers.ImageSlider;
import com.solrera.islamic.nikah.marriage.app.fragments.Others.RecordAudioFragment;
import com.solrera.islamic.nikah.marriage.app.models.Album;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.models.User.User;
import com.solrera.islamic.nikah.marriage.app.models.User.UserResponse;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.Constants;
import com.solrera.islamic.nikah.marriage.app.utils.ImgUtils.CompressImage;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.GridDividerDecoration;
import com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils.RecyclerItemClickListener;
import com.solrera.islamic.nikah.marriage.app.utils.UploadService.UploadHelper;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.Webservices;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every profile row, button and the avatar, and as the callback for
 * CompressImage, so taps and compressed photos both come back into this one object.
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener,
        CompressImage.OnImageCompressed {

    private static final String TAG = UserProfileFragment.class.getSimpleName();

    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult switches on these
     * values and must stay in step with the codes passed to requestPermission.
     */
    private static final int ALL_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 2;
    private static final int READ_EXTERNAL_REQUEST_CODE = 3;

    private static final String[] ALL_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Request codes for startActivityForResult; onActivityResult tells the gallery, album-picker
     * and camera results apart by them, so each must stay distinct.
     */
    private int PICK_IMAGE_REQUEST = 1551;
    private int PICK_IMAGE_FOR_ALBUM_REQUEST = 1559;
    private int TAKE_PHOTO_REQUEST = 1337;

    /**
     * Wraps the host activity to check and request runtime permissions before the camera or
     * gallery is opened.
     */
    private AppPermissions mRuntimePermission;
    ProgressWheel progressWheel;
    RelativeLayout item_city, item_phone, item_created_by, item_status, item_child,
            item_about_family, item_personal_values, item_height, item_body_type, item_complexion,
            btn_view_profile, item_blood_gruop, item_wight, item_language, item_smoke, item_education,
            item_profession, item_income, item_father_name, item_father_profession,
            item_mother_profession, item_brothers, item_sisters, item_brothers_married,
            item_sisters_married, item_family_value, item_mother_language, item_relegion,
            item_born_in, item_grew_up;
    LinearLayout main_layout, section_profile_visibility;

    Button btn_save, btn_save_toolbar, btnRecord, btn_cancel, err_btn;
    RelativeLayout save_layout;
    EditText edit_msg;
    View positiveAction;
    MaterialEditText edit_full_name, edit_about_me;
    MaterialSpinner spinner_gender, spinner_year;

    TextView txt_city, txt_created_by, txt_status, txt_child, txt_height, txt_body_type,
            txt_complexion, txt_blood_group, txt_weight, txt_language, txt_smoke, txt_education,
            txt_profession, txt_income, txt_father_profession, txt_mother_profession,
            txt_brothers, txt_sisters, txt_brothers_married, txt_sisters_married, txt_family_value,
            txt_mother_language, txt_relegion, txt_personal_values, txt_born_in, edit_phone_nu,
            txt_grew_up, father_name, about_family, txt_profile_status, txt_profile_visibility,
            txt_switch, err_msg, txt_my_album;

    AlbumAdapter mAdapter;
    SwitchCompat switch_profile_visbility;
    /**
     * limit and start_index are the paging arguments for getUserById, asking for one record from
     * index 0; the response handler then reads element 0 of the returned list.
     */
    String limit = "1", start_index = "0", message, value, user_id;
    /**
     * Spinner positions found by matching the loaded gender and birth year against the spinner
     * lists; they keep 0 when nothing matches.
     */
    int gender_position = 0, year_position = 0;
    Toolbar toolbar;
    private OnUserFragmentListenerForProfile mListener;
    SimpleDraweeView user_image;
    RecyclerView recyclerView;
    TextView user_name;
    Webservices webservices;

    /**
     * Single profile object shared by every screen action: SetData reads from it, the dialogs read
     * it for defaults, SetValues writes the edited text back into it, and both update calls send
     * its fields.
     */
    User userInfo;
    LoginInfo info;
    /**
     * Collects each profile loaded by getDetailOfUser; the method returns this list.
     */
    List<User> userInfoList = new ArrayList<>();

    public UserProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Passing a non-null image_id makes onCreate open the photo action dialog straight away for
     * the album slot given by position.
     */
    public static UserProfileFragment newInstance(String image_id, int position) {
        Bundle args = new Bundle();
        args.putString("image_id", image_id);
        args.putInt("position", position);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Backing list of the album grid; SetAlbum fills it with six entries and the grid adapter
     * reads from it.
     */
    List<Album> userAlbumList;
    /**
     * Album slot currently being changed; slot 0 is the profile picture, so the compression and
     * upload callbacks also refresh the avatar and stored login info when it is 0.
     */
    int album_photo_position = 0;
    Album mAlbum;
    /**
     * Working values for the primary-info update; the spinner listeners overwrite them and
     * SetValues copies them into userInfo.
     */
    String dob_year = "";
    String gender = "";
    String age = "";
    String full_name = "";
    String about_me = "";

    private Context context;
    private AppPreferences appPreferences;
    RelativeLayout audio_layout;
    private MediaPlayer mPlayer;
    private LinearLayout layout_play;
    ProgressWheel loading;
    ImageButton ButtonPlay;
    /**
     * Playback state for the audio clip: mDuration and mCurrentPosition feed the seek bar, and
     * is_playing becomes true only after the first prepare succeeds.
     */
    private int mDuration = 0;
    private int mCurrentPosition = 0;
    private SeekBar mSeekbar;
    private Boolean is_playing = false;
    private Handler mHandler = new Handler();
    /**
     * Dirty flags chosen by the row handlers; SaveChanges sends the personal-info and profile-info
     * requests only when the matching flag is set, and HideLoadingLayout clears both.
     */
    private Boolean should_update_primary_info = false;
    private Boolean should_update_profile_info = false;

    /**
     * One receiver instance for the whole fragment, registered after each upload starts and
     * unregistered on completion, on error or in onStop.
     */
    private  final UploadProgressReceiver uploadReceiver = new UploadProgressReceiver();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach has already run, so getActivity is available here for the context, permission
        // helper and web service helper.
        super.onCreate(savedInstanceState);
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        mRuntimePermission = new AppPermissions(getActivity());
        // One MediaPlayer lives for the whole fragment; onStop resets it and onDestroy releases
        // it.
        mPlayer = new MediaPlayer();
        mPlayer.reset();
        webservices = new Webservices(context);

        // Opens the photo action dialog only when newInstance supplied an image_id, targeting the
        // album slot from the position argument.
        Bundle bundle = getArguments();
        if(bundle !=null && bundle.getString("image_id") != null){
            album_photo_position = bundle.getInt("position");
            ShowPhotoActionDialog();
        }
    }

    /**
     * The host activity must implement OnUserFragmentListenerForProfile, otherwise attaching
     * throws; it is told true here and false in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UserProfileFragment.OnUserFragmentListenerForProfile) {
            mListener = (UserProfileFragment.OnUserFragmentListenerForProfile) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener.OnUserFragmentListenerP(true);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener.OnUserFragmentListenerP(false);
    }

    /**
     * Builds the views, prepares the photo folder, then starts the profile request, with the
     * loading layout shown until the callback hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Placeholder object so listeners and handlers that read userInfo have an instance before
        // the server response replaces it.
        userInfo = new User();

        LoadUI(view);

        // Must run before any photo is taken, because createImageFile builds its folder from the
        // outputFile path set here.
        ValidateDirectory();
        // The user id from the stored login info selects which profile getDetailOfUser requests.
        info = appPreferences.getUserInfo();
        user_id = info.getUser_id();

            ShowLoadingLayout();

        // Without a connection no request is made and the error layout is shown with its retry
        // button.
        if (Utils.isConnected(context))
            getDetailOfUser(user_id);
        else
            ShowErrorContent(context.getString(R.string.network_error), true, true);

        // Retry repeats the same connectivity check and request used on first load.
        err_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(context))
                    getDetailOfUser(user_id);
                else
                    ShowErrorContent(context.getString(R.string.network_error), true, true);
            }
        });

        return view;

    }

    LinearLayout error_layout;

    /**
     * Finds every view, wires the toolbar, visibility switch, audio player and album grid, and
     * registers this fragment as click listener for the profile rows.
     */
    private void LoadUI(final View view) {
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);

        // The toolbar becomes the activity's action bar with an up arrow, and its navigation click
        // is passed to the activity's back handling.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("My Profile");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        main_layout = (LinearLayout) view.findViewById(R.id.main_layout_profile);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        edit_phone_nu = (TextView) view.findViewById(R.id.edit_phone_nu);
        edit_full_name = (MaterialEditText) view.findViewById(R.id.edit_my_name);
        edit_about_me = (MaterialEditText) view.findViewById(R.id.edit_about_me);
        spinner_gender = (MaterialSpinner) view.findViewById(R.id.spinner_gender);
        spinner_year = (MaterialSpinner) view.findViewById(R.id.spinner_year);
        txt_my_album = (TextView) view.findViewById(R.id.txt_my_album);

        user_image = (SimpleDraweeView) view.findViewById(R.id.user_img_circuler);
        user_name = (TextView) view.findViewById(R.id.text_username);
        about_family = (TextView) view.findViewById(R.id.text_about_family);
        father_name = (TextView) view.findViewById(R.id.txt_father);

        save_layout = (RelativeLayout) view.findViewById(R.id.save_layout);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save_toolbar = (Button) view.findViewById(R.id.btn_save_toolbar);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btnRecord = (Button) view.findViewById(R.id.btnRecord);

        txt_city = (TextView) view.findViewById(R.id.txt_city);
        txt_created_by = (TextView) view.findViewById(R.id.txt_created_by);
        txt_status = (TextView) view.findViewById(R.id.txt_status);
        txt_child = (TextView) view.findViewById(R.id.txt_children);
        txt_height = (TextView) view.findViewById(R.id.txt_height);
        txt_body_type = (TextView) view.findViewById(R.id.txt_body_type);
        txt_complexion = (TextView) view.findViewById(R.id.txt_complexion);
        txt_blood_group = (TextView) view.findViewById(R.id.txt_blood_group);
        txt_weight = (TextView) view.findViewById(R.id.txt_weight);
        txt_language = (TextView) view.findViewById(R.id.txt_language);
        txt_smoke = (TextView) view.findViewById(R.id.txt_smoke);
        txt_education = (TextView) view.findViewById(R.id.txt_education);
        txt_profession = (TextView) view.findViewById(R.id.txt_profession);
        txt_income = (TextView) view.findViewById(R.id.txt_income);
        txt_father_profession = (TextView) view.findViewById(R.id.txt_father_profession);
        txt_mother_profession = (TextView) view.findViewById(R.id.txt_mother_frofession);
        txt_brothers = (TextView) view.findViewById(R.id.txt_brothers);
        txt_sisters = (TextView) view.findViewById(R.id.txt_sisters);
        txt_brothers_married = (TextView) view.findViewById(R.id.txt_brothers_married);
        txt_sisters_married = (TextView) view.findViewById(R.id.txt_sisters_married);
        txt_family_value = (TextView) view.findViewById(R.id.txt_family_value);
        txt_mother_language = (TextView) view.findViewById(R.id.txt_mother_language);
        txt_relegion = (TextView) view.findViewById(R.id.txt_relegion);
        txt_personal_values = (TextView) view.findViewById(R.id.txt_personal_values);
        txt_born_in = (TextView) view.findViewById(R.id.txt_born_in);
        txt_grew_up = (TextView) view.findViewById(R.id.txt_grew_up);

        item_city = (RelativeLayout) view.findViewById(R.id.item_city);
        item_phone = (RelativeLayout) view.findViewById(R.id.item_phone);
        item_created_by = (RelativeLayout) view.findViewById(R.id.item_created_by);
        item_status = (RelativeLayout) view.findViewById(R.id.item_status);
        item_child = (RelativeLayout) view.findViewById(R.id.item_children);
        item_height = (RelativeLayout) view.findViewById(R.id.item_height);
        item_body_type = (RelativeLayout) view.findViewById(R.id.item_body_type);
        item_complexion = (RelativeLayout) view.findViewById(R.id.item_complexion);
        item_blood_gruop = (RelativeLayout) view.findViewById(R.id.item_blood_group);
        item_wight = (RelativeLayout) view.findViewById(R.id.item_weight);
        item_language = (RelativeLayout) view.findViewById(R.id.item_language);
        item_smoke = (RelativeLayout) view.findViewById(R.id.item_smoke);
        item_education = (RelativeLayout) view.findViewById(R.id.item_education);
        item_profession = (RelativeLayout) view.findViewById(R.id.item_profession);
        item_income = (RelativeLayout) view.findViewById(R.id.item_income);
        item_father_name = (RelativeLayout) view.findViewById(R.id.item_father_name);
        item_father_profession = (RelativeLayout) view.findViewById(R.id.item_father_professtion);
        item_mother_profession = (RelativeLayout) view.findViewById(R.id.item_mother_profeesion);
        item_brothers = (RelativeLayout) view.findViewById(R.id.item_brothers);
        item_sisters = (RelativeLayout) view.findViewById(R.id.item_sister);
        item_brothers_married = (RelativeLayout) view.findViewById(R.id.item_brothers_married);
        item_sisters_married = (RelativeLayout) view.findViewById(R.id.item_sister_married);
        item_family_value = (RelativeLayout) view.findViewById(R.id.item_family_value);
        item_about_family = (RelativeLayout) view.findViewById(R.id.item_about_family);
        item_mother_language = (RelativeLayout) view.findViewById(R.id.item_mother_language);
        item_relegion = (RelativeLayout) view.findViewById(R.id.item_relegion);
        item_personal_values = (RelativeLayout) view.findViewById(R.id.item_personal_values);
        item_born_in = (RelativeLayout) view.findViewById(R.id.item_born_in);
        item_grew_up = (RelativeLayout) view.findViewById(R.id.item_grew_up);

        btn_view_profile =  (RelativeLayout) view.findViewById(R.id.btn_view_profile);
        section_profile_visibility = (LinearLayout) view.findViewById(R.id.section_profile_status);
        txt_profile_status = (TextView) view.findViewById(R.id.txt_profile_status);
        txt_profile_visibility = (TextView) view.findViewById(R.id.txt_profile_visibility);
        txt_switch = (TextView) view.findViewById(R.id.txt_switch);
        switch_profile_visbility = (SwitchCompat) view.findViewById(R.id.switch_profile_visibility);

       // A tap on the visibility switch sends the new status to the server straight away, sets
       // publish status "1" or "2" locally and redraws the visibility labels through
       // setProfileVisibility.
       switch_profile_visbility.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (switch_profile_visbility.isChecked()){
                   webservices.send_profile_status(userInfo.getUserID(),Webservices.PUBLISH_PROFILE);
                   txt_switch.setText(getString(R.string.txt_show_in_results));
                   userInfo.setPublishStatus("1");
                   setProfileVisibility();
               }else {
                   webservices.send_profile_status(userInfo.getUserID(),Webservices.UN_PUBLISH_PROFILE);
                   txt_switch.setText(getString(R.string.txt_hide_in_results));
                   userInfo.setPublishStatus("2");
                   setProfileVisibility();
               }


           }
       });
        btn_view_profile.setOnClickListener(this);

        mSeekbar = (SeekBar) view.findViewById(R.id.seekBar);

        ButtonPlay = (ImageButton) view.findViewById(R.id.btnPlay);
        layout_play = (LinearLayout) view.findViewById(R.id.layout_play);
        loading = (ProgressWheel) view.findViewById(R.id.progress_wheel_audio);
        audio_layout = (RelativeLayout) view.findViewById(R.id.my_audio_layout);


        // The first tap loads the clip URL from photo6 and prepares it asynchronously; after the
        // first prepare has set is_playing, later taps only toggle start and pause.
        ButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid clip path hides the whole audio section and shows a generic error
                // toast instead of trying to play.
                if(Utils.isPathValid(userInfo.getPhoto6())){
                    if (Utils.isConnected(context)){
                        if (!is_playing ) {
                            // The play controls are swapped for a spinner until onPrepared swaps
                            // them back.
                            layout_play.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            try {
                                // A failed setDataSource is only logged; prepareAsync is still
                                // attempted, and an IllegalStateException from it restores the
                                // play controls and shows the error toast.
                                try {
                                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mPlayer.setDataSource(userInfo.getPhoto6());
                                } catch (IOException e) {
                                    Log.e(TAG, "setDataSource: " + e.toString());
                                }
                                mPlayer.prepareAsync();
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "prepareAsync: " + e.toString());
                                layout_play.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                Toast.makeText(context,getString(R.string.something_wrong),Toast.LENGTH_SHORT).show();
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
                    }else {
                        Toast.makeText(context,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }

                }else {
                    audio_layout.setVisibility(View.GONE);
                    Toast.makeText(context,getString(R.string.something_wrong),Toast.LENGTH_SHORT).show();
                }
            }
        });


        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation finishes, and is_playing lets later taps
                // take the pause and resume branch.
                layout_play.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                is_playing = true;
                mPlayer.start();
                ButtonPlay.setImageResource(R.drawable.ic_pause_white_24dp);
                // The duration is read only once the player reports it is playing, and becomes the
                // seek bar maximum, so the bar works in milliseconds.
                if (mPlayer.isPlaying()) {
                    mDuration = mPlayer.getDuration();
                    mSeekbar.setMax(mDuration);
                }
                // Starts the seek bar update loop, which reposts itself every 10 ms.
                mRunnable.run();
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the clip the player is paused and rewound to 0 rather than
                // stopped, so the next tap can start it again without preparing.
                ButtonPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                mPlayer.pause();
                mPlayer.seekTo(0);
                mHandler.removeCallbacksAndMessages(mRunnable);

            }
        });

        // All profile rows send their taps to onClick, which switches on the view id.
        item_city.setOnClickListener(this);
        item_phone.setOnClickListener(this);
        item_created_by.setOnClickListener(this);
        item_status.setOnClickListener(this);
        item_status.setOnClickListener(this);
        item_child.setOnClickListener(this);
        item_height.setOnClickListener(this);
        item_body_type.setOnClickListener(this);
        item_complexion.setOnClickListener(this);
        item_blood_gruop.setOnClickListener(this);
        item_wight.setOnClickListener(this);
        item_language.setOnClickListener(this);
        item_smoke.setOnClickListener(this);
        item_education.setOnClickListener(this);
        item_profession.setOnClickListener(this);
        item_income.setOnClickListener(this);
        item_father_name.setOnClickListener(this);
        item_father_profession.setOnClickListener(this);
        item_mother_profession.setOnClickListener(this);
        item_brothers.setOnClickListener(this);
        item_sisters.setOnClickListener(this);
        item_brothers_married.setOnClickListener(this);
        item_sisters_married.setOnClickListener(this);
        item_family_value.setOnClickListener(this);
        item_about_family.setOnClickListener(this);
        item_mother_language.setOnClickListener(this);
        item_relegion.setOnClickListener(this);
        item_personal_values.setOnClickListener(this);
        item_born_in.setOnClickListener(this);
        item_grew_up.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btn_save_toolbar.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        user_image.setOnClickListener(this);
        user_name.setOnClickListener(this);


        // Three-column grid, so the six album slots fill two rows.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new GridDividerDecoration(context));
        userAlbumList = new ArrayList<>();

        mAdapter = new AlbumAdapter(context, userAlbumList);
        recyclerView.setAdapter(mAdapter);
        // A tap opens the full-screen slider when the slot has an image, or the camera and gallery
        // dialog when it is empty; album_photo_position records the slot for the later upload.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    album_photo_position = position;
                    mAlbum = userAlbumList.get(album_photo_position);
                    // Slots whose isFocusable flag is false ignore taps.
                    if (mAlbum.getIsFocusable()) {
                        if (mAlbum.getImageExists()) {
                            ShowImageSlider();
                        } else {
                            ShowPhotoActionDialog();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }));
    }

    /**
     * Adds the slider on top of this fragment in main_content and puts it on the back stack, so
     * Back returns to the profile with its state kept.
     */
    private void ShowImageSlider() {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.main_content, ImageSlider.newInstance(userAlbumList, album_photo_position, true, true));
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Offers camera or gallery for the slot in album_photo_position; each choice first closes the
     * dialog, and a missing permission leads to a permission request instead of the action.
     */
    private void ShowPhotoActionDialog() {

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.choose)
                .theme(Theme.LIGHT)
                .customView(R.layout.dialog_choose_photo_action, true)
                .build();

        View view = dialog.getCustomView();
        ImageView action_take_photo = (ImageView) view.findViewById(R.id.action_camera_photo);
        ImageView action_pick_photo = (ImageView) view.findViewById(R.id.action_pick_photo);

        action_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Gallery access needs READ_EXTERNAL_STORAGE; when it is granted later,
                // onRequestPermissionsResult opens the chooser itself.
                if (mRuntimePermission.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    Intent intent = Intent.createChooser(
                            FileUtils.createGetContentIntent(), "Select a file");
                    try {
                        // The result arrives in onActivityResult under
                        // PICK_IMAGE_FOR_ALBUM_REQUEST; a device with no handler only logs the
                        // error.
                        startActivityForResult(intent, PICK_IMAGE_FOR_ALBUM_REQUEST);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "PICK_IMAGE_FOR_ALBUM_REQUEST: " + e.toString());
                    }
                } else {
                    mRuntimePermission.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_REQUEST_CODE);
                }

            }
        });

        action_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // A camera grant received later is only logged, so the user must tap again to take
                // the photo.
                if (mRuntimePermission.hasPermission(Manifest.permission.CAMERA)) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        // A failure to create the target file is logged and leaves photoFile null,
                        // which skips the camera launch.
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            Log.e(TAG, "photoFile: " + ex.toString());
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The camera writes the full image into the prepared file, whose path
                            // createImageFile saved in mCurrentPhotoPath for the result handler.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST);
                        }
                    }
                } else {
                    mRuntimePermission.requestPermission(Manifest.permission.CAMERA, CAMERA_REQUEST_CODE);
                }

            }
        });


        dialog.show();
    }

    //File and folder to save user profile pic
    private String outputFile = null;
    /**
     * Photos are saved under the external storage root in this app folder and user subfolder,
     * which ValidateDirectory creates.
     */
    private String outputFileName = Constants.USER_PROFILE_PIC;
    private String outputFolder = Constants.APP_FOLDER_NAME + "/" + Constants.APP_USER_FOLDER;
    private File direct, user_data, file;

    /**
     * Creates a uniquely named .jpg in the app's user folder under outputFile, with
     * USER_PROFILE_PIC as the name prefix, and stores its absolute path in mCurrentPhotoPath for
     * the camera result; File.createTempFile throws IOException if the folder cannot hold the
     * file.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        file = new File(outputFile + "/" + outputFolder);

        File image = File.createTempFile(
                outputFileName,   /* prefix */
                ".jpg",          /* suffix */
                file        /* directory */
        );

        // Remember the path for the media scan and compression
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    String mCurrentPhotoPath;

    /**
     * Asks the media scanner to index the new camera photo so it shows in the device gallery; it
     * relies on mCurrentPhotoPath from createImageFile.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Appends six slots in fixed order, the default photo then photo1 to photo5, so slot index
     * matches the image name UploadPhoto sends; each slot is marked as having an image only when
     * its path passes Utils.isPathValid. Entries are added to the existing list and nothing clears
     * it here.
     */
    private void SetAlbum() {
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

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Only RESULT_OK is handled; both picker results and the camera result feed CompressImage,
     * which calls onImageCompressed with the smaller file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A chosen file is used only when its path can be resolved locally and Utils accepts
            // its image format; any other case shows the unsupported-file dialog.
            if (requestCode == PICK_IMAGE_REQUEST) {

                Uri uri = data.getData();
                String path = com.ipaulpro.afilechooser.utils.FileUtils.getPath(context, uri);

                if (path != null && com.ipaulpro.afilechooser.utils.FileUtils.isLocal(path)) {
                    File imgFile = new File(path);
                    if (Utils.isSupportedImageFormat(imgFile)) {

                        //Start compressing image
                        CompressImage task = new CompressImage(context, this);
                        task.execute(imgFile.getPath());


                    } else {
                        ShowErrorDialog(getString(R.string.err_file_not_supported), getString(R.string.error));
                    }

                }

            }

            // The camera branch is chained to this album-picker check, so exactly one of the two
            // runs for a given request code.
            if (requestCode == PICK_IMAGE_FOR_ALBUM_REQUEST) {

                Uri uri = data.getData();
                String path = com.ipaulpro.afilechooser.utils.FileUtils.getPath(context, uri);

                if (path != null && com.ipaulpro.afilechooser.utils.FileUtils.isLocal(path)) {
                    File imgFile = new File(path);
                    if (Utils.isSupportedImageFormat(imgFile)) {

                        //Start compressing image
                        CompressImage task = new CompressImage(context, this);
                        task.execute(imgFile.getPath());


                    } else {
                        ShowErrorDialog(getString(R.string.err_file_not_supported), getString(R.string.error));
                    }
                }
            } else if (requestCode == TAKE_PHOTO_REQUEST) {

                // add photo to gallery
                galleryAddPic();
                //Start compressing image
                CompressImage task = new CompressImage(context, this);
                // The camera result carries no path in its intent, so the path remembered by
                // createImageFile is compressed instead.
                task.execute(mCurrentPhotoPath);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * @param fileToUploadPath provide image path to upload
     */
    private void UploadPhoto(String fileToUploadPath) {
        // The image name comes from the album slot, so the server can place the file in the slot
        // that was tapped.
        UploadHelper uploadHelper = new UploadHelper(context);
        uploadHelper.uploadUserImage(fileToUploadPath, Utils.setImageName(album_photo_position));
        // The receiver is registered only after the upload starts, and its callbacks unregister it
        // when the upload ends.
        uploadReceiver.register(context);

    }


    /**
     * Host callback told true when this fragment attaches and false when it detaches.
     */
    public interface OnUserFragmentListenerForProfile {
        void OnUserFragmentListenerP(Boolean visible);
    }


    /**
     * Requests the profile asynchronously and returns userInfoList right away; the callback adds
     * the loaded profile to that list later, then hides the loading layout and fills the screen.
     */
    public List<User> getDetailOfUser(String userId) {

        // The RestClient constructor sets up the client that RestClient.get() returns on the next
        // line, so it must run first.
        new RestClient("https://app.example/index.php/api/", context);
        Call<UserResponse> call = RestClient.get().getUserById(limit, start_index, userId);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {

                // Only an HTTP success whose body has isSuccess 1 fills the screen; any other body
                // or status, or a transport failure, ends with the error layout and retry button.
                if (response.isSuccessful()) {
                    String msg = response.body().toString();
                    int is_success = response.body().getIsSuccess();

                    if (is_success == 1) {

                        List<User> userList = response.body().getResponse();

                        // Only the first returned user is used, matching the limit of one.
                        userInfo = userList.get(0);
                        // The default photo is rebuilt from the stored default photo and photo
                        // URL, and photo1 to photo6 get the server base URL in front, turning
                        // relative paths into full URLs for the album and audio player.
                        userInfo.setDefaultPhoto(Utils.setDefaultPhoto(userInfo.getDefaultPhoto(), userInfo.getPhotoUrl()));
                        userInfo.setPhoto1("https://app.example/" + userInfo.getPhoto1());
                        userInfo.setPhoto2("https://app.example/" + userInfo.getPhoto2());
                        userInfo.setPhoto3("https://app.example/" + userInfo.getPhoto3());
                        userInfo.setPhoto4("https://app.example/" + userInfo.getPhoto4());
                        userInfo.setPhoto5("https://app.example/" + userInfo.getPhoto5());
                        userInfo.setPhoto6("https://app.example/" + userInfo.getPhoto6());
                        userInfo.setDob(userInfo.getDob());

                        // The order matters: HideLoadingLayout runs before SetData, so its flag
                        // reset does not undo flags set while the views are filled.
                        userInfoList.add(userInfo);

                        //HideLayout LoadingIndicator
                        HideLoadingLayout();

                        //Set user data
                        SetData();

                    } else {
                        HideLoadingLayout();
                        ShowErrorContent(context.getString(R.string.something_wrong), true, true);
                    }
                } else {
                    // The status code and error body are only logged; the user sees the network
                    // error layout.
                    int statusCode = response.code();
                    Log.e("Error", response.errorBody().toString());
                    //HideLayout LoadingIndicator
                    HideLoadingLayout();

                    ShowErrorContent(context.getString(R.string.network_error), true, true);
                }
            }

            // Network failure, timeout or conversion error all show the same network error layout
            // with retry.
            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                //HideLayout LoadingIndicator
                HideLoadingLayout();

                ShowErrorContent(context.getString(R.string.network_error), true, true);

            }

        });
        return userInfoList;
    }

    /**
     * The status string decides every visibility widget: a value equal to
     * Webservices.PUBLISH_PROFILE shows the checked switch, shown labels and the success colour,
     * and any other value shows the hidden state with the fail colour.
     */
    private void setProfileVisibility() {

        if (userInfo.getPublishStatus().equals(Webservices.PUBLISH_PROFILE)){
            switch_profile_visbility.setChecked(true);
            txt_switch.setText(getString(R.string.txt_show_in_results));
            txt_profile_status.setText(getString(R.string.txt_profile_shown));
            txt_profile_visibility.setText(getString(R.string.section_profile_visibility)
                    + " " +  getString(R.string.section_profile_visibile));
            txt_profile_visibility.setBackgroundColor(ContextCompat.getColor(context,R.color.successColor));
        }else {
            switch_profile_visbility.setChecked(false);
            txt_switch.setText(getString(R.string.txt_hide_in_results));
            txt_profile_status.setText(getString(R.string.txt_profile_hidden));
            txt_profile_visibility.setText(getString(R.string.section_profile_visibility)
                    + " "+ getString(R.string.section_profile_invisibile));
            txt_profile_visibility.setBackgroundColor(ContextCompat.getColor(context,R.color.failColor));
        }
    }

    /**
     * Copies the loaded profile into the views; an IllegalStateException, such as resources read
     * while the fragment is detached, is logged and stops the rest of the filling.
     */
    private void SetData() {

        try {
            //Set Profile Visibility
            setProfileVisibility();
            // Besides the click listener from LoadUI, any change of checked state sends the new
            // publish status and redraws the labels.
            switch_profile_visbility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        webservices.send_profile_status(userInfo.getUserID(),Webservices.PUBLISH_PROFILE);
                        txt_switch.setText(getString(R.string.txt_show_in_results));
                        userInfo.setPublishStatus("1");
                        setProfileVisibility();
                    }else {
                        webservices.send_profile_status(userInfo.getUserID(),Webservices.UN_PUBLISH_PROFILE);
                        txt_switch.setText(getString(R.string.txt_hide_in_results));
                        userInfo.setPublishStatus("2");
                        setProfileVisibility();
                    }

                }
            });

            //Set Album
            SetAlbum();

            // The audio section is shown only when the photo6 clip path passes Utils.isPathValid.
            if(Utils.isPathValid(userInfo.getPhoto6())){
                audio_layout.setVisibility(View.VISIBLE);
            }else {
                audio_layout.setVisibility(View.GONE);
            }
            // Loading images with the help of fresco
            user_image.setImageURI(userInfo.getDefaultPhoto());

            // The header and the name field both show first and last name joined by a space, which
            // SaveChanges later splits at the first space.
            user_name.setText(Utils.upperCaseWords(userInfo.getFname() + " " + userInfo.getLname()));
            edit_full_name.setText(Utils.upperCaseWords(userInfo.getFname() + " " + userInfo.getLname()));

            // Each field goes through Utils.upperCaseWords and then Utils.Validate, which fills
            // the target view from the value.
            Utils.Validate(context, edit_about_me, Utils.upperCaseWords(userInfo.getAboutSelf()));
            Utils.Validate(context, txt_created_by, Utils.upperCaseWords(userInfo.getCreatedBy()));
            Utils.Validate(context, txt_status, Utils.upperCaseWords(userInfo.getMaritalStatus()));
            Utils.Validate(context, txt_child, Utils.upperCaseWords(userInfo.getChildren()));
            Utils.Validate(context, txt_height, Utils.upperCaseWords(userInfo.getHeight()));
            Utils.Validate(context, txt_body_type, Utils.upperCaseWords(userInfo.getBodyType()));
            Utils.Validate(context, txt_complexion, Utils.upperCaseWords(userInfo.getComplexion()));
            Utils.Validate(context, txt_blood_group, Utils.upperCaseWords(userInfo.getBloodGroup()));
            Utils.Validate(context, txt_weight, Utils.upperCaseWords(userInfo.getWeight()));
            Utils.Validate(context, txt_language, Utils.upperCaseWords(userInfo.getSLanguage()));
            Utils.Validate(context, txt_smoke, Utils.upperCaseWords(userInfo.getSmoke()));
            Utils.Validate(context, txt_education, Utils.upperCaseWords(userInfo.getEducation()));
            Utils.Validate(context, txt_profession, Utils.upperCaseWords(userInfo.getProfession()));
            Utils.Validate(context, txt_income, Utils.upperCaseWords(userInfo.getIncome()));
            Utils.Validate(context, father_name, Utils.upperCaseWords(userInfo.getFatherName()));
            Utils.Validate(context, txt_father_profession, (Utils.upperCaseWords(userInfo.getFProfession())));
            Utils.Validate(context, txt_mother_profession, Utils.upperCaseWords(userInfo.getMProfession()));
            Utils.Validate(context, txt_family_value, Utils.upperCaseWords(userInfo.getFValues()));
            Utils.Validate(context, about_family, Utils.upperCaseWords(userInfo.getAboutFamily()));
            Utils.Validate(context, txt_mother_language, Utils.upperCaseWords(userInfo.getMLanguage()));
            Utils.Validate(context, txt_relegion, Utils.upperCaseWords(userInfo.getReligion()));
            Utils.Validate(context, txt_personal_values, (Utils.upperCaseWords(userInfo.getPValues())));
            Utils.Validate(context, txt_born_in, Utils.upperCaseWords(userInfo.getBCountry()));
            Utils.Validate(context, txt_grew_up, Utils.upperCaseWords(userInfo.getGCountry()));
            Utils.Validate(context, edit_phone_nu, Utils.upperCaseWords(userInfo.getPhone()));
            Utils.Validate(context, txt_blood_group, Utils.upperCaseWords(userInfo.getBloodGroup()));

            // Seeds the working year and age from the profile so an unchanged save still sends
            // them.
            dob_year = userInfo.getBYear();
            age = userInfo.getAge();

            //Set Gender
            List<String> gender_array = new ArrayList<>();
            // The gender spinner offers these two fixed strings, and the server gender must match
            // one exactly for it to be preselected.
            gender_array.add("Male");
            gender_array.add("Female");

            // Each match overwrites gender_position, so the last match wins; a null or unmatched
            // gender leaves the earlier value.
            if (userInfo.getGender() != null) {
                for (int i = 0; i < gender_array.size(); i++) {
                    if (userInfo.getGender().equals(gender_array.get(i))) {
                        gender_position = i;
                    }
                }
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.spinner_drop_down, gender_array);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_gender.setAdapter(dataAdapter);


            //Set year
            List<String> years_array = Utils.getAgeArray();
            // The birth year is matched the same way against Utils.getAgeArray.
            if (userInfo.getBYear() != null) {
                for (int i = 0; i < years_array.size(); i++) {
                    if (userInfo.getBYear().equals(years_array.get(i))) {
                        year_position = i;
                    }
                }
            }
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.spinner_drop_down, years_array);
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_year.setAdapter(dataAdapter2);

            // Listeners are attached before setSelection below so the initial selections pass
            // through them and fill gender and dob_year; any selection also marks the primary info
            // as changed.
            spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    should_update_primary_info = true;
                    gender = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    should_update_primary_info = true;
                    dob_year = parent.getItemAtPosition(position).toString();
                    // Age is recomputed from the chosen year as a string so it can be sent with
                    // the personal info.
                    int ageInt = Utils.getAgeDifference(dob_year);
                    age = ageInt + "";
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The second argument animates the selection change.
            spinner_gender.setSelection(gender_position, true);

            spinner_year.setSelection(year_position, true);

            // A city missing from the profile falls back to the city kept in app preferences.
            if (Utils.isValidData(userInfo.getCity())) {
                Utils.Validate(context, txt_city, Utils.upperCaseWords(userInfo.getCity()));
            } else
                txt_city.setText(appPreferences.getCity());


            try {
                // A count of "0" shows the no-brothers text and hides the married-brothers row;
                // the sisters, married brothers and married sisters use the same "0" rule, with
                // "none" for the married counts.
                if (userInfo.getBrothers().equals("0")) {
                    txt_brothers.setText(getString(R.string.txt_no_brothers));
                    item_brothers_married.setVisibility(View.GONE);
                } else {
                    txt_brothers.setText(userInfo.getBrothers());
                }
                if (userInfo.getSisters().equals("0")) {
                    txt_sisters.setText(getString(R.string.txt_no_sisters));
                    item_sisters_married.setVisibility(View.GONE);
                } else {
                    txt_sisters.setText(userInfo.getSisters());

                }
                if (userInfo.getMBrothers().equals("0")) {
                    txt_brothers_married.setText(getString(R.string.none));
                } else
                    txt_brothers_married.setText(userInfo.getMBrothers());

                if (userInfo.getMSisters().equals("0")) {
                    txt_sisters_married.setText(getString(R.string.none));
                } else
                    txt_sisters_married.setText(userInfo.getMSisters());


            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "SetData: " + e.toString());
        }
    }


    /**
     * Each profile row sets the dirty flag for the request that carries its field, then opens a
     * list, input or country dialog that writes the choice into that row's text view; nothing is
     * sent until a save button runs SaveChanges.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.item_status:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_status), R.array.status_array, txt_status);
                break;
            case R.id.item_language:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_language), R.array.language_spoken, txt_language);
                break;
            case R.id.item_height:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_height), R.array.height_array, txt_height);
                break;
            case R.id.item_weight:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_weight), R.array.weight_array, txt_weight);
                break;
            case R.id.item_born_in:
                should_update_profile_info = true;
                // The picker is shown under the tag "CountryPicker", and the selection callback
                // finds it by that same tag to dismiss it, so the two strings must match.
                final CountryPicker picker1 = CountryPicker.getInstance("Select Country", new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {

                        txt_born_in.setText(name);
                        DialogFragment dialogFragment = (DialogFragment) getActivity()
                                .getSupportFragmentManager().findFragmentByTag("CountryPicker");
                        dialogFragment.dismiss();
                    }
                });
                picker1.show(getActivity().getSupportFragmentManager(), "CountryPicker");

                break;
            case R.id.item_profession:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_profession), R.array.profession_array, txt_profession);
                break;
            case R.id.item_education:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_education), R.array.education_array, txt_education);
                break;
            case R.id.item_income:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_income), R.array.annual_income_array, txt_income);
                break;
            case R.id.item_father_name:
                should_update_profile_info = true;
                // The input dialog starts from the stored father's name and writes into the
                // on-screen text, which SetValues reads at save time.
                ShowInputDialog(userInfo.getFatherName(), R.string.txt_father_name, R.string.empty, father_name);

                break;
            case R.id.item_father_professtion:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_father_profession), R.array.profession_array, txt_father_profession);
                break;

            case R.id.item_brothers:
                should_update_profile_info = true;
                // The brothers list is the number list from Utils with the no-brothers text put at
                // index 0, so choosing it in the dialog hides the married-brothers row.
                List<String> brothers = Utils.getNumberArray("9");
                brothers.add(0, getString(R.string.txt_no_brothers));
                ShowListDialog(getString(R.string.txt_brothers),
                        brothers,
                        txt_brothers, true, true);

                break;

            case R.id.item_brothers_married:
                should_update_profile_info = true;
                // The married choices are built from the sibling count shown on screen, so they
                // depend on the brothers row being set first.
                ShowListDialog(getString(R.string.txt_brothers_married),
                        Utils.getNumberArray(txt_brothers.getText().toString()),
                        txt_brothers_married, true, false);
                break;
            case R.id.item_sister:
                should_update_profile_info = true;
                List<String> sisters = Utils.getNumberArray("9");
                sisters.add(0, getString(R.string.txt_no_sisters));
                ShowListDialog(getString(R.string.txt_sisters),
                        sisters,
                        txt_sisters, false, true);

                break;

            case R.id.item_sister_married:

                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_sisters_married),
                        Utils.getNumberArray(txt_sisters.getText().toString()),
                        txt_sisters_married, false, false);
                break;
            case R.id.item_family_value:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_family_value), R.array.family_Values_array, txt_family_value);
                break;

            case R.id.item_about_family:
                should_update_profile_info = true;
                ShowInputDialog(userInfo.getAboutFamily(), R.string.hint_about_family, R.string.empty, about_family);
                break;

            // Both save buttons force both flags so both requests are sent whatever was edited.
            case R.id.btn_save_toolbar:
                should_update_primary_info = true;
                should_update_profile_info = true;
                SaveChanges();
                break;
            case R.id.btn_save:
                should_update_primary_info = true;
                should_update_profile_info = true;
                SaveChanges();

                break;
            case R.id.user_img_circuler:
                // The avatar maps to album slot 0, the default photo, so the upload callbacks also
                // update the avatar and stored login info.
                album_photo_position = 0;
                ShowPhotoActionDialog();
                break;
            case R.id.btn_view_profile:
                FragmentManager fragmentManager1 = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction ft1 = fragmentManager1.beginTransaction();
                // Replaces this fragment with the public detail view of the current userInfo, on
                // the back stack so Back returns here.
                ft1.replace(R.id.main_content, DetailPageFragment.newInstance(userInfo, true, false, 0, ListAdapter.ADAPTER_TYPE.DISCOVER));
                ft1.addToBackStack(null);
                ft1.commit();

                break;
            case R.id.btnRecord:
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Adds the recorder above this fragment rather than replacing it, so the profile
                // stays underneath.
                ft.add(R.id.main_content, new RecordAudioFragment());
                ft.addToBackStack(null);
                ft.commit();

                break;
            case R.id.item_phone:

                should_update_primary_info = true;
                // Phone and city belong to the personal-info request, so these rows set the
                // primary flag instead.
                ShowInputDialog(userInfo.getPhone(), R.string.txt_phone, R.string.hint_phone, edit_phone_nu);
                break;

            case R.id.item_created_by:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_created_by), R.array.profile_created_by_array, txt_created_by);
                break;
            case R.id.item_children:

                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_childs), R.array.children_array, txt_child);
                break;


            case R.id.item_body_type:

                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_body_type), R.array.body_type_array, txt_body_type);
                break;
            case R.id.item_complexion:

                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_complexion), R.array.complexion_array, txt_complexion);
                break;

            case R.id.item_blood_group:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_blood_group), R.array.blood_group_array, txt_blood_group);
                break;
            case R.id.item_smoke:
                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_smoke), R.array.smoke_array, txt_smoke);
                break;

            case R.id.item_mother_profeesion:

                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_mother_profession), R.array.profession_array, txt_mother_profession);
                break;
            case R.id.item_mother_language:

                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_mother_language), R.array.language_spoken, txt_mother_language);
                break;
            case R.id.item_relegion:

                // Religion is sent by both requests; this row sets only the primary flag.
                should_update_primary_info = true;
                ShowListDialog(getString(R.string.txt_religion), R.array.religion_community_array, txt_relegion);
                break;

            case R.id.item_personal_values:

                should_update_profile_info = true;
                ShowListDialog(getString(R.string.txt_personal_values), R.array.personal_values_array, txt_personal_values);
                break;

            case R.id.item_grew_up:

                should_update_profile_info = true;
                final CountryPicker picker2 = CountryPicker.getInstance("Select Country", new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {
                        txt_grew_up.setText(name);
                        DialogFragment dialogFragment = (DialogFragment) getActivity()
                                .getSupportFragmentManager().findFragmentByTag("CountryPicker");
                        dialogFragment.dismiss();

                    }
                });
                picker2.show(getActivity().getSupportFragmentManager(), "CountryPicker");

                break;
            case R.id.item_city:

                should_update_primary_info = true;
                String city;
                // Uses the same city source as SetData: the profile city if valid, else the city
                // in preferences.
                if (Utils.isValidData(userInfo.getCity())) {
                    city = userInfo.getCity();
                } else
                    city = appPreferences.getCity();

                ShowInputDialog(city, R.string.txt_city, R.string.hint_city, txt_city);
                break;
        }
    }


    /**
     * Copies the name and about text into userInfo, then sends the requests whose flags are set;
     * both checks run before either callback can clear the flags in HideLoadingLayout, so one save
     * can send both.
     */
    private void SaveChanges() {

        Utils.hideKeyboard((Activity) context);

        full_name = userInfo.getFname() + " " + userInfo.getLname();
        about_me = userInfo.getAboutSelf();

        // The edited name field replaces the stored first and last name, so the assignment above
        // it is always overwritten.
        full_name = edit_full_name.getText().toString();
        // Splits at the first space: "Ab Cd Ef" gives index 2, first name "Ab" and last name "Cd
        // Ef". An index below 1 (no space, or a leading space) stores the whole text as first name
        // and an empty last name, so "" gives "" and "".
        int first_space = full_name.indexOf(" ");
        if ((first_space >= 1)) {
            userInfo.setFname(full_name.substring(0, first_space));
            userInfo.setLname(full_name.substring(first_space).trim());
        } else {
            userInfo.setFname(full_name);
            userInfo.setLname("");
        }

        about_me = edit_about_me.getText().toString();
        userInfo.setAboutSelf(about_me);

        if (should_update_profile_info)
            update_profile_info();

        if (should_update_primary_info)
            update_personal_info();
    }

    /**
     * Single-choice list from a string-array resource, preselecting item 0; the chosen text is
     * written into the target view and into value.
     */
    private void ShowListDialog(String heading, int array, final TextView txt_view) {

        // Sets the profile flag even for rows whose click handler set the primary flag, such as
        // religion.
        should_update_profile_info = true;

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
     * Same dialog for a list built at run time; is_brother picks which married row to toggle, and
     * verify limits the toggling to the sibling-count rows.
     */
    private void ShowListDialog(String heading, List<String> array, final TextView txt_view, final Boolean is_brother, final Boolean verify) {

        should_update_profile_info = true;

        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(heading)
                .items(array)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        value = text.toString();
                        txt_view.setText(value);

                        // The married row is hidden only when the chosen text equals "No Brothers"
                        // or "No Sisters", ignoring case, and shown for any other choice.
                        if (verify) {
                            if (is_brother) {
                                if (value.equalsIgnoreCase("No Brothers"))
                                    item_brothers_married.setVisibility(View.GONE);
                                else
                                    item_brothers_married.setVisibility(View.VISIBLE);
                            } else {
                                if (value.equalsIgnoreCase("No Sisters"))
                                    item_sisters_married.setVisibility(View.GONE);
                                else
                                    item_sisters_married.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }
                })
                .positiveText(R.string.set)
                .show();
    }

    /**
     * Syncs the on-screen values into userInfo, shows the loading layout and posts the personal
     * fields; either outcome hides the loading layout, and only success shows the saved toast.
     */
    private void update_personal_info() {
        SetValues();
        ShowLoadingLayout();
        new RestClient("https://app.example/index.php/api/", context);
        // The empty strings fill fixed parameter slots of the endpoint; dob_year is passed from
        // the working field, not from userInfo.
        Call<String> call = RestClient.get()
                .edit_user_personal_info(userInfo.getFname(), userInfo.getLname(), userInfo.getGender(), "",
                        "", dob_year, userInfo.getAge(), userInfo.getReligion(),
                        userInfo.getCountry(), "", userInfo.getCity(), "",
                        userInfo.getRStatus(), userInfo.getPhone(), userInfo.getUserID());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    String msg = response.body().toString();
                    HideLoadingLayout();
                    Toast.makeText(context, context.getString(R.string.txt_changes_saved), Toast.LENGTH_SHORT).show();

                } else {
                    int statusCode = response.code();
                    Log.e("Error", response.errorBody().toString());
                    HideLoadingLayout();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                HideLoadingLayout();
            }

        });

    }


    /**
     * Same flow as update_personal_info for the extended profile fields, with the about-self and
     * about-family texts and the user id.
     */
    private void update_profile_info() {
        SetValues();
        ShowLoadingLayout();
        new RestClient("https://app.example/index.php/api/", context);
        Call<String> call = RestClient.get().edit_user_profile_info(userInfo.getBrothers(), userInfo.getCreatedBy(),
                userInfo.getMaritalStatus(), userInfo.getChildren(), userInfo.getHeight(), userInfo.getBodyType(),
                userInfo.getComplexion(), userInfo.getBloodGroup(), userInfo.getWeight(), userInfo.getSmoke(), userInfo.getIncome(),
                userInfo.getMBrothers(), userInfo.getMSisters(), userInfo.getFValues(),
                userInfo.getPValues(), userInfo.getSisters(), userInfo.getSLanguage(),
                userInfo.getEducation(), userInfo.getProfession(), userInfo.getFProfession(),
                userInfo.getMProfession(), userInfo.getMLanguage(), userInfo.getReligion(), userInfo.getBCountry(), userInfo.getGCountry(),
                userInfo.getFatherName(), userInfo.getAboutSelf(), userInfo.getAboutFamily(), userInfo.getUserID());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    HideLoadingLayout();

                    String msg = response.body().toString();

                    Toast.makeText(context, context.getString(R.string.txt_changes_saved), Toast.LENGTH_SHORT).show();

                } else {
                    int statusCode = response.code();
                    Log.e("Error", response.errorBody().toString());
                    HideLoadingLayout();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                HideLoadingLayout();
            }

        });
    }


    /**
     * Records the external storage root in outputFile and creates the app's user folder there when
     * it is missing, so later camera photos have a folder to go into.
     */
    private void ValidateDirectory() {

        /**
         * Initialize directories to save content
         */
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        direct = new File(Environment.getExternalStorageDirectory() + "/" + outputFolder);
        if (!direct.exists()) {       /** checks for the user data storage folder existence**/
            user_data = new File(outputFile + "/" + outputFolder);
            user_data.mkdirs();
        }
    }


    /**
     * Show an error dialog with the given heading and message
     *
     * @param msg
     */
    private void ShowErrorDialog(String msg, String heading) {

        // Light-theme dialog with only an OK button.
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(heading)
                .content(msg)
                .positiveText(R.string.ok)
                .show();
    }


    /**
     * Reads every row's displayed text back into userInfo through Utils.isDataSet, together with
     * the working age, gender and year, so both update calls send what the screen shows rather
     * than what was loaded.
     */
    private void SetValues() {

        userInfo.setCreatedBy(Utils.isDataSet(txt_created_by.getText().toString()));
        userInfo.setMaritalStatus(Utils.isDataSet(txt_status.getText().toString()));
        userInfo.setChildren(Utils.isDataSet(txt_child.getText().toString()));
        userInfo.setHeight(Utils.isDataSet(txt_height.getText().toString()));
        userInfo.setBodyType(Utils.isDataSet(txt_body_type.getText().toString()));
        userInfo.setComplexion(Utils.isDataSet(txt_complexion.getText().toString()));
        userInfo.setBloodGroup(Utils.isDataSet(txt_blood_group.getText().toString()));
        userInfo.setWeight(Utils.isDataSet(txt_weight.getText().toString()));
        userInfo.setSLanguage(Utils.isDataSet(txt_language.getText().toString()));
        userInfo.setSmoke(Utils.isDataSet(txt_smoke.getText().toString()));
        userInfo.setEducation(Utils.isDataSet(txt_education.getText().toString()));
        userInfo.setProfession(Utils.isDataSet(txt_profession.getText().toString()));
        userInfo.setIncome(Utils.isDataSet(txt_income.getText().toString()));
        userInfo.setFatherName(Utils.isDataSet(father_name.getText().toString()));
        userInfo.setFProfession(Utils.isDataSet(txt_father_profession.getText().toString()));
        userInfo.setMProfession(Utils.isDataSet(txt_mother_profession.getText().toString()));
        userInfo.setBrothers(Utils.isDataSet(txt_brothers.getText().toString()));
        userInfo.setSisters(Utils.isDataSet(txt_sisters.getText().toString()));
        userInfo.setMBrothers(Utils.isDataSet(txt_brothers_married.getText().toString()));
        userInfo.setMSisters(Utils.isDataSet(txt_sisters_married.getText().toString()));
        userInfo.setFValues(Utils.isDataSet(txt_family_value.getText().toString()));
        userInfo.setAboutFamily(Utils.isDataSet(about_family.getText().toString()));
        userInfo.setMLanguage(Utils.isDataSet(txt_mother_language.getText().toString()));
        userInfo.setReligion(Utils.isDataSet(txt_relegion.getText().toString()));
        userInfo.setPValues(Utils.isDataSet(txt_personal_values.getText().toString()));
        userInfo.setBCountry(Utils.isDataSet(txt_born_in.getText().toString()));
        userInfo.setGCountry(Utils.isDataSet(txt_grew_up.getText().toString()));
        userInfo.setAge(Utils.isDataSet(age));
        userInfo.setAboutSelf(Utils.isDataSet(edit_about_me.getText().toString()));
        userInfo.setPhone(Utils.isDataSet(edit_phone_nu.getText().toString()));
        userInfo.setGender(Utils.isDataSet(gender));
        userInfo.setCity(Utils.isDataSet(txt_city.getText().toString()));
        userInfo.setBYear(Utils.isDataSet(dob_year));

    }

    /**
     * Update UI to show loading screen until server
     * response
     */
    private void ShowLoadingLayout() {
        // Loading hides the whole profile so the user cannot edit while a request runs.
        progressWheel.setVisibility(View.VISIBLE);
        main_layout.setVisibility(View.GONE);
    }

    /**
     * Restore the main layout once the server
     * has responded
     */
    private void HideLoadingLayout() {
        // ShowErrorContent with both flags false hides the error layout but also hides
        // main_layout, so main_layout must be made visible after that call.
        ShowErrorContent(context.getString(R.string.network_error), false, false);
        main_layout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        main_layout.setVisibility(View.VISIBLE);
        // Clearing the flags after every request means a following save sends only rows changed
        // since then, unless a save button sets both again.
        should_update_primary_info = false;
        should_update_profile_info = false;
    }

    /**
     * The edit box starts with input_content, and every keystroke is copied into the target view
     * straight away; Cancel puts back the text the view showed when the dialog opened.
     */
    private void ShowInputDialog(final String input_content, int input_heading, int input_hint, final TextView txt) {

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(input_heading)
                .positiveText(R.string.ok)
                .theme(Theme.LIGHT)
                .negativeText(R.string.cancel)
                .customView(R.layout.dialog_edit_profile, true)
                .build();
        // Kept in a field so the text watcher can enable OK only while the trimmed input is
        // non-empty.
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

        edit_msg = (EditText) dialog.getCustomView().findViewById(R.id.edit_msg);
        // The text shown before editing, captured so Cancel can restore it after the live copying.
        final String shown = txt.getText().toString();
        edit_msg.setText(input_content);
        edit_msg.setHint(input_hint);
        // The starting text is set before this watcher is added, so only the user's own edits are
        // copied into the target view.
        edit_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                message = edit_msg.getText().toString();
                txt.setText(message);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                positiveAction.setEnabled(s.toString().trim().length() > 0);
                message = edit_msg.getText().toString();
                txt.setText(message);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // OK copies the final edit text into the target view once more.
        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                message = edit_msg.getText().toString();
                txt.setText(message);

            }
        });

        dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                txt.setText(shown);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * @param msg        error msg description to show
     * @param show_btn   show continue button in error layout
     * @param show_layout hide main_layout and show error_layout
     */

    private void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {

        // show_layout puts the error layout in place of main_layout; when it is false both are
        // hidden, so callers must show main_layout themselves.
        if (show_layout) {
            error_layout.setVisibility(View.VISIBLE);
            main_layout.setVisibility(View.GONE);
        } else {
            error_layout.setVisibility(View.GONE);
            main_layout.setVisibility(View.GONE);
        }

        if (show_btn)
            err_btn.setVisibility(View.VISIBLE);
        else
            err_btn.setVisibility(View.GONE);

        // The message is set even when the error layout stays hidden.
        err_msg.setText(msg);
    }

    /**
     * Keeps the seek bar in step with audio playback
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // While playing, the current position and duration go to the seek bar; the user-drag
            // listener is set again on each tick.
            if (mPlayer != null && is_playing) {
                if (is_playing && mPlayer.isPlaying()) {
                    mCurrentPosition = mPlayer.getCurrentPosition();
                }
                if (mPlayer.isPlaying()) {
                    mDuration = mPlayer.getDuration();
                    mSeekbar.setMax(mDuration);
                }
                mSeekbar.setProgress(mCurrentPosition);
                if (mCurrentPosition > 0 && mCurrentPosition < mDuration) {

                }
                mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while playing and strictly inside the
                        // clip: with a 180000 ms clip, a drag to 90000 seeks there, while a drag
                        // to 0 is ignored.
                        if (mPlayer != null && fromUser && is_playing) {
                            if (mPlayer.isPlaying()) {
                                if (progress < mDuration && progress > 0)
                                    mPlayer.seekTo(progress);
                            }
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
            // Reposts itself every 10 ms whether or not audio is playing; onStop removes it from
            // the handler.
            mHandler.postDelayed(this, 10);
        }
    };


    /**
     * Stops and resets the player so the next play tap sets the data source again, clears
     * is_playing, stops the seek bar loop and unregisters the upload receiver.
     */
    @Override
    public void onStop() {
        try {
            if (mPlayer != null) {
                try {
                    mPlayer.stop();
                    mPlayer.reset();
                    is_playing = false;
                    mHandler.removeCallbacks(mRunnable);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // The nested catches cover unregistering a receiver that was never registered or was
            // already unregistered by an upload callback.
            try {
                try {
                    if (uploadReceiver != null) {
                        uploadReceiver.unregister(context);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Frees the player created in onCreate.
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Shows the compressed file in the grid and, for slot 0, in the avatar right away, then
     * uploads it; the upload callback replaces the slot again with the server URL.
     */
    @Override
    public void onImageCompressed(String compressed_path) {

        if (album_photo_position == 0) {
            user_image.setImageURI(compressed_path);
        }

        Album albumItem = new Album();
        albumItem.setImage_path(compressed_path);
        albumItem.setImageExists(true);
        // The adapter puts the item at the remembered slot, so the tapped cell shows the new photo
        // before the upload finishes.
        mAdapter.addItem(albumItem, album_photo_position);
        mAdapter.notifyDataSetChanged();

        // Now upload path to server or complete operations
        UploadPhoto(compressed_path);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted READ_EXTERNAL_STORAGE continues an action, by opening the file chooser;
        // the other codes only log the outcome.
        switch (requestCode) {

            case ALL_REQUEST_CODE:

                // Boxes the results so contains can test for PERMISSION_DENIED; a single denial
                // logs that not all were granted.
                List<Integer> permissionResults = new ArrayList<>();
                for (int grantResult : grantResults) {
                    permissionResults.add(grantResult);
                }

                if (permissionResults.contains(PackageManager.PERMISSION_DENIED)) {
                    Log.i(TAG, "All Permissions not granted");
                } else {
                    Log.i(TAG, "All Permissions granted");
                }
                break;

            case CAMERA_REQUEST_CODE:
                // An empty result array, which a cancelled prompt can produce, counts as denied.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "Camera Permissions not granted");
                } else {
                    Log.i(TAG, "Camera Permissions granted");
                }
                break;

            case WRITE_EXTERNAL_REQUEST_CODE:
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "Location Permissions not granted");
                } else {
                    Log.i(TAG, "Location Permissions granted");
                }
                break;
            case READ_EXTERNAL_REQUEST_CODE:
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "Location Permissions not granted");
                } else {
                    Log.i(TAG, "Location Permissions granted");
                    Intent intent = Intent.createChooser(
                            FileUtils.createGetContentIntent(), "Select a file");
                    try {
                        startActivityForResult(intent, PICK_IMAGE_FOR_ALBUM_REQUEST);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "PICK_IMAGE_FOR_ALBUM_REQUEST: " + e.toString());
                    }
                }
                break;

            default:
                break;

        }
    }


    /**
     * Inner class so the upload callbacks can change the album header, grid and avatar of this
     * fragment.
     */
    public class UploadProgressReceiver extends UploadServiceBroadcastReceiver {
        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {

            // Shows the upload progress in the album header, for example the section title, the
            // uploading text and "42 %".
            txt_my_album.setText(getString(R.string.section_my_album)+ "\t" +
                    getString(R.string.txt_uploading)+ "\t" + uploadInfo.getProgressPercent() + " %");

        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {}

        /**
         * On error the header goes back to plain and the receiver unregisters, so a later upload
         * must register it again.
         */
        @Override
        public void onError(Context ctx, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

            txt_my_album.setText(getString(R.string.section_my_album));
            uploadReceiver.unregister(context);
            Log.e(TAG, "UploadService: "+exception + " ");
        }

        /**
         * Reads the first element's image field from the JSON array reply and prefixes the server
         * base URL; if parsing fails the path stays empty and that empty path is still stored in
         * the slot.
         */
        @Override
        public void onCompleted(Context ctx, UploadInfo uploadInfo, ServerResponse serverResponse) {

            txt_my_album.setText(getString(R.string.section_my_album));
            String path = "";
            try {
                JSONArray j_array = new JSONArray(serverResponse.getBodyAsString());
                path = "https://app.example/" + j_array.getJSONObject(0).get("image");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            Album albumItem = new Album();
            albumItem.setImage_path(path);
            albumItem.setImageExists(true);

            try {

                // For slot 0 the new URL also becomes the avatar, is saved as the profile picture
                // in the stored login info, and the navigation drawer is refreshed.
                if (album_photo_position == 0) {
                    try {

                        user_image.setImageURI(path);
                        info.setProfile_pic(path);
                        appPreferences.setUserInfo(info);
                        MainActivity.refreshDrawer();

                    }catch (IllegalArgumentException e){
                        Log.e(TAG, "onCompleted: "+ e.toString());
                    }

                }
                // Replaces the slot's local compressed path with the server URL.
                mAdapter.addItem(albumItem, album_photo_position);
                mAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                Log.e(TAG, "onCompleted: " + e.toString());
            }

            // Unregisters after each completed upload, matching the register call in UploadPhoto.
            uploadReceiver.unregister(context);
        }
    }

}
