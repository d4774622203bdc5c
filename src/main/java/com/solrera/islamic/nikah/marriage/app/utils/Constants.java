package com.solrera.islamic.nikah.marriage.app.utils;

/**
 * Names of the files the app keeps. Photos and the voice recording live in
 * APP_FOLDER_NAME/APP_USER_FOLDER; USER_PROFILE_PIC is the prefix of a taken photo's temp file (at
 * least three characters, as File.createTempFile requires) and USER_AUDIO the recording's name
 * without its ".mp3".
 */
public class Constants {
    public static final String APP_FOLDER_NAME = "MarriageApp";
    public static final String APP_USER_FOLDER = "User";
    public static final String USER_PROFILE_PIC = "profile_pic";
    public static final String USER_AUDIO = "user_audio";
}
