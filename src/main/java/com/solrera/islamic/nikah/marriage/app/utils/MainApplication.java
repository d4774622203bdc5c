/*
 * Application subclass that starts the app-wide SDKs when the process starts and builds the shared
 * AppPreferences and PurchaseInfo stores that the static getters return. The static fields are set
 * only in onCreate, so the getters return null if called before it runs. It then resumes a
 * one-hour reward countdown when preferences still mark the reward valid. When that countdown
 * finishes, it clears the reward flag and shows a toast. runTimer cancels the timer held in
 * countDownTimer before starting a new one, so restarting replaces the countdown instead of
 * stacking a second one.
 */
package com.solrera.islamic.nikah.marriage.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.stkent.amplify.tracking.Amplify;
import com.solrera.islamic.nikah.marriage.app.R;

import net.gotev.uploadservice.UploadService;

public class MainApplication extends MultiDexApplication{
    // Log Tag
    private static final String TAG = MainApplication.class.getSimpleName();

    private static AppPreferences sAppPreferences;
    private static PurchaseInfo purchaseInfo;
    private static MainApplication instance;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms. This public, non-final value sets the length of a fresh
     * reward and is also the base the remaining time is measured from when resuming, so changing
     * it affects both.
     */
    public static int countDownTime = 60 * 60 * 1000;//1 hour
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that hasNetwork and getInstance work for anything the later
        // initializers trigger.
        instance=this;

        FacebookSdk.sdkInitialize(this);

        //AppPreferences instance
        sAppPreferences = new AppPreferences(this);

        //Purchases related
        purchaseInfo = new PurchaseInfo(this);

        //Initiate Fresco
        Fresco.initialize(this);

        //Initiate Upload Service namespace
        UploadService.NAMESPACE = "com.solrera.islamic.nikah.marriage.app";


        // Any exception from the rating library is printed and swallowed so the rest of startup,
        // including the reward check, still runs.
        try {
            //Initiate App Rater
            Amplify
                    .initSharedInstance(this)
                    .setFeedbackEmailAddress("feedback@app.example")
                    .applyAllDefaultRules();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Resume the reward timer if the reward is still valid
        checkRewardValidity();

    }


    public static AppPreferences getAppPreferences() {
        return sAppPreferences;
    }

    public static PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static boolean hasNetwork() {
        return instance.checkIfHasNetwork();
    }

    public boolean checkIfHasNetwork() {
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void runTimer() {
        runTimer(countDownTime);
    }

    // A new reward runs for countDownTime, one resumed at start for what is left of it.
    private void runTimer(long millis) {
        stopTimer();
        // Ticks every 5000 ms, but onTick does nothing, so only onFinish has an effect.
        countDownTimer = new CountDownTimer(millis, 5000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Clearing the flag here means a later startup will not resume the reward.
                sAppPreferences.setIsRewardValid(false);
                Toast.makeText(getApplicationContext(), getString(R.string.txt_sub_expired_rewarded), Toast.LENGTH_LONG).show();
            }
        };
        countDownTimer.start();
    }

    public void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();

    }


    private void checkRewardValidity(){
        //Check reward validity
        boolean validity = sAppPreferences.isRewardValid();
        try {
            if (validity) {
                // diff is subtracted from countDownTime in milliseconds, so it is used as the
                // elapsed milliseconds since the reward started.
                int diff = Utils.getTimeDifference(sAppPreferences.getRewardStartTime(), Utils.getCurrentTime());
                // Integer division by 60000 treats anything under one full minute left as expired.
                // For example, diff = 3,570,000 leaves 30,000 ms, 30,000 / 60000 = 0, so the flag
                // is cleared. A diff larger than the hour gives a negative value and is also
                // expired.
                if ((countDownTime - diff) / 60000 <= 0) {//Account Expired
                    sAppPreferences.setIsRewardValid(false);
                } else {
                    sAppPreferences.setIsRewardValid(true);
                }

                if (sAppPreferences.isRewardValid()) {
                    // Resumes with only the time left, for example 3,600,000 - 600,000 = 3,000,000
                    // ms after ten minutes.
                    MainApplication.getInstance().runTimer(countDownTime - diff);//Running Timer
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
