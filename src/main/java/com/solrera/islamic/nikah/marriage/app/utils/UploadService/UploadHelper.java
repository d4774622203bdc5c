/*
 * Queues multipart uploads of the logged-in user's photo or audio recording through the gotev
 * upload service, tagging each upload with the user's ID. The constructor caches the login info.
 * It also installs an OkHttp-backed stack in the library's static UploadService.HTTP_STACK, so
 * each new instance replaces the stack that every later upload in the process uses.
 */
package com.solrera.islamic.nikah.marriage.app.utils.UploadService;

import android.content.Context;
import android.util.Log;

import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadService;

import okhttp3.OkHttpClient;

public class UploadHelper  {


    private String TAG = UploadHelper.class.getSimpleName();
    private Context context;
    private LoginInfo loginInfo;
    private AppPreferences appPreferences;

    public UploadHelper(Context ctx) {
        this.context = ctx;
        appPreferences = MainApplication.getAppPreferences();
        // Read once here, so a login change made after construction is not seen by this instance.
        loginInfo = appPreferences.getUserInfo();

        OkHttpClient client = new OkHttpClient();
        UploadService.HTTP_STACK = new OkHttpStack(client);

    }

    public void uploadUserImage(String file_path, String photo_id) {
        try {

            // The file goes in the pic_file part, the local file is kept after a successful
            // upload, and a failed upload is retried at most twice.
            new MultipartUploadRequest(context, "https://nikah.example/api/upload_pic_new")
                    .addFileToUpload(file_path,"pic_file")
                    .addParameter("UserID", loginInfo.getUser_id())
                    .addParameter("photo_id", photo_id)
                    .setAutoDeleteFilesAfterSuccessfulUpload(false)
                    .addHeader("Accept-Encoding", "gzip")
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            // Any error while building or starting the request is only logged, and the caller gets
            // no signal.
            Log.e(TAG, exc.getMessage(), exc);
        }
    }

    public void uploadUserAudio(String file_path ) {
        try {

            new MultipartUploadRequest(context, "https://nikah.example/api/upload_record_file_new")
                    .addFileToUpload(file_path,"record_file")
                    .addParameter("UserID", loginInfo.getUser_id())
                    .setAutoDeleteFilesAfterSuccessfulUpload(false)
                    .addHeader("Accept-Encoding", "gzip")
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            Log.e(TAG, exc.getMessage(), exc);
        }
    }
}
