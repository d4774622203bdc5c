/*
 * Records a voice clip from the microphone into a fixed file under the app's external-storage
 * folder, then lets the user play it back, redo it, upload it or discard it. Creating the view
 * makes the folder and starts a session at once: a short countdown runs, the already prepared
 * recorder starts, and a 60-second timer fills a progress bar and ends the recording if the user
 * has not. One stop button switches between stopping the recording, playing the clip and stopping
 * playback, chosen by the shared is_recording and is_playing flags. Saving hands the file path to
 * UploadHelper while a broadcast receiver reports progress and opens the profile screen on HTTP
 * 200. onStop cancels the timers, the playback polling, the recorder and the receiver.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.Others;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.UserProfileFragment;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.Constants;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.UploadService.UploadHelper;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

public class RecordAudioFragment extends Fragment {

    //    start recording button
    private ImageView recorder_btn, stop_record;

    private Button rec_cancel, rec_save;
    //    seekbar to indicate recording percentage
    private ProgressBar rec_progress;
    //    time timer, duration
    private TextView rec_time, rec_progress_percent;
    private CardView re_record, card_stop_record;
    private Context context;
    private TextView countdown_timer_txt;
    private AppPreferences appPreferences;
    LoginInfo info;

    //prevent accidental exit
    private boolean canExit = true;
    /**
     * is_recording is true only from the countdown's onFinish until StopRecording, so it stays
     * false during the countdown; the stop button, the cancel button and the limit timer branch on
     * these two flags.
     */
    private boolean is_recording = false, is_playing = false;

    // constant
    public static final String TAG = RecordAudioFragment.class.getSimpleName();
    /**
     * animate is the 60-second limit timer started by animate_mic and canceled by stopAnimation;
     * myTimer is the countdown created by RecordNew and canceled by the cancel button and onStop.
     */
    private CountDownTimer animate, myTimer;
    /**
     * Playback position and length in milliseconds, read from the player; mDuration also becomes
     * the progress bar's maximum during playback.
     */
    private int mCurrentPosition, mDuration;
    private MediaRecorder myRecorder;
    private MediaPlayer myPlayer;
    /**
     * Digit shown by the countdown; StartNewRecording resets it to 3 and each countdown tick
     * decrements it.
     */
    private int countdown = 3;
    /**
     * file is the recording target built in RecordNew and then used by playback, upload and
     * delete; every session writes the same path, so a redo overwrites the previous clip.
     */
    private File file, direct, user_data;

    //    user's personal output directory
    private String outputFile = null, outputFileName = Constants.USER_AUDIO, outputFolder = Constants.APP_FOLDER_NAME + "/" + Constants.APP_USER_FOLDER;
    /**
     * Runs mRunnable's 10 ms playback polling loop; removeCallbacks on this handler is the only
     * thing that ends that loop.
     */
    private Handler mHandler = new Handler();

    public RecordAudioFragment() {
// required empty public constructor
    }

    public static RecordAudioFragment newInstance(String url) {

        Bundle args = new Bundle();

        RecordAudioFragment fragment = new RecordAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used for toasts, the upload helper and receiver registration; because it is the
        // activity, onCompleted can cast it to FragmentActivity to swap in the profile screen.
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_audio, container, false);

//        validate output directory
        ValidateDirectory();

        // ValidateDirectory must run first because it sets outputFile, which RecordNew uses to
        // build the recording path.
        StartRecording(view);
        info = appPreferences.getUserInfo();

        return view;
    }

    //    directory validation method
    private void ValidateDirectory() {
        // outputFile holds the external storage root path, not a file; the folder is appended to
        // it here and again in RecordNew.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        //        create directory if not exist
        direct = new File(Environment.getExternalStorageDirectory() + "/" + outputFolder);
        // mkdirs also creates the parent folder, since outputFolder nests APP_USER_FOLDER under
        // APP_FOLDER_NAME.
        if (!direct.exists()) {
            user_data = new File(outputFile + "/" + outputFolder);
            user_data.mkdirs();
        }
    }

    //    record audio method
    private void StartRecording(View view) {

        Utils.hideKeyboard(getActivity());
        // check if audio is not being recorded
        if (!is_recording) {

            // Every view field is bound only in this branch, so the listeners and helper methods
            // below depend on it having run first.
            countdown_timer_txt = (TextView) view.findViewById(R.id.count_down_txt);
            countdown_timer_txt.setTypeface(Utils.setTypeface(context));
            recorder_btn = (ImageView) view.findViewById(R.id.recording_anim);
            stop_record = (ImageView) view.findViewById(R.id.stop_recording);
            re_record = (CardView) view.findViewById(R.id.redo);
            card_stop_record = (CardView) view.findViewById(R.id.card_stop_record);

            rec_progress_percent = (TextView) view.findViewById(R.id.rec_progress_percent);
            rec_time = (TextView) view.findViewById(R.id.rec_time);
            rec_progress = (ProgressBar) view.findViewById(R.id.rec_progress);
            rec_save = (Button) view.findViewById(R.id.rec_upload);
            rec_cancel = (Button) view.findViewById(R.id.rec_cancel);

//        set button icon
            stop_record.setImageResource(R.drawable.ic_pause_white_24dp);
            // While the first session counts down, redo and save stay hidden; they reappear only
            // after a stop.
            re_record.setVisibility(View.GONE);

            // StartNewRecording hides the control card until the countdown ends, so the stop
            // button cannot be pressed while is_recording is still false, when a press would take
            // the playback branch.
            StartNewRecording(recorder_btn);

            rec_save.setVisibility(View.GONE);

            // start/stop audio record
            stop_record.setOnClickListener(new View.OnClickListener() {
                // Three states share this button: recording stops the recorder and offers redo and
                // save; idle prepares the file, reads its duration as the bar's maximum, starts
                // the polling runnable and plays; playing stops and resets the player. The
                // duration is read only after playLastRecorded has prepared the player, because an
                // unprepared player has no valid duration.
                @Override
                public void onClick(View v) {
                    //    audio recording is in progress, click to stop recording
                    if (is_recording && !is_playing) {
//                        change icon to play
                        stop_record.setImageResource(R.drawable.ic_play_arrow_white_24dp);
//                        stop recording
                        StopRecording();
//                        show redo button
                        re_record.setVisibility(View.VISIBLE);
//                        hide progress seekbar
                        rec_progress.setVisibility(View.GONE);
//                        change progress indicator text to stopped
                        rec_progress_percent.setText(getResources().getString(R.string.stopped));
//                        show save
                        rec_save.setVisibility(View.VISIBLE);
//                        hide time indicator
                        rec_time.setVisibility(View.GONE);

                    } else if (!is_playing && !is_recording) {
//                        play recorded audio
                        is_playing = true;
//                        change icon to pause
                        stop_record.setImageResource(R.drawable.ic_pause_white_24dp);
//                        prepare last recorded audio file
                        playLastRecorded();
//                        set duration
                        mDuration = myPlayer.getDuration();
//                        set progress bar max to duration
                        rec_progress.setMax(mDuration);
//                        show progress bar
                        rec_progress.setVisibility(View.VISIBLE);
//                        start time tracking
                        mRunnable.run();
//                        play last recorded audio
                        myPlayer.start();
//                        hide redo button
                        re_record.setVisibility(View.GONE);
//                        on audio completion, reset all property required
                        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            // On natural end the player is stopped and reset, polling removed and
                            // the UI returned to the stopped state; the reset player is released
                            // by playLastRecorded before the next playback.
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                mp.reset();
//                               stop thread
                                mHandler.removeCallbacks(mRunnable);
//                              change icon to play
                                stop_record.setImageResource(R.drawable.ic_play_arrow_white_24dp);
//                                change play/re-record status
                                is_playing = false;
//                                change progress indicator text to stopped
                                rec_progress_percent.setText(getResources().getString(R.string.stopped));
//                                hide progress bar
                                rec_progress.setVisibility(View.GONE);
//                                show redo button
                                re_record.setVisibility(View.VISIBLE);
                            }
                        });
                    } else if (is_playing && !is_recording) {
//                        change icon to play
                        stop_record.setImageResource(R.drawable.ic_play_arrow_white_24dp);
//                        stop playing audio
                        myPlayer.stop();
                        // reset returns the player to idle; the next play press still builds a
                        // fresh player through playLastRecorded.
                        myPlayer.reset();
//               change boolean state to indicate nothing is playing
                        is_playing = false;
//               stop thread for counting time
                        mHandler.removeCallbacks(mRunnable);

//               change progress indicator text to stopped
                        rec_progress_percent.setText(getResources().getString(R.string.stopped));

//               hide progress bar
                        rec_progress.setVisibility(View.GONE);

//               show redo button
                        re_record.setVisibility(View.VISIBLE);
                    }
                }
            });

            //retry audio recording
            re_record.setOnClickListener(new View.OnClickListener() {
                // Redo restores the duration text and starts a new countdown and recorder via
                // StartNewRecording, writing again to the same file.
                @Override
                public void onClick(View v) {
//                    reset time
                    rec_time.setText(getString(R.string.record_duration));
//                    hide seekbar
                    rec_progress.setVisibility(View.GONE);
//                    set progress text
                    rec_progress_percent.setText(getResources().getString(R.string.recording));
//                    set icon on re-record
                    stop_record.setImageResource(R.drawable.ic_pause_white_24dp);
//                    start new recording session
                    StartNewRecording(recorder_btn);
//                    hide redo button
                    re_record.setVisibility(View.GONE);
//                   hide save button
                    rec_save.setVisibility(View.GONE);
//                  show time indicator
                    rec_time.setVisibility(View.VISIBLE);
                }
            });

//            save touch listener
            rec_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is stopped and the polling loop removed before the upload layout
                    // replaces the controls.
                    if (is_playing) {
//               stop playing audio
                        myPlayer.stop();
                        myPlayer.reset();
//               change boolean state to indicate nothing is playing
                        is_playing = false;
//               stop thread for counting time
                        mHandler.removeCallbacks(mRunnable);
                    }

                    ShowUploadLayout();
//                    upload recorded file
                    UploadAudio(file.getPath());

                }
            });

//            cancel button listener
            rec_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel is refused while recording, so the user must stop first; during the
                    // countdown is_recording is still false, so cancel works then too.
                    if (!is_recording) {
                        // All teardown sits in one try: if myTimer was never created, for example
                        // because prepare failed on the first session, the exception is caught and
                        // the back-stack pop below still runs.
                        try {
                            if (is_playing) {
//               stop playing audio
                                myPlayer.stop();
                                myPlayer.reset();
//               change boolean state to indicate nothing is playing
                                is_playing = false;
//               stop thread for counting time
                                mHandler.removeCallbacks(mRunnable);
                            }
//                           cancel countdown timer
                            myTimer.cancel();
//                           stop recording
                            if (myRecorder != null) {
                                // With is_recording false, a recorder still present was only
                                // prepared during the countdown and never started, so it is
                                // released without stop().
                                myRecorder.release();
                                myRecorder = null;
                                is_recording = false;
                            }
//                           delete recorded file
                            if (file.exists()) {
                                // The clip file is removed so cancel leaves no recording behind.
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
//                        go back to previous fragment
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else
                        Toast.makeText(context, getResources().getString(R.string.stop_to_proceed), Toast.LENGTH_SHORT).show();
                }
            });
//            disable exit from record audio layout
            canExit = false;
        } else
            Toast.makeText(context, getResources().getString(R.string.record_in_progress), Toast.LENGTH_SHORT).show();
    }


    //    show the upload layout
    private void ShowUploadLayout() {
//        hide save button

        rec_save.setVisibility(View.GONE);
//        hide recorder icon
        recorder_btn.setVisibility(View.GONE);
//        hide re-record button
        re_record.setVisibility(View.GONE);
//        show upload status text view
        rec_time.setVisibility(View.VISIBLE);
//        hide session time seekbar
        rec_progress.setVisibility(View.GONE);
//        hide textview that holds session time
        rec_progress_percent.setVisibility(View.GONE);
//        hide control panel
        card_stop_record.setVisibility(View.GONE);
//        hide control icon
        stop_record.setVisibility(View.GONE);
//        hide countdown text
        countdown_timer_txt.setVisibility(View.GONE);
    }


    // Reset Audio Upload Layout after upload
    private void ShowInitialLayout() {
//        hide save button
        rec_save.setVisibility(View.GONE);
//        show recorder icon
        recorder_btn.setVisibility(View.VISIBLE);
//        show re-record button
        re_record.setVisibility(View.VISIBLE);
//        show upload status text view
        rec_time.setVisibility(View.VISIBLE);
//        hide session time seekbar
        rec_progress.setVisibility(View.GONE);
//        hide textview that holds session time
        rec_progress_percent.setVisibility(View.GONE);
//        show control panel
        card_stop_record.setVisibility(View.VISIBLE);
//        show control icon
        stop_record.setVisibility(View.VISIBLE);
//        hide countdown text
        countdown_timer_txt.setVisibility(View.GONE);
//        change text view to original
        rec_time.setText(getString(R.string.record_duration));
    }

    /**
     * Resets the countdown and hides the recorder icon and control card, then RecordNew prepares
     * the recorder and starts the countdown.
     */
    private void StartNewRecording(ImageView res) {

//        hide stop recording button
        card_stop_record.setVisibility(View.GONE);

//        reset countdown timer
        countdown = 3;
//        hide recording ui
        recorder_btn.setVisibility(View.GONE);
//        clear countdown text
        countdown_timer_txt.setText("");
//        show countdown timer
        countdown_timer_txt.setVisibility(View.VISIBLE);

        RecordNew();
    }

    /**
     * Called by the stop button, the 60-second limit and onStop. Whether or not stop() throws, the
     * recorder is released and the session ends.
     */
    private void StopRecording() {

        // stop() on a recorder that was prepared but never started, which onStop can hit during
        // the countdown, throws IllegalStateException; each catch only logs, so no failure reaches
        // the caller.
        try {
            myRecorder.stop();
            myRecorder.release();
            myRecorder = null;
            stopAnimation();
            is_recording = false;
        } catch (IllegalStateException e) {
            Log.e(TAG, "StopRecording: "+e.toString());

        } catch (NullPointerException e) {
            Log.e(TAG, "StopRecording: "+e.toString());
        } catch (RuntimeException e) {
            Log.e(TAG, "StopRecording: "+e.toString());
        } finally {
            // After a clean stop myRecorder is already null, so this release only runs when stop()
            // threw.
            if (myRecorder != null) {
                myRecorder.release();
                myRecorder = null;
            }
            stopAnimation();
            is_recording = false;
        }
    }

    /**
     * Builds a fresh recorder for the same target file; MediaRecorder needs source, format,
     * encoder and output file set in this order before prepare, and start comes only in the
     * countdown's onFinish about five seconds later.
     */
    private void RecordNew() {
        try {
            file = new File(new File(outputFile + "/" + outputFolder), outputFileName + ".mp3");

            myRecorder = new MediaRecorder();
            myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myRecorder.setOutputFile(file.getPath());

            try {
                // Preparing before the countdown means onFinish only has to call start.
                myRecorder.prepare();

            } catch (IOException e) {
                e.printStackTrace();
                // no countdown for a recorder that cannot record
                myRecorder.release();
                myRecorder = null;
                Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                // On failure no countdown is created, so the countdown text stays visible but
                // blank and no recording begins.
                return;
            }

//            countdown before recording starts
            myTimer = new CountDownTimer(5000, 1000) {

                // CountDownTimer calls onTick right away and then about once a second for five
                // seconds; each tick shows the current digit and decrements it, so the text reads
                // 3, 2, 1 and on.
                public void onTick(long millisUntilFinished) {
                    countdown_timer_txt.setText("" + countdown);
                    countdown--;

                    try {
                        // Once fewer than two whole seconds remain the digit is replaced by GO!,
                        // e.g. millisUntilFinished 1995 gives 1995 / 1000 = 1.
                        if (millisUntilFinished / 1000 == 1) {
                            countdown_timer_txt.setText("GO!");
                        }

                    } catch (IllegalStateException e) {

                        Log.e(TAG, "CountDownTimer: " + e.toString());

                    }
                }

                public void onFinish() {

                    try {
                        card_stop_record.setVisibility(View.VISIBLE);
                        // The flag is set before start() so the stop button takes its recording
                        // branch as soon as the control card appears.
                        is_recording = true;
                        myRecorder.start();
                        rec_progress.setVisibility(View.VISIBLE);
                        // Starts the 60-second limit timer that fills the progress bar and calls
                        // StopRecording at its end.
                        animate_mic(rec_progress, rec_progress_percent);
                        countdown_timer_txt.setVisibility(View.GONE);
                        recorder_btn.setVisibility(View.VISIBLE);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "CountDownTimer: " + e.toString());
                    }

                }
            };

            myTimer.start();

        } catch (Exception e) {
            // Any other failure while building the recorder is only printed and no session starts.
            e.printStackTrace();
        }

    }

    /**
     * An earlier player is released before the new one is built, so one player at a time holds the
     * file; prepare runs synchronously, so getDuration is valid when this returns unless
     * setDataSource or prepare failed, which is only printed.
     */
    private void playLastRecorded() {

        if (myPlayer != null) {
            myPlayer.release();
        }
        myPlayer = new MediaPlayer();
        try {
            myPlayer.setDataSource(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            myPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the limit timer so its onFinish cannot call StopRecording again after a manual stop;
     * nulling it makes repeated calls do nothing.
     */
    private void stopAnimation() {
        if (animate != null) {
            animate.cancel();
            animate = null;
        }
    }

    @Override
    public void onStop() {
        // On leaving the screen playback is paused, the countdown canceled so it cannot start the
        // recorder, polling removed, any recorder released and the upload receiver unregistered;
        // NullPointerException and IllegalArgumentException are only logged.
        try {
            if (is_playing) {
                myPlayer.pause();
                is_playing = false;
            }
            if (myTimer != null) {
                myTimer.cancel();
            }
            mHandler.removeCallbacks(mRunnable);
            // If the recorder was only prepared, StopRecording's stop() throws and its finally
            // still releases it.
            if (myRecorder != null) {
                StopRecording();
            }
            try {
//                unregister upload listener
                try {
                    if (uploadReceiver != null)
                        uploadReceiver.unregister(context);
                } catch (NullPointerException e) {
                    Log.e(TAG, "onStop: "+e.toString());
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "onStop: "+e.toString());
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onStop: "+e.toString());
        }
        super.onStop();
    }

    /**
     * The recording limit is 60 seconds ticked once per second; the bar maximum of 60 in
     * animate_mic equals 60000 / 1000.
     */
    private int length_in_milliseconds = 60000, period_in_milliseconds = 1000;

    public void animate_mic(final ProgressBar pBar, final TextView progress) {

        pBar.setProgress(0);
        pBar.setMax(60);
        animate = new CountDownTimer(length_in_milliseconds, period_in_milliseconds) {
            public void onTick(long millisUntilFinished) {

                int updateInterval = 1;

                // Progress is elapsed whole seconds: with 45000 ms left, (45000 - 60000) / 1000 =
                // -15, and abs gives 15 of 60.
                pBar.setProgress((int) Math.abs((millisUntilFinished - length_in_milliseconds) / period_in_milliseconds) / updateInterval);

                // The label shows time left as mm:ss; for 45000 ms, minutes are 0 - 0 = 0 and
                // seconds 45 - 0 = 45, giving 00:45.
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                progress.setText(hms);
            }

            // At the limit, a running recording gets the same stopped UI as the stop button's
            // recording branch; StopRecording then runs either way, and with no recorder it just
            // logs and clears the flags.
            public void onFinish() {
                if (is_recording && !is_playing) {
//                        change icon to play
                    stop_record.setImageResource(R.drawable.ic_play_arrow_white_24dp);
//                        show redo button
                    re_record.setVisibility(View.VISIBLE);
//                        hide progress seekbar
                    rec_progress.setVisibility(View.GONE);
//                        change progress indicator text to stopped
                    rec_progress_percent.setText(getResources().getString(R.string.stopped));
//                        show save
                    rec_save.setVisibility(View.VISIBLE);
//                        hide time indicator
                    rec_time.setVisibility(View.GONE);

                }
                pBar.setProgress(0);
                StopRecording();
            }
        }.start();
    }

    /**
     * Polling loop started by a direct run() in the play branch; each pass re-posts itself after
     * 10 ms, even when nothing plays, until removeCallbacks in a stop path.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            if (myPlayer != null && is_playing) {
                if (is_playing && myPlayer.isPlaying()) {
                    mCurrentPosition = myPlayer.getCurrentPosition();

                }

/* setting current progress to the seekbar*/
                rec_progress.setProgress(mCurrentPosition);
                // The label changes only strictly inside the clip, so position 0 or the full
                // duration leaves the previous text.
                if (mCurrentPosition > 0 && mCurrentPosition < (mDuration)) {
                    rec_progress_percent.setText(getTimeString(mCurrentPosition));
                }

            }
            mHandler.postDelayed(this, 10);

        }
    };


    /**
     * Display time in correct format here
     */
    private String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();

        // Hours are dropped by the % 3600000; e.g. 125000 ms gives minutes 125000 / 60000 = 2 and
        // seconds (125000 % 60000) / 1000 = 5, so 02:05.
        long minutes = ((millis % (1000 * 60 * 60)) / (1000 * 60));
        long seconds = (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        buf
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));

        return buf.toString();
    }

    /**
     * Upload Audio to the server
     */
    private void UploadAudio(String fileToUploadPath) {

        // The upload is queued first and the receiver then registered for its broadcasts; the one
        // final receiver instance is unregistered on error, on a 200 completion or in onStop.
        UploadHelper uploadHelper = new UploadHelper(context);
        uploadHelper.uploadUserAudio(fileToUploadPath);
        //added upload progress broadcast receiver
        uploadReceiver.register(context);
    }

    // audio file upload progress listener
    private final UploadProgressReceiver uploadReceiver = new UploadProgressReceiver();

    //audio Upload progress receiver
    public class UploadProgressReceiver extends UploadServiceBroadcastReceiver {
        /**
         * Receiver callbacks update this fragment's views; getString throws IllegalStateException
         * once the fragment is detached, which each catch only logs.
         */
        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {
            try {
                // At 40 percent the label reads Audio, the uploading text and 40 %, separated by
                // tabs.
                rec_time.setText("Audio"+"\t"+ getString(R.string.txt_uploading) + "\t" + uploadInfo.getProgressPercent() + " %");
            } catch (IllegalStateException e) {
                Log.e(TAG, "onProgress: "+e.toString());
            }
        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {
        }

        @Override
        public void onError(Context ctx, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            try {
                rec_time.setText(getString(R.string.something_wrong));
            } catch (IllegalStateException e) {
                Log.e(TAG, "onError: "+e.toString());
            }
            // Unregistered after an error, which ends progress updates for this upload.
            uploadReceiver.unregister(context);
            Log.e(TAG, "UploadServiceError: " + exception + " ");
        }

        @Override
        public void onCompleted(Context ctx, UploadInfo uploadInfo, ServerResponse serverResponse) {
            try {
                // The initial layout is restored for every finished upload, whatever the HTTP
                // code.
                ShowInitialLayout();
                // Only HTTP 200 counts as success: the receiver is unregistered and the profile
                // screen replaces main_content, with this screen kept on the back stack.
                if (serverResponse.getHttpCode() == 200) {

                    rec_time.setText(getString(R.string.audio_uploaded));
                    Toast.makeText(context, getString(R.string.audio_uploaded), Toast.LENGTH_LONG).show();

                    uploadReceiver.unregister(context);
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.main_content, new UserProfileFragment());
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    // Any other code shows only a toast; the receiver stays registered until
                    // onStop.
                    Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "onCompleted: "+e.toString());
            }
        }
    }

}
