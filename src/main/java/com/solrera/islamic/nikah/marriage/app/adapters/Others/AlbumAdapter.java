/*
 * Shows a user's album photos in a RecyclerView, one Album per row, and lets a long press on a
 * slot that holds an image ask for confirmation and delete it on the server. Binding reads the
 * shared fields show_progress, pos and mPhoto. showProgress sets these fields and rebinds every
 * row, and while show_progress is true onBindViewHolder leaves rows as they are. A successful
 * delete replaces the item at the remembered position with a new Album, so the slot stays in the
 * list. The list given to the constructor is held by reference, so the add, remove and clear
 * methods change the caller's list too.
 */
package com.solrera.islamic.nikah.marriage.app.adapters.Others;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.models.Album;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private static String TAG = AlbumAdapter.class.getSimpleName();
    private Context context;
    private List<Album> mListPhotos;
    /**
     * Static, so it is shared by every AlbumAdapter instance; it is overwritten on each bind and
     * each long press.
     */
    static Album mPhoto;
    private AppPreferences appPreferences;
    LoginInfo mInfo;
    /**
     * Position of the photo being acted on; both showProgress and a long press overwrite it, and
     * delete_photo reads it when the dialog opens.
     */
    int pos = 7;
    /**
     * While true, onBindViewHolder does no binding at all, so rows keep whatever they last showed.
     */
    Boolean show_progress = false;
    int progress = 0;

    public AlbumAdapter(Context context, List<Album> items) {
        this.mListPhotos = items;
        this.context = context;
        appPreferences = MainApplication.getAppPreferences();
        // The logged-in user's info is read once here; its user id is sent with every delete
        // request.
        mInfo = appPreferences.getUserInfo();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumAdapter.ViewHolder holder, final int position) {
        // The long-press handler reads the list again instead of relying on this value, because
        // later binds overwrite the shared mPhoto.
        mPhoto = mListPhotos.get(position);

        if (!show_progress) {
            // The stored image path is set first; for an empty slot it is replaced just below by
            // the add icon.
            holder.mImageUser.setImageURI(mPhoto.getImage_path());
            if (!mPhoto.getImageExists()) {
                Log.e(TAG, "Error");
                holder.progressWheel.setVisibility(View.INVISIBLE);
                holder.mImageUser.setVisibility(View.VISIBLE);
                // Builds a URI with the res scheme and the drawable id as its path, so the drawee
                // view loads the local add icon for an empty slot.
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.ic_add_white_36dp))
                        .build();
                holder.mImageUser.setImageURI(uri);
                holder.mImageUser.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
            } else {
                // Holders are reused, so without clearing it here a row that once showed an empty
                // slot would keep the grey background.
                holder.mImageUser.setBackgroundResource(0);
            }

            // The listener captures this bind's position and holder; a long press on an empty slot
            // returns true and does nothing else.
            holder.list_item_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // delete_photo reads pos to know which slot the user is deleting.
                    pos = position;
                    mPhoto = mListPhotos.get(position);
                    if (mPhoto.getImageExists()) {

                        mPhoto.setIsFocusable(false);
                        // delete_photo only shows the dialog and returns at once, so the timer
                        // starts while the user is still choosing. For three seconds the timer
                        // keeps the photo unfocusable and the delete button hidden, with a tick
                        // about each second, and then sets focusable back to true.
                        delete_photo();
                        new CountDownTimer(3000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                mPhoto.setIsFocusable(false);
                                holder.btn_delete.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFinish() {
                                mPhoto.setIsFocusable(true);
                                holder.btn_delete.setVisibility(View.INVISIBLE);
                            }
                        }.start();
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Replaces the item at position instead of inserting it: remove followed by add at the same
     * index keeps the size. An index outside 0..size-1 throws on remove, is logged, and leaves the
     * list unchanged. No notify call is made, so the view changes only after the caller notifies
     * the adapter.
     */
    public void addItem(Album item, int position) {
        try {
            mListPhotos.remove(position);
            mListPhotos.add(position, item);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the upload state and redraws every row. With show_progress true, that redraw leaves
     * every row untouched.
     */
    public void showProgress(Boolean show_progress, int upload_progress, int position) {
        this.pos = position;
        this.progress = upload_progress;
        this.show_progress = show_progress;
        notifyDataSetChanged();
    }

    /**
     * Like addItem(Album, int), this method and the removeItem and setData methods change the list
     * without notifying the adapter.
     */
    public void addItem(Album item) {
        mListPhotos.add(item);
    }

    public void removeItem(int pos){
        mListPhotos.remove(pos);
    }

    /**
     * Removes index 0 size times, which empties the list, then reports the former range 0..size-1
     * as removed in one call. An empty list produces no notification.
     */
    public void clearData() {
        int size = mListPhotos.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mListPhotos.remove(0);
            }
            AlbumAdapter.this.notifyItemRangeRemoved(0, size);
        }
    }

    public void setData(List<Album> items) {
        mListPhotos.addAll(items);
    }

    @Override
    public int getItemCount() {
        return mListPhotos.size();
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so binding does not search
     * for them again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mImageUser;
        View list_item_view;
        ProgressWheel progressWheel;
        TextView txt_progress;
        ImageView btn_delete;

        public ViewHolder(View view) {
            super(view);
            list_item_view = view;
            mImageUser = (SimpleDraweeView) view.findViewById(R.id.album_imageView);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            txt_progress = (TextView) view.findViewById(R.id.txt_progress);
            btn_delete = (ImageView) view.findViewById(R.id.btn_delete);
        }
    }

    /**
     * Asks for confirmation. If the device is online it sends a delete request with the image name
     * that Utils.setImageName derives from delete_pos and with the user id, and the reply arrives
     * later on the Retrofit callback. If it is offline, only a toast is shown and nothing is sent.
     */
    private void delete_photo() {
        final int delete_pos = pos; // the photo asked about, whatever showProgress sets meanwhile
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.msg_remove_photo).positiveText(R.string.yes).negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (Utils.isConnected(context)) {
                            new RestClient("https://app-server.example/index.php/api/", context);
                            Call<String> call = RestClient.get().delete_image(Utils.setImageName(delete_pos), mInfo.getUser_id());
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.isSuccessful()) {
                                        Toast.makeText(context, context.getString(R.string.msg_remove_photo_success), Toast.LENGTH_LONG).show();
                                        // The slot is kept but emptied: a new Album takes the
                                        // item's place, so the list size and the positions of the
                                        // other photos do not change, and the full redraw
                                        // refreshes the row.
                                        mListPhotos.set(delete_pos, new Album());
                                        AlbumAdapter.this.notifyDataSetChanged();
                                    } else {
                                        int statusCode = response.code();
                                        Log.e("Error", response.errorBody().toString());
                                        Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable error) {
                                    Log.e("Error", error + " ");
                                    Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();

                                }
                            });
                        } else {
                            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();

    }
}
