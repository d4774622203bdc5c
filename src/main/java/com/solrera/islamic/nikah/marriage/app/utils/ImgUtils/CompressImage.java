package com.solrera.islamic.nikah.marriage.app.utils.ImgUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.solrera.islamic.nikah.marriage.app.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picked or taken photo down to at most MAX_SIZE pixels on its longer side and writes it
 * as a JPEG into the app's user folder, off the main thread. The listener gets the new file's path
 * on the main thread; nothing is reported when the photo cannot be read or written.
 */
public class CompressImage extends AsyncTask<String, Void, String> {
    private static final String TAG = CompressImage.class.getSimpleName();

    private static final int MAX_SIZE = 1024;
    private static final int QUALITY = 80;

    private Context context;
    private OnImageCompressed listener;

    public CompressImage(Context context, OnImageCompressed listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... paths) {
        String path = paths[0];

        // Read only the size first, then decode at the largest power-of-two reduction that still
        // keeps the longer side at or above MAX_SIZE.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.e(TAG, "Unable to decode " + path);
            return null;
        }

        // Then scale exactly to MAX_SIZE when it is still larger.
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }

        File folder = new File(context.getFilesDir(), Constants.APP_FOLDER_NAME + "/" + Constants.APP_USER_FOLDER);
        folder.mkdirs();
        // A new name each time, so an image view does not show a cached earlier photo.
        File output = new File(folder, Constants.USER_PROFILE_PIC + "_" + System.currentTimeMillis() + ".jpg");
        boolean written;
        try (FileOutputStream out = new FileOutputStream(output)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            Log.e(TAG, "Unable to write " + output + ": " + e);
            written = false;
        } finally {
            bitmap.recycle();
        }
        return written ? output.getAbsolutePath() : null;
    }

    @Override
    protected void onPostExecute(String compressedPath) {
        if (compressedPath != null) {
            listener.onImageCompressed(compressedPath);
        }
    }

    public interface OnImageCompressed {
        void onImageCompressed(String compressed_path);
    }
}
