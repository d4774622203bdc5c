/*
 * Robolectric tests of the photo album on My profile, a grid of six cells. Tapping an empty cell
 * opens the photo dialog; tapping a filled cell opens the ImageSlider. The gallery and camera are
 * simulated by answering the activities the app starts through receiveResult. Uploads run only
 * when runUpload builds the UploadService by hand, and results are checked on the server through
 * field(). The ProfileTest helpers are imported statically.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.solrera.islamic.nikah.marriage.app.fragments.ImageViewers.ImageSlider;
import com.solrera.islamic.nikah.marriage.app.models.Album;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.solrera.islamic.nikah.marriage.app.ProfileTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo album of My profile. */
public class ProfileAlbumTest extends AppTest {

    @Before
    public void grantPhotos() {
        // Storage and camera are granted before every test so that picking does not stop at a
        // permission request. The permission test revokes storage itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void emptyCellTakesAGalleryPhotoUploadsItWithProgressAndShowsIt() throws Exception {
        logIn("ayesha@example.com", "secret1");
        MainActivity main = home();
        // My profile from the drawer header's picture.
        main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current).performClick();
        waitFor(() -> profileLoaded(main));
        View page = main.findViewById(R.id.main_content);
        RecyclerView grid = grid(main);
        // The grid keeps six cells whether they are filled or empty.
        assertEquals(6, grid.getAdapter().getItemCount());

        tapCell(grid, 3);
        // Recording starts before the upload, so the intermediate progress titles are captured,
        // not just the final one.
        List<String> albumTitles = recordTexts(page.findViewById(R.id.txt_my_album));
        galleryGives(main, photo(file("g.png")));
        runUpload();
        // Progress shows in the album's title until the upload completes.
        waitFor(() -> albumTitles.contains("My Album"));
        // A progress title looks like "My Album", a tab, "Uploading", a tab, then a number and "
        // %", for example 42 %.
        assertTrue(albumTitles.toString(), albumTitles.stream().anyMatch(t -> t.matches("My Album\tUploading\t\\d+ %")));
        // What went up is the compressed copy, not the picked file.
        assertTrue(field(server, "2", "photo3").matches("uploads/\\d+_profile_pic_\\d+\\.jpg"));

        // The cell now opens the uploaded photo.
        tapCell(grid, 3);
        // The slider's "image_paths" argument lists a photo for each cell; entry 3 must hold the
        // new server path behind the app's base address.
        List<Album> shown = sliderPhotos(main);
        assertEquals("https://app.example/" + field(server, "2", "photo3"), shown.get(3).getImage_path());
    }

    @Test
    public void allowingPhotoAccessWhenAskedOpensTheGallery() throws Exception {
        // With storage denied, picking from the gallery must first start the system permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openMyProfile("ayesha@example.com");
        tapCell(grid(main), 3);
        latestDialog().getCustomView().findViewById(R.id.action_pick_photo).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // Once allow grants the request, the gallery chooser follows without another tap.
        allow(main);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void cameraPhotoForTheProfilePictureBecomesCellZeroAndTheDrawerHeaderPicture() throws Exception {
        // The phone's camera and media store (which turns the app's file:// output into a content:// one).
        ResolveInfo camera = new ResolveInfo();
        // Registering an activity for IMAGE_CAPTURE gives the app a camera to resolve;
        // PhoneMediaStore then answers under the media authority.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        MainActivity main = openMyProfile("ayesha@example.com");
        View page = main.findViewById(R.id.main_content);

        page.findViewById(R.id.user_img_circuler).performClick();
        latestDialog().getCustomView().findViewById(R.id.action_camera_photo).performClick();
        Intent shot = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera must be handed a content uri, not a file uri.
        assertEquals("content", ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Writes a photo to the path the app asked the media store to scan, as the camera would.
        photo(new File(PhoneMediaStore.scanned));
        // RESULT_OK arrives with null data, so the app must read the photo from its own output
        // location.
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        runUpload();
        waitFor(() -> field(server, "2", "DefaultPhoto").startsWith("uploads/"));
        String url = "https://app.example/" + field(server, "2", "DefaultPhoto");
        // The stored user info takes the new address, which the drawer header then shows.
        waitFor(() -> url.equals(MainApplication.getAppPreferences().getUserInfo().getProfile_pic()));
        View header = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current);
        assertEquals(url, ((IProfile) header.getTag(com.mikepenz.materialdrawer.R.id.material_drawer_profile_header))
                .getIcon().getUri().toString());
        tapCell(grid(main), 0);
        // Cell 0 holds the profile picture, so the slider's first photo is the new upload.
        assertEquals(url, sliderPhotos(main).get(0).getImage_path());
    }

    @Test
    public void longPressRemovesAPhotoOnTheServerAndLeavesAnEmptyCellInItsPlace() throws Exception {
        MainActivity main = openMyProfile("ayesha@example.com");
        // A long press on a filled cell asks for confirmation before removing anything.
        cell(grid(main), 1).performLongClick();
        MaterialDialog ask = latestDialog();
        assertEquals("Remove this photo?", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> field(server, "2", "photo1").isEmpty() && "Photo removed".equals(ShadowToast.getTextOfLatestToast()));
        // photo2 is unchanged, which shows that removing photo1 does not shift the later photos.
        assertEquals("seed/2_2.png", field(server, "2", "photo2"));
        // The cells keep their places: cell 1 now offers a new photo.
        assertEquals(6, grid(main).getAdapter().getItemCount());
        tapCell(grid(main), 1);
        // Cell 1 is empty now, so tapping it opens the picking dialog instead of the slider.
        assertTrue(latestDialog().getCustomView().findViewById(R.id.action_pick_photo) != null);
    }

    @Test
    public void sliderDeletesAPhotoAndItsEditReplacesAnother() throws Exception {
        MainActivity main = openMyProfile("ayesha@example.com");
        tapCell(grid(main), 1);
        sliderPhotos(main);
        main.findViewById(R.id.btn_delete_photo).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The test also waits for the profile to reload after the deletion, so the grid shows the
        // new state before cell 2 is tapped.
        waitFor(() -> field(server, "2", "photo1").isEmpty() && profileLoaded(main));

        tapCell(grid(main), 2);
        sliderPhotos(main);
        main.findViewById(R.id.btn_edit_photo).performClick();
        // Editing from the slider replaces the photo in that same slot (photo2) rather than
        // filling an empty one.
        galleryGives(main, photo(file("e.jpg")));
        runUpload();
        waitFor(() -> field(server, "2", "photo2").startsWith("uploads/"));
    }

    @Test
    public void sliderDeletesAndEditsThePhotoItShowsAfterPagingAndPastAnEmptyCell() throws Exception {
        // Ayesha's fourth photo, as an upload stores it.
        RequestBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("UserID", "2")
                .addFormDataPart("photo_id", "photo3").addFormDataPart("file", "p.png",
                        RequestBody.create(MediaType.parse("image/png"), Files.readAllBytes(photo(file("p.png")).toPath()))).build();
        new OkHttpClient().newCall(new Request.Builder().url("https://app.example/index.php/api/upload_pic_new").post(upload).build()).execute().close();
        MainActivity main = openMyProfile("ayesha@example.com");

        // Opened on the profile picture and paged on: photo 1 goes, though Back leaves the slider before the answer.
        tapCell(grid(main), 0);
        slider(main).findViewById(R.id.btnNextPage).performClick();
        slider(main).findViewById(R.id.btn_delete_photo).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Back is pressed before the server answers; the removal must still complete and report.
        main.onBackPressed();
        waitFor(() -> "Photo removed".equals(ShadowToast.getTextOfLatestToast()) && profileLoaded(main));
        assertEquals("", field(server, "2", "photo1"));
        // The profile picture is untouched, which shows that the delete hit the page reached by
        // paging, not the one the slider opened on.
        assertEquals("seed/2.png", field(server, "2", "DefaultPhoto"));

        // Cell 2, past the empty cell 1, opens on photo 2; paged back, edit replaces the profile picture.
        tapCell(grid(main), 2);
        ViewPager pager = slider(main).findViewById(R.id.viewpager);
        // Opening cell 2 must land on photo2 even though cell 1 before it is empty.
        assertEquals("https://app.example/seed/2_2.png", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // With photo1 gone, one page back from photo2 is the profile picture, so the edit replaces
        // DefaultPhoto and leaves photo2.
        slider(main).findViewById(R.id.btnPriviousPage).performClick();
        slider(main).findViewById(R.id.btn_edit_photo).performClick();
        galleryGives(main, photo(file("e.jpg")));
        runUpload();
        waitFor(() -> field(server, "2", "DefaultPhoto").startsWith("uploads/"));
        assertEquals("seed/2_2.png", field(server, "2", "photo2"));
    }

    @Test
    public void aFileThatIsNoImageIsRefusedAndNothingIsUploaded() throws Exception {
        MainActivity main = openMyProfile("ayesha@example.com");
        tapCell(grid(main), 4);
        File notes = file("notes.txt");
        // A text file named like a picked file; the app must show the unsupported-file dialog and
        // start no upload service.
        Files.write(notes.toPath(), "not a photo".getBytes());
        galleryGives(main, notes);
        assertEquals(main.getString(R.string.err_file_not_supported), latestDialog().getContentView().getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Picks the gallery in the photo dialog; the phone's gallery answers with that file. */
    static void galleryGives(MainActivity main, File picked) {
        // Expects the photo dialog to be open already, so the caller first taps a cell or an edit
        // button.
        latestDialog().getCustomView().findViewById(R.id.action_pick_photo).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    static File file(String name) {
        // Files are placed in the app's cache directory.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** The phone's media store, as far as a camera shot needs it: it answers scan_file with a content uri. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * The path from the most recent call; the camera test writes its photo there.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, whatever its method name, records its argument and answers with the same
            // content uri under EXTRA_STREAM.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        /**
         * The remaining operations return null or 0 and change nothing.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static View slider(MainActivity main) {
        // The view of whatever fragment is in main_content, which is the slider once a filled cell
        // has been tapped.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    static List<Album> sliderPhotos(MainActivity main) {
        ImageSlider slider = (ImageSlider) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The photo list the slider was opened with, read back from its arguments.
        return (List<Album>) slider.getArguments().getSerializable("image_paths");
    }
}
