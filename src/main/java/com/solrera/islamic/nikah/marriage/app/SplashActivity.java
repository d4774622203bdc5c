/*
 * Decides on launch whether to show a branded splash or go straight to MainActivity, using the
 * first-run flag in AppPreferences from MainApplication. On the first launch, while the flag is
 * still false, it sets the flag, stores a fresh LoginInfo stamped with today's join date, loads
 * the splash images and starts a timer that later opens MainActivity. On later launches it opens
 * MainActivity at once. Both routes finish this activity.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private AppPreferences appPreferences;
    ImageView img_slider, app_logo;
    TextView tag_line;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before anything else because the first-run check below reads it.
        appPreferences = MainApplication.getAppPreferences();

        context = this;

        setContentView(R.layout.activity_splash);

        // getIsNewUser returns false only until this branch sets it; true here means the app has
        // already been launched before, whatever the name suggests.
        if (!appPreferences.getIsNewUser()) {
            appPreferences.setIsNewUser(true);
            LoginInfo mInfo = new LoginInfo();
            mInfo.setDate_joined(Utils.getCurrentDate());
            // Replaces any stored user info with a new record whose only field set here is the
            // join date.
            appPreferences.setUserInfo(mInfo);
            LoadGUI();
        } else {
            RedirectToHome();
        }
    }

    private void RedirectToHome(){
        Intent i = new Intent(this, MainActivity.class);
        // Both the intent flag and overridePendingTransition(0, 0) suppress the switch animation,
        // so the home screen appears without a transition.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivity(i);
        // finish takes the splash off the back stack, so Back from MainActivity does not land on
        // it.
        finish();

    }

    private void RedirectToLogin(){
        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivity(i);
        finish();

    }

    private void StartAnimation() {
        Animation anim_zoom_in = AnimationUtils.loadAnimation(context, R.anim.anim_zoom_in);
        img_slider.setAnimation(anim_zoom_in);
        img_slider.startAnimation(anim_zoom_in);


        anim_zoom_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                RedirectToHome();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    private Boolean isRegistered() {
        return appPreferences.getIsUserRegistered();
    }


    private void LoadGUI() {

        img_slider = (ImageView) findViewById(R.id.img_slider);

        Glide.with(context)
                .load(R.drawable.splash_img_1)
                .into(img_slider);


        app_logo = (ImageView) findViewById(R.id.logo);

        Glide.with(context)
                .load(R.drawable.ic_launcher)
                .into(app_logo);

        // Show the splash for two seconds, then go to the home screen
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The timer keeps running if the user leaves during the splash; isFinishing skips
                // the redirect when the activity is already closing, so MainActivity is not
                // started after the user has backed out.
                if (!isFinishing()) RedirectToHome();
            }
        }.start();

    }

}
