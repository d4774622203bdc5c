/*
 * Robolectric tests for the voice note on My profile: recording with a countdown and a 60-second
 * limit, recording again, cancelling, uploading, and playing the note back. Time is moved forward
 * by idling the main looper, so the countdown and the time limit fire without real waiting. No
 * microphone writes in these tests, so each test that needs a take writes bytes to the TAKE path
 * itself before uploading or cancelling. The last test seeds the server through the upload
 * endpoint and registers the stored file with ShadowMediaPlayer, so the player can prepare it.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.solrera.islamic.nikah.marriage.app.fragments.Others.RecordAudioFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.solrera.islamic.nikah.marriage.app.ProfileTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice note of My profile. */
public class ProfileVoiceTest extends AppTest {

    /** Where the recorder records (the phone's microphone writes there). */
    static final String TAKE = "MarriageApp/User/user_audio.mp3";

    @Test
    public void recorderCountsDownStopsRecordsAgainAndUploadsAndMyProfileThenHasTheVoicePlayer() throws Exception {
        // The voice layout starts hidden because this user has no note yet; the last step checks
        // that it turns visible.
        MainActivity main = openMyProfile("ayesha@example.com");
        View profile = main.findViewById(R.id.main_content);
        assertEquals(View.GONE, profile.findViewById(R.id.my_audio_layout).getVisibility());
        View rec = openRecorder(main);
        // The countdown starts at 3 and drops by one each second, so one second of idling shows 2,
        // and five seconds in all hide it.
        assertEquals("3", text(rec, R.id.count_down_txt));
        idleFor(1);
        assertEquals("2", text(rec, R.id.count_down_txt));
        idleFor(4);
        assertEquals(View.GONE, rec.findViewById(R.id.count_down_txt).getVisibility());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.card_stop_record).getVisibility());
        // While recording, only Stop is offered; Upload appears only once the take has stopped.
        assertEquals(View.GONE, rec.findViewById(R.id.rec_upload).getVisibility());

        // The first take runs into the 60-second limit and stops by itself.
        idleFor(60);
        // Sixty more seconds reach the limit, so the recorder reports Stopped without a tap and
        // offers Upload.
        assertEquals("Stopped", text(rec, R.id.rec_progress_percent));
        assertEquals(View.VISIBLE, rec.findViewById(R.id.rec_upload).getVisibility());

        // Record again, stopped by hand.
        rec.findViewById(R.id.redo).performClick();
        // Redo hides Upload again and restarts the countdown before the second take.
        assertEquals(View.GONE, rec.findViewById(R.id.rec_upload).getVisibility());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.count_down_txt).getVisibility());
        idleFor(5);
        rec.findViewById(R.id.stop_recording).performClick();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.rec_upload).getVisibility());
        // This gives the upload a file with content at the path the recorder uses.
        Files.write(new File(Environment.getExternalStorageDirectory(), TAKE).toPath(), "the voice".getBytes());

        // Status texts are collected from before the tap, so the brief "Uploading n %" lines can
        // still be checked after the upload has finished.
        List<String> status = recordTexts(rec.findViewById(R.id.rec_time));
        rec.findViewById(R.id.rec_upload).performClick();
        runUpload();
        waitFor(() -> profileLoaded(main)
                && main.findViewById(R.id.main_content).findViewById(R.id.my_audio_layout).getVisibility() == View.VISIBLE);
        // The progress text is tab-separated, e.g. "Audio\tUploading\t42 %".
        assertTrue(status.toString(), status.stream().anyMatch(t -> t.matches("Audio\tUploading\t\\d+ %")));
        assertEquals("Your voice introduction has been uploaded", ShadowToast.getTextOfLatestToast());
        // The server stores the note in user 2's photo6 field as a numbered path under uploads,
        // e.g. uploads/123_user_audio.mp3.
        assertTrue(field(server, "2", "photo6").matches("uploads/\\d+_user_audio.mp3"));
    }

    @Test
    public void cancelIsRefusedWhileRecordingAndAfterStopDropsTheTakeAndGoesBack() throws Exception {
        MainActivity main = openMyProfile("ayesha@example.com");
        View rec = openRecorder(main);
        idleFor(5);
        rec.findViewById(R.id.rec_cancel).performClick();
        // Cancel during recording only shows the stop_to_proceed toast; the recorder page stays in
        // main_content.
        assertEquals(main.getString(R.string.stop_to_proceed), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RecordAudioFragment);

        rec.findViewById(R.id.stop_recording).performClick();
        File take = new File(Environment.getExternalStorageDirectory(), TAKE);
        // A file is put at the take's path so that the test can see cancel delete it.
        Files.write(take.toPath(), new byte[]{1, 2, 3});
        rec.findViewById(R.id.rec_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(take.exists());
        assertTrue(profileLoaded(main));
        // Cancelling uploads nothing, so photo6 stays empty.
        assertTrue(field(server, "2", "photo6").isEmpty());
    }

    @Test
    public void myVoicePlaysAgainAfterAnotherPageWasOpenedAndClosed() throws Exception {
        // Ayesha's voice note, as an upload stores it; a released player refuses what a phone's refuses.
        RequestBody voice = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("UserID", "2")
                .addFormDataPart("record_file", "voice.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), new byte[64])).build();
        // A 64-byte note for user 2 is posted, so photo6 holds a stored path before the profile
        // opens.
        new OkHttpClient().newCall(new Request.Builder().url("https://app.example/index.php/api/upload_record_file_new").post(voice).build()).execute().close();
        // The player is told the note lasts 4000 ms and prepares with no delay; play() waits for
        // that same 4000 on the seek bar.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://app.example/" + field(server, "2", "photo6")),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Each new player copies a device's checks, so calls on a released player fail instead of
        // quietly working.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MainActivity main = openMyProfile("ayesha@example.com");
        play(main);
        // Another page replaces My profile, and going back rebuilds it; the second play must still
        // reach the 4000 ms note.
        main.findViewById(R.id.main_content).findViewById(R.id.btn_view_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        waitFor(() -> profileLoaded(main));
        play(main);
    }

    /** Taps Play on My profile; the player has the voice when the seek bar spans it. */
    static void play(MainActivity main) throws Exception {
        View page = main.findViewById(R.id.main_content);
        page.findViewById(R.id.btnPlay).performClick();
        SeekBar seekBar = page.findViewById(R.id.seekBar);
        // The wheel hides and the seek bar's max becomes the note's 4000 ms only after the player
        // has prepared the source.
        waitFor(() -> seekBar.getMax() == 4000 && page.findViewById(R.id.progress_wheel_audio).getVisibility() == View.GONE);
    }

    static View openRecorder(MainActivity main) {
        main.findViewById(R.id.main_content).findViewById(R.id.btnRecord).performClick();
        // Idling commits the fragment transaction, so the recorder is the fragment in main_content
        // when its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    static void idleFor(int seconds) {
        // Advances the main looper clock by the given seconds and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

}
