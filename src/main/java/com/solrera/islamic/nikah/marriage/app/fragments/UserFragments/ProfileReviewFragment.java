/*
 * Lets the signed-in user review and edit their profile: full name, gender, birth year, country,
 * profile visibility and profile photo. The photo can come from a file chooser or the camera.
 * Either way it is compressed through CompressImage, uploaded through UploadHelper, and the
 * server's reply gives the stored image path, which is written back into the shared LoginInfo.
 * Saving splits the typed name, copies the picked values into that LoginInfo and validates them.
 * Only when all fields pass does it send the edit request; on success it stores the user in
 * preferences and finishes the host activity.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.UserFragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.juanpabloprado.countrypicker.CountryPicker;
import com.juanpabloprado.countrypicker.CountryPickerListener;
import com.mukesh.permissions.AppPermissions;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.ProposalsFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.messaging.fragments.InboxFragment;
import com.solrera.islamic.nikah.marriage.app.models.Album;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.Constants;
import com.solrera.islamic.nikah.marriage.app.utils.ImgUtils.CompressImage;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.UploadService.UploadHelper;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.Webservices;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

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
 * The host activity must implement OnProfileReviewFragment or onAttach throws. Clicks from the
 * fields, buttons and photo are routed through this class's onClick, and finished compressions
 * come back through onImageCompressed.
 */
public class ProfileReviewFragment extends Fragment implements View.OnClickListener, CompressImage.OnImageCompressed{


    /**
     * The upload receiver may already have unregistered itself in onCompleted or onError before
     * the fragment stops. The nested catches keep a repeated unregister from aborting onStop, so
     * super.onStop still runs.
     */
    @Override
    public void onStop() {
        try {
            try {
                if (uploadReceiver != null) {
                    uploadReceiver.unregister(context);

                }
            }catch (NullPointerException e ){e.printStackTrace();}

        } catch (IllegalArgumentException e) {
            try {
                e.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
        super.onStop();
    }

    private static final String TAG = ProfileReviewFragment.class.getSimpleName();


    /**
     * Receives broadcasts about the profile-photo upload started in UploadPhoto. It is registered
     * right after each upload starts and unregisters itself when the upload ends, whether it fails
     * or succeeds.
     */
    public class UploadProgressReceiver extends UploadServiceBroadcastReceiver {

        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {

        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {

        }

        @Override
        public void onError(Context ctx, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            // A failed upload leaves userInfo's profile picture unchanged, so SetValues will still
            // refuse to save if no valid picture was set before.
            uploadReceiver.unregister(context);
            Log.e(TAG, "UploadService: " + exception + " ");

        }

        @Override
        public void onCompleted(Context ctx, UploadInfo uploadInfo, ServerResponse serverResponse) {
            // Stays empty if the reply can't be parsed, and that empty value is then handed to the
            // image view.
            String path = "";
            try {
                // Expects the reply body to be a JSON array whose first object has an "image"
                // field; the server base address is put in front of that value to make the full
                // picture URL.
                JSONArray j_array = new JSONArray(serverResponse.getBodyAsString());
                path = "https://app.example/" + j_array.getJSONObject(0).get("image");
                // Storing the uploaded URL here is what later lets the Utils.isPathValid check in
                // SetValues pass.
                userInfo.setProfile_pic(path);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The image view may be gone or the path may be rejected when the upload finishes;
            // both cases are only logged.
            try {
                try {
                    user_image.setImageURI(path);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "onCompleted: " + e.toString());
                }
            }catch (NullPointerException e){Log.e(TAG, "onCompleted: "+e.toString() );}

            uploadReceiver.unregister(context);
        }
    }


    /**
     * Profile being edited, taken from the fragment arguments in onCreate. SetValues changes it in
     * place, and update_personal_info saves it to preferences on success.
     */
    LoginInfo userInfo;
    private AppPermissions mRuntimePermission;
    /**
     * Set from getActivity() in onCreate and used for dialogs, toasts, the receiver and the web
     * service helpers.
     */
    private Context context;
    private static final String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };


    /**
     * Request codes for runtime permission prompts. onRequestPermissionsResult routes on them;
     * they are separate from the activity-result codes below.
     */
    private static final int ALL_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 2;
    private static final int READ_EXTERNAL_REQUEST_CODE = 3;
    String value, firstName, lastName, dob_year, age;
    SimpleDraweeView user_image;


    /**
     * Activity-result codes; onActivityResult tells the gallery and camera results apart by these
     * values.
     */
    private int PICK_IMAGE_REQUEST = 1551;
    private int PICK_IMAGE_FOR_ALBUM_REQUEST = 1559;
    private int TAKE_PHOTO_REQUEST = 1337;

    Toolbar toolbar;
    LinearLayout main_content, error_layout;
    TextView txt_gender, txt_birth_year, txt_country, txt_profile_status;
    CheckBox check_profile_visbility;
    RelativeLayout item_year, item_country;
    RelativeLayout item_gender;
    ImageView btn_edit;
    Button btn_save, btn_save_toolbar;
    /**
     * Absolute path of the last temp file made by createImageFile. The camera writes into it, and
     * the TAKE_PHOTO_REQUEST result reads it back.
     */
    String mCurrentPhotoPath;
    private File file;
    private File direct;
    private File user_data;
    /**
     * External storage root, filled in by ValidateDirectory. createImageFile builds its folder
     * from it, so ValidateDirectory must have run first.
     */
    private String outputFile = null;
    private String outputFileName = Constants.USER_PROFILE_PIC;
    private String outputFolder = Constants.APP_FOLDER_NAME + "/" + Constants.APP_USER_FOLDER;
    /**
     * A single receiver instance is reused for every upload, registered in UploadPhoto and
     * unregistered by itself or in onStop.
     */
    private final UploadProgressReceiver uploadReceiver = new UploadProgressReceiver();
    Button err_btn;
    TextView err_msg;
    /**
     * Host callback, told true on attach and false on detach so the host can react to the screen
     * being shown or hidden.
     */
    private OnProfileReviewFragment mListener;
    TextInputLayout input_layout_name;
    TextInputEditText edit_full_name;

    Webservices webservices;

    private AppPreferences appPreferences;

    /**
     * Passes the profile through a serializable argument so that onCreate can read it back under
     * the same "userInfo" key.
     */
    public static ProfileReviewFragment newInstance(LoginInfo userInfo) {

        Bundle args = new Bundle();
        args.putSerializable("userInfo", userInfo);
        ProfileReviewFragment fragment = new ProfileReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sets up the context, preferences, permission helper and web service helper before any view
     * exists, because the listeners set up in LoadUI use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        mRuntimePermission = new AppPermissions(getActivity());
        webservices = new Webservices(context);
        // With no arguments or no "userInfo" entry, userInfo stays null, and the later calls in
        // SetData and SetValues depend on it being set.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("userInfo") != null) {
                userInfo = new LoginInfo();
                userInfo = (LoginInfo) bundle.getSerializable("userInfo");

            }
        }


    }

    /**
     * Fails fast with a RuntimeException if the host does not implement the callback interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileReviewFragment.OnProfileReviewFragment) {
            mListener = (ProfileReviewFragment.OnProfileReviewFragment) context;
            // Tells the host the screen is now visible; onDetach sends the matching false.
            mListener.OnProfileReviewFragment(true);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * mListener was set in onAttach, which throws if it can't be, so it is set by the time detach
     * happens.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener.OnProfileReviewFragment(false);
    }

    public ProfileReviewFragment() {
        // Required empty public constructor
    }


    /**
     * Steps run in a fixed order: views are bound first, then the storage folder is prepared, then
     * the profile values are filled into the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_review_profile, container, false);
        LoadUI(view);
        // Sets outputFile and makes the app picture folder, both of which the camera path in
        // createImageFile needs.
        ValidateDirectory();

        err_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Needs userInfo from onCreate and the views from LoadUI.
        SetData();
        return view;
    }


    /**
     * Binds every view, installs the toolbar as the action bar with an up arrow that acts as back,
     * and wires all listeners.
     */
    private void LoadUI(View view) {

        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        err_btn = (Button) view.findViewById(R.id.err_btn);
        err_msg = (TextView) view.findViewById(R.id.err_msg);

        // The cast assumes the host is an AppCompatActivity.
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
        main_content = (LinearLayout) view.findViewById(R.id.main_content);
        edit_full_name = (TextInputEditText) view.findViewById(R.id.input_name);
        input_layout_name = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        // Hides the floating hint while the field has text and restores the name hint when it is
        // empty, checking both before and during each change.
        edit_full_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (count > 0) {
                    input_layout_name.setHint(getString(R.string.empty));
                } else {
                    input_layout_name.setHint(getString(R.string.hint_name));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    input_layout_name.setHint(getString(R.string.empty));
                } else {
                    input_layout_name.setHint(getString(R.string.hint_name));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        txt_gender = (TextView) view.findViewById(R.id.txt_gender);
        txt_birth_year = (TextView) view.findViewById(R.id.txt_birth_year);
        txt_country = (TextView) view.findViewById(R.id.txt_country);
        txt_profile_status = (TextView) view.findViewById(R.id.txt_visibility);


        user_image = (SimpleDraweeView) view.findViewById(R.id.img_profile);

        btn_edit = (ImageView) view.findViewById(R.id.btn_edit);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save_toolbar = (Button) view.findViewById(R.id.btn_save_toolbar);

        item_gender = (RelativeLayout) view.findViewById(R.id.item_gender);
        item_country = (RelativeLayout) view.findViewById(R.id.item_country);
        item_year = (RelativeLayout) view.findViewById(R.id.item_birth_year);

        check_profile_visbility = (CheckBox) view.findViewById(R.id.check_visibility);
        // Each toggle at once sends a publish or unpublish request for the user, then swaps the
        // checkbox label and the note below it to match.
        check_profile_visbility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    webservices.send_profile_status(userInfo.getUser_id(), Webservices.PUBLISH_PROFILE);
                    check_profile_visbility.setText(getString(R.string.section_profile_visibile));
                    txt_profile_status.setText(getString(R.string.txt_profile_shown_note));
                } else {
                    webservices.send_profile_status(userInfo.getUser_id(), Webservices.UN_PUBLISH_PROFILE);
                    check_profile_visbility.setText(getString(R.string.section_profile_invisibile));
                    txt_profile_status.setText(getString(R.string.txt_profile_hidden_note));
                }
            }
        });

        // These views all share this fragment's onClick, which switches on the view id.
        item_gender.setOnClickListener(this);
        item_country.setOnClickListener(this);
        item_year.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_save_toolbar.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        user_image.setOnClickListener(this);
    }


    /**
     * Offers two sources for a new profile photo. Each action first dismisses the dialog, then
     * either starts its intent or asks for the missing permission. When READ_EXTERNAL_STORAGE is
     * granted, onRequestPermissionsResult opens the chooser itself, but a granted camera
     * permission is only logged, so the user taps again.
     */
    private void ShowPhotoActionDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.choose)
                .theme(Theme.LIGHT)
                .customView(R.layout.dialog_choose_photo_action, true)
                .build();

        View view = dialog.getCustomView();

        ImageView action_take_photo = (ImageView) view.findViewById(R.id.action_camera_photo),
                action_pick_photo = (ImageView) view.findViewById(R.id.action_pick_photo);

        action_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The picked file goes back under PICK_IMAGE_FOR_ALBUM_REQUEST, which
                // onActivityResult handles like a gallery pick.
                if (mRuntimePermission.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "Select a file");

                    try {
                        startActivityForResult(intent, PICK_IMAGE_FOR_ALBUM_REQUEST);
                    }catch (ActivityNotFoundException e ){Log.e(TAG, "PICK_IMAGE_FOR_ALBUM_REQUEST: "+e.toString() );}

                } else {
                    mRuntimePermission.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_REQUEST_CODE);
                }

            }
        });


        action_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera app gets a file Uri to write into, and the photo is only started if a
                // camera activity exists and the temp file could be made.
                if (mRuntimePermission.hasPermission(Manifest.permission.CAMERA)) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();

                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            Log.e(TAG, "photoFile: " + ex.toString());
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // Without this extra the capture would not be written to
                            // mCurrentPhotoPath, which the result handler compresses.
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

    /**
     * Builds the folder from the storage root and app folder, then creates a uniquely named .jpg
     * there using outputFileName as prefix. The path is recorded in mCurrentPhotoPath for the
     * result handler.
     */
    private File createImageFile() throws IOException {
        file = new File(outputFile + "/" + outputFolder);
        // Create an image file name
        File image = File.createTempFile(outputFileName, ".jpg", file);
        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Broadcasts a media scan request for the just-taken photo so it is indexed by the media
     * store.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }


    /**
     * Handles only RESULT_OK results. A chosen file must resolve to a local path in a supported
     * image format before it is compressed; otherwise an error dialog is shown. A camera result
     * compresses the recorded temp file. Compression ends in onImageCompressed, which starts the
     * upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {


            // Paths that FileUtils can't resolve, or that are not local, are dropped without any
            // message.
            if (requestCode == PICK_IMAGE_REQUEST) {
                // Get the Uri of the selected file
                Uri uri = data.getData();

                // Get the path
                String path = FileUtils.getPath(context, uri);
                if (path != null && FileUtils.isLocal(path)) {
                    File file = new File(path);
                    if (Utils.isSupportedImageFormat(file)) {
                        CompressImage task = new CompressImage(context, this);
                        task.execute(file.getPath());
                    } else {
                        ShowErrorDialog(getString(R.string.err_file_not_supported), getString(R.string.error));
                    }
                }
            }
            // Kept as its own if rather than an else-if, so the TAKE_PHOTO_REQUEST branch below is
            // part of this chain.
            if (requestCode == PICK_IMAGE_FOR_ALBUM_REQUEST) {
                // Get the Uri of the selected file
                Uri uri = data.getData();

                // Get the path
                String path = FileUtils.getPath(context, uri);
                if (path != null && FileUtils.isLocal(path)) {
                    File file = new File(path);
                    if (Utils.isSupportedImageFormat(file)) {
                        CompressImage task = new CompressImage(context, this);
                        task.execute(file.getPath());
                    } else {
                        ShowErrorDialog(getString(R.string.err_file_not_supported), getString(R.string.error));
                    }
                }
            } else if (requestCode == TAKE_PHOTO_REQUEST) {
                // The file is scanned first, then compressed from the same path.
                galleryAddPic();
                CompressImage task = new CompressImage(context, this);
                task.execute(mCurrentPhotoPath);
            }
        }
        // Called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the upload with an image name from Utils.setImageName(0), then registers the receiver
     * so that onCompleted or onError can handle the server reply.
     */
    private void UploadPhoto(String fileToUploadPath) {
        UploadHelper uploadHelper = new UploadHelper(context);
        uploadHelper.uploadUserImage(fileToUploadPath, Utils.setImageName(0));
        // The receiver is registered after the upload is started.
        uploadReceiver.register(context);
    }


    //Set data to ui
    private void SetData() {
        // Fills the form from userInfo, upper-casing each word. Country, gender and birth year go
        // through Utils.Validate with their TextView rather than being set directly.
        try {
            try{user_image.setImageURI(userInfo.getProfile_pic());}catch (IllegalArgumentException e ){e.printStackTrace();}
            edit_full_name.setText(Utils.upperCaseWords(userInfo.getName()));
            Utils.Validate(context, txt_country, Utils.upperCaseWords(userInfo.getCountry()));
            Utils.Validate(context, txt_gender, Utils.upperCaseWords(userInfo.getGender()));
            Utils.Validate(context, txt_birth_year, Utils.upperCaseWords(userInfo.getBirthYear()));
        }catch (IllegalStateException e ){Log.e(TAG, "SetData: "+e.toString() );}


    }

    /**
     * Both the photo and the edit icon open the same photo dialog, and both save buttons run the
     * same save path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.item_gender:
                ShowListDialog(getString(R.string.txt_gender), R.array.gender_array, txt_gender);
                break;
            case R.id.btn_save_toolbar:
                SaveChanges();
                break;
            case R.id.img_profile:
                ShowPhotoActionDialog();
                break;
            case R.id.btn_edit:
                ShowPhotoActionDialog();
                break;

            case R.id.item_birth_year:
                ShowListDialog(getString(R.string.txt_birth_year), Utils.getAgeArray(), txt_birth_year);
                break;

            case R.id.item_country:

                // The selected country name is written into the label; userInfo is only updated
                // from that label when the user saves.
                final CountryPicker picker =
                        CountryPicker.getInstance("Select Country", new CountryPickerListener() {
                            @Override
                            public void onSelectCountry(String name, String code) {
                                txt_country.setText(name);
                                // Looks the picker up by the same "CountryPicker" tag it was shown
                                // with; the two tags must stay equal or the lookup finds nothing.
                                final DialogFragment dialogFragment = (DialogFragment)getActivity().getSupportFragmentManager()
                                        .findFragmentByTag("CountryPicker");
                                dialogFragment.dismiss();

                            }
                        });

                picker.show(getActivity().getSupportFragmentManager(), "CountryPicker");
                break;

            case R.id.btn_save:
                SaveChanges();

                break;
            default:
                break;


        }

    }

    /**
     * Splits the name at the first space. For "Ali Khan Ahmed", firstSpace is 3, so firstName is
     * "Ali" and lastName is "Khan Ahmed" after trimming. A name with no space, or one that starts
     * with a space (firstSpace 0), goes whole into firstName with an empty lastName.
     */
    private void SaveChanges() {
        String full_name = edit_full_name.getText().toString();
        int firstSpace = full_name.indexOf(" ");
        // The >= 1 test keeps a leading space from giving an empty first name.
        if (firstSpace >= 1) {
            firstName = full_name.substring(0, firstSpace);
            lastName = full_name.substring(firstSpace).trim();
        } else {
            firstName = full_name;
            lastName = "";
        }
        SetValues();


    }



    /**
     * Single-choice list built from a string-array resource, with the first item preselected. The
     * chosen text goes into both the given label and the shared value field.
     */
    private void ShowListDialog(String heading, int array, final TextView txt_view) {

        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(heading)
                .items(array)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    // Returning true accepts the selection.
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
     * Same dialog as above, built from a runtime list; the birth-year picker fills it from
     * Utils.getAgeArray().
     */
    private void ShowListDialog(String heading, List<String> array, final TextView txt_view) {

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
     * Sends the edited profile to the personal-info endpoint. Fields this screen does not edit are
     * sent as empty strings, and the user id comes last. The form is hidden while the request
     * runs.
     */
    private void update_personal_info() {
        // Hides the form while the request is in flight; HideLoadingLayout restores it on every
        // outcome.
        ShowLoadingLayout();
        RestClient restClient = new RestClient("https://app.example/index.php/api/", context);
        Call<String> call = restClient.get().edit_user_personal_info(
                firstName,
                lastName,
                userInfo.getGender(),
                "",
                "",
                userInfo.getBirthYear(),
                age,
                "",
                userInfo.getCountry(),
                "",
                userInfo.getCity(),
                "",
                "",
                "",
                userInfo.getUser_id());

        // Runs asynchronously; both callbacks use context and getActivity(), so they expect the
        // fragment to still be attached.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                if (response.isSuccessful()) {
                    String user_id_str = response.body().toString();


                    HideLoadingLayout();
                    Toast.makeText(context, context.getString(R.string.txt_changes_saved), Toast.LENGTH_SHORT).show();


                    // Saving the updated profile and the logged-in flag before refreshing the
                    // proposals and inbox screens lets those static refreshes see the new state.
                    appPreferences.setUserInfo(userInfo);
                    appPreferences.setIsUserLoggedIn(true);
                    ProposalsFragment.SetLoggedInLayout();
                    InboxFragment.SetLoggedInLayout();
                    Toast.makeText(context, getString(R.string.login_sucess), Toast.LENGTH_SHORT).show();
                    // Closing the host activity ends this screen after a successful save.
                    getActivity().finish();
                } else {
                    // Any non-2xx reply lands here and only logs the error body plus a generic
                    // toast.
                    int statusCode = response.code();


                    Log.e("Error", response.errorBody().toString());
                    HideLoadingLayout();
                    Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }


            // Network or conversion failures restore the form and show the same generic message.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                HideLoadingLayout();
                Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Stores the storage root in outputFile and creates the app folder with mkdirs if it is
     * missing, which also makes any missing parent folders.
     */
    private void ValidateDirectory() {
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        direct = new File(Environment.getExternalStorageDirectory()
                + "/" + outputFolder);

        if (!direct.exists()) {

            // Same path as direct, rebuilt from outputFile.
            user_data = new File(outputFile + "/" + outputFolder);
            user_data.mkdirs();


        }
    }


    /**
     * Plain one-button dialog used when a picked file is not a supported image.
     */
    private void ShowErrorDialog(String msg, String heading) {
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(heading)
                .content(msg)
                .positiveText(R.string.ok)
                .show();
    }


    /**
     * Copies the form into userInfo, passing each label through Utils.isDataSet, and computes age
     * from the birth year. Checks then run in this order: gender, birth year, country, name,
     * profile picture. The first one that fails shows its toast and stops, so the request is only
     * sent when all five pass.
     */
    private void SetValues() {
        userInfo.setName(firstName + " " + lastName);
        userInfo.setCountry(Utils.isDataSet(txt_country.getText().toString()));
        userInfo.setGender(Utils.isDataSet(txt_gender.getText().toString()));
        userInfo.setBirthYear(Utils.isDataSet(txt_birth_year.getText().toString()));
        // Age is worked out before validation, from whatever birth year was just stored.
        age = "" + Utils.getAgeDifference(userInfo.getBirthYear());
        // userInfo keeps the copied values even when a check fails.
        if (!Utils.isValidData(userInfo.getGender())) {
            Toast.makeText(context, getString(R.string.txt_gender_required), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidData(userInfo.getBirthYear())) {
            Toast.makeText(context, getString(R.string.txt_byear_required), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidData(userInfo.getCountry())) {
            Toast.makeText(context, getString(R.string.txt_country_required), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidData(userInfo.getName())) {
            Toast.makeText(context, getString(R.string.name_required), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isPathValid(userInfo.getProfile_pic())) {
            Toast.makeText(context, getString(R.string.txt_profile_pic_required), Toast.LENGTH_SHORT).show();
        } else {
            update_personal_info();
        }
    }


    /**
     * Only hides the form; the error layout is left as it was.
     */
    private void ShowLoadingLayout() {
        main_content.setVisibility(View.GONE);

    }

    /**
     * ShowErrorContent always hides main_content, so the form must be made visible again after it;
     * the order of these two lines matters.
     */
    private void HideLoadingLayout() {
        // false, false hides both the error layout and its button; the network-error text is set
        // but stays hidden.
        ShowErrorContent(context.getString(R.string.network_error), false, false);
        main_content.setVisibility(View.VISIBLE);
    }

    /**
     * The message is always written. show_layout picks whether the error layout is visible, and
     * main_content is hidden in both branches. show_btn toggles the retry button on its own.
     */
    private void ShowErrorContent(String msg, Boolean show_btn, Boolean show_layout) {
        if (show_layout) {
            error_layout.setVisibility(View.VISIBLE);
            main_content.setVisibility(View.GONE);
        } else {
            error_layout.setVisibility(View.GONE);
            main_content.setVisibility(View.GONE);
        }
        if (show_btn) {
            err_btn.setVisibility(View.VISIBLE);
        } else {
            err_btn.setVisibility(View.GONE);
        }

        err_msg.setText(msg);
    }

    /**
     * Called by CompressImage with the compressed file. The local image is shown at once, before
     * the upload starts; the receiver later replaces it with the server URL.
     */
    @Override
    public void onImageCompressed(String compressed_path) {
        user_image.setImageURI(compressed_path);
        Album albumItem = new Album();
        albumItem.setImage_path(compressed_path);
        albumItem.setImageExists(true);
        // Uploads the compressed copy rather than the file the user picked.
        UploadPhoto(compressed_path);
    }

    /**
     * Each branch looks at one request code. For single-permission codes, an empty result array
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The combined request counts as denied if any one entry is PERMISSION_DENIED.
            case ALL_REQUEST_CODE: {
                final List<Integer> permissionResults = new ArrayList<>();
                for (final int grantResult : grantResults) {
                    permissionResults.add(grantResult);
                }
                // Boxing the results into a list lets contains find a denied value in one call.
                if (permissionResults.contains(PackageManager.PERMISSION_DENIED)) {
                    Log.i(TAG, "All Permissions not granted");
                } else {
                    Log.i(TAG, "All Permissions granted");
                }
                break;
            }
            // A granted camera permission is only logged; the photo dialog has to be used again.
            case CAMERA_REQUEST_CODE: {
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "Camera Permissions not granted");
                } else {
                    Log.i(TAG, "Camera Permissions granted");
                }
                break;
            }
            case WRITE_EXTERNAL_REQUEST_CODE: {
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "Location Permissions not granted");
                } else {
                    Log.i(TAG, "Location Permissions granted");
                }
                break;
            }
            // On grant this reopens the file chooser straight away, so the pick the user first
            // asked for goes ahead without another tap.
            case READ_EXTERNAL_REQUEST_CODE: {
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "Location Permissions not granted");
                } else {
                    Log.i(TAG, "Location Permissions granted");
                    // Uses the album request code, so the result flows through the same gallery
                    // branch as a direct pick.
                    Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "Select a file");

                    try {
                        startActivityForResult(intent, PICK_IMAGE_FOR_ALBUM_REQUEST);
                    }catch (ActivityNotFoundException e ){Log.e(TAG, "PICK_IMAGE_FOR_ALBUM_REQUEST: "+e.toString() );}

                }
                break;
            }

        }
    }


    /**
     * Callback the host activity must implement; it receives true on attach and false on detach.
     */
    public interface OnProfileReviewFragment {
        void OnProfileReviewFragment(Boolean visible);
    }
}
