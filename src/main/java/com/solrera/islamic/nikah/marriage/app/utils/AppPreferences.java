package com.solrera.islamic.nikah.marriage.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;

/**
 * The app's own settings in one SharedPreferences file. Unset keys read as a fresh install: not a
 * returning user, logged out, unregistered, profile visible, no reward, no filters ("" means any)
 * and ages 18 to 70. The signed-in account is kept as LoginInfo JSON. Each setter commits
 * synchronously, like PurchaseInfo.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_USER_INFO = "prefUserInfo",
            KEY_NEW_USER = "prefIsNewUser",
            KEY_LOGGED_IN = "prefIsUserLoggedIn",
            KEY_REGISTERED = "prefIsUserRegistered",
            KEY_PROFILE_VISIBLE = "prefIsProfileVisible",
            KEY_COUNTRY = "prefCountry",
            KEY_CITY = "prefCity",
            KEY_PREFERRED_COUNTRY = "prefPreferredCountry",
            KEY_PREFERRED_GENDER = "prefPreferredGender",
            KEY_PREFERRED_STATUS = "prefPreferredStatus",
            KEY_AGE_MIN = "prefAgeMin",
            KEY_AGE_MAX = "prefAgeMax",
            KEY_REWARD_VALID = "prefIsRewardValid",
            KEY_REWARD_START = "prefRewardStartTime";

    private SharedPreferences sharedPreferences;
    private Gson gson = new Gson();

    public AppPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: an empty LoginInfo when none has been stored.
     */
    public LoginInfo getUserInfo() {
        String json = sharedPreferences.getString(KEY_USER_INFO, null);
        LoginInfo info = json == null ? null : gson.fromJson(json, LoginInfo.class);
        return info == null ? new LoginInfo() : info;
    }

    public void setUserInfo(LoginInfo info) {
        sharedPreferences.edit().putString(KEY_USER_INFO, gson.toJson(info)).commit();
    }

    /**
     * What ProfileReviewFragment requires before it saves: gender, birth year, country and name
     * set, and a profile picture.
     */
    public boolean isInfoValid(LoginInfo info) {
        return Utils.isValidData(info.getGender())
                && Utils.isValidData(info.getBirthYear())
                && Utils.isValidData(info.getCountry())
                && Utils.isValidData(info.getName())
                && Utils.isPathValid(info.getProfile_pic());
    }

    /**
     * False until SplashActivity's first launch sets it.
     */
    public boolean getIsNewUser() {
        return sharedPreferences.getBoolean(KEY_NEW_USER, false);
    }

    public void setIsNewUser(boolean isNewUser) {
        sharedPreferences.edit().putBoolean(KEY_NEW_USER, isNewUser).commit();
    }

    public boolean getIsUserLoggedIn() {
        return sharedPreferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setIsUserLoggedIn(boolean isLoggedIn) {
        sharedPreferences.edit().putBoolean(KEY_LOGGED_IN, isLoggedIn).commit();
    }

    public boolean getIsUserRegistered() {
        return sharedPreferences.getBoolean(KEY_REGISTERED, false);
    }

    public void setIsUserRegistered(boolean isRegistered) {
        sharedPreferences.edit().putBoolean(KEY_REGISTERED, isRegistered).commit();
    }

    public boolean getIsProfileVisible() {
        return sharedPreferences.getBoolean(KEY_PROFILE_VISIBLE, true);
    }

    public void setIsProfileVisible(boolean isVisible) {
        sharedPreferences.edit().putBoolean(KEY_PROFILE_VISIBLE, isVisible).commit();
    }

    /**
     * The country of the device's location, as user/location reports it.
     */
    public void setCountry(String country) {
        sharedPreferences.edit().putString(KEY_COUNTRY, country).commit();
    }

    public String getCity() {
        return sharedPreferences.getString(KEY_CITY, "");
    }

    public void setCity(String city) {
        sharedPreferences.edit().putString(KEY_CITY, city).commit();
    }

    public String getPreferredCountry() {
        return sharedPreferences.getString(KEY_PREFERRED_COUNTRY, "");
    }

    public void setPreferredCountry(String country) {
        sharedPreferences.edit().putString(KEY_PREFERRED_COUNTRY, country).commit();
    }

    public String getUserPreferredGender() {
        return sharedPreferences.getString(KEY_PREFERRED_GENDER, "");
    }

    public void setUserPreferredGender(String gender) {
        sharedPreferences.edit().putString(KEY_PREFERRED_GENDER, gender).commit();
    }

    public String getUserPreferredStatus() {
        return sharedPreferences.getString(KEY_PREFERRED_STATUS, "");
    }

    public void setUserPreferredStatus(String status) {
        sharedPreferences.edit().putString(KEY_PREFERRED_STATUS, status).commit();
    }

    /**
     * Ages are whole numbers kept as text, as the range bar reports its pins.
     */
    public String getAgeMin() {
        return sharedPreferences.getString(KEY_AGE_MIN, "18");
    }

    public void setAgeMin(String age) {
        sharedPreferences.edit().putString(KEY_AGE_MIN, age).commit();
    }

    public String getAgeMax() {
        return sharedPreferences.getString(KEY_AGE_MAX, "70");
    }

    public void setAgeMax(String age) {
        sharedPreferences.edit().putString(KEY_AGE_MAX, age).commit();
    }

    /**
     * Set when a rewarded ad is watched; cleared when a message is sent or MainApplication finds
     * the hour it grants over.
     */
    public boolean isRewardValid() {
        return sharedPreferences.getBoolean(KEY_REWARD_VALID, false);
    }

    public void setIsRewardValid(boolean isValid) {
        sharedPreferences.edit().putBoolean(KEY_REWARD_VALID, isValid).commit();
    }

    /**
     * In Utils.getCurrentTime's pattern; "" when no reward was ever started.
     */
    public String getRewardStartTime() {
        return sharedPreferences.getString(KEY_REWARD_START, "");
    }

    public void setRewardStartTime(String time) {
        sharedPreferences.edit().putString(KEY_REWARD_START, time).commit();
    }
}
