/*
 * Shows a swipeable pager of album photos, one page per entry with a valid image path, with arrow
 * buttons that wrap around and a tab strip of custom tab views. newInstance packs the album list,
 * start position and two flags into arguments, which onCreate unpacks. onCreateView builds the
 * pages and records in album_index the album position behind each page. The edit and delete
 * actions use that mapping to act on the photo currently shown, then replace the main content with
 * the profile screen.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.ImageViewers;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.adapters.Others.TabImageAdapter;
import com.solrera.islamic.nikah.marriage.app.fragments.UserFragments.UserProfileFragment;
import com.solrera.islamic.nikah.marriage.app.models.Album;
import com.solrera.islamic.nikah.marriage.app.models.LoginInfo;
import com.solrera.islamic.nikah.marriage.app.utils.AppPreferences;
import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;
import com.solrera.islamic.nikah.marriage.app.utils.Utils;
import com.solrera.islamic.nikah.marriage.app.webservices.restclient.RestClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageSlider extends Fragment {
    public static final String TAG = ImageSlider.class.getSimpleName();
    ViewPager viewPager;
    ImageButton buttonNex;
    ImageButton buttonPrevious;
    ImageView btn_delete_photo, btn_edit_image;
    List<Album> images = new ArrayList<Album>();
    int position;
    /**
     * Maps page number to album position. Albums with invalid paths get no page, so the two
     * numbers can differ.
     */
    List<Integer> album_index; // the album position of each page
    private Context context;
    private AppPreferences appPreferences;
    LoginInfo mInfo;
    Boolean show_options = false;
    Boolean showCenterCropped = false;

    /**
     * position is an album index, not a page index. The list is stored as Serializable, so at
     * runtime it must actually be Serializable, for example an ArrayList, or the cast throws
     * ClassCastException.
     */
    public static ImageSlider newInstance(List<Album> image_paths, int position,Boolean show_options, Boolean centerCropped) {

        Bundle args = new Bundle();
        args.putSerializable("image_paths", (Serializable) image_paths);
        args.putInt("position", position);
        args.putBoolean("show_options", show_options);
        args.putBoolean("show_centerCropped", centerCropped);

        ImageSlider fragment = new ImageSlider();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        appPreferences = MainApplication.getAppPreferences();
        // The logged-in user's id is read here and later sent with the delete request.
        mInfo = appPreferences.getUserInfo();
        images = (List<Album>) getArguments().getSerializable("image_paths");
        position = getArguments().getInt("position");
        show_options = getArguments().getBoolean("show_options");
        showCenterCropped = getArguments().getBoolean("show_centerCropped");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        buttonNex = (ImageButton) view.findViewById(R.id.btnNextPage);
        buttonPrevious = (ImageButton) view.findViewById(R.id.btnPriviousPage);
        btn_delete_photo = (ImageView) view.findViewById(R.id.btn_delete_photo);
        btn_edit_image = (ImageView) view.findViewById(R.id.btn_edit_photo);




        btn_delete_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_photo();
            }
        });
        btn_edit_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Opens the profile screen for the album slot of the visible page, kept on the
                // back stack so Back returns here. The hosting activity must be a FragmentActivity
                // for this cast to work.
                ft.replace(R.id.main_content, UserProfileFragment.newInstance("", album_index.get(viewPager.getCurrentItem())));
                ft.addToBackStack(null);
                ft.commit();
            }
        });


        buttonNex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        TabImageAdapter adapter = new TabImageAdapter(getChildFragmentManager(), context);

        // Example: paths [valid, invalid, valid] give two pages and album_index [0, 2].
        // image_count always equals album_index.size().
        int image_count = 0;
        album_index = new ArrayList<>();
        for (int i=0 ; i<images.size();i++){
            if(Utils.isPathValid(images.get(i).getImage_path())){
                image_count = image_count + 1;
                album_index.add(i);
                adapter.addFragment(ImageViewerFragment.newInstance(images.get(i).getImage_path(),showCenterCropped), images.get(i).getImage_path());
            }
        }

        // With no valid image the pager, tabs and arrows are all removed.
        if(image_count == 0){
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            buttonNex.setVisibility(View.GONE);
            buttonPrevious.setVisibility(View.GONE);
        }

        // With one image the arrows are made INVISIBLE rather than GONE, so they keep their space
        // in the layout, and the tab strip is removed.
        if(image_count == 1){
            buttonNex.setVisibility(View.INVISIBLE);
            buttonPrevious.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);
        // Converts the album position to a page. With album_index [0, 2], position 2 opens page 1,
        // while position 1 has no page and indexOf returns -1.
        viewPager.setCurrentItem(album_index.indexOf(position));

        // setupWithViewPager creates the tabs from the adapter, so the custom tab views can only
        // be applied after it, in the loop below.
        tabLayout.setupWithViewPager(viewPager);


        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        // show_options decides whether the delete and edit icons appear at all.
        if(show_options){
            btn_delete_photo.setVisibility(View.VISIBLE);
            btn_edit_image.setVisibility(View.VISIBLE);
        }else{
            btn_delete_photo.setVisibility(View.GONE);
            btn_edit_image.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Asks for confirmation first; only "yes" with a network connection sends the request, and
     * "no" just closes the dialog.
     */
    private void delete_photo() {

        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.msg_remove_photo)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (Utils.isConnected(context)) {
                            new RestClient("https://backend.example/index.php/api/", context);
                            // The image name is derived from the album slot of the visible page,
                            // not from the page number, so deleting page 1 in the example above
                            // targets album slot 2.
                            Call<String> call = RestClient.get().delete_image(Utils.setImageName(album_index.get(viewPager.getCurrentItem())), mInfo.getUser_id());
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.isSuccessful()) {
                                        // On success the profile screen is opened again as a new
                                        // fragment on the back stack, and a success toast is
                                        // shown.
                                        FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                        ft.replace(R.id.main_content, new UserProfileFragment());
                                        ft.addToBackStack(null);
                                        ft.commit();

                                        Toast.makeText(context, context.getString(R.string.msg_remove_photo_success), Toast.LENGTH_LONG).show();

                                    } else {
                                        // An unsuccessful response and a transport failure both
                                        // end in the same generic error toast.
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
                            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();


    }


    /**
     * Wraps around: with 3 pages, Next on page 2 goes to page 0.
     */
    private void nextPage() {
        int currentPage = viewPager.getCurrentItem();
        int totalPages = viewPager.getAdapter().getCount();
        int nextPage = currentPage + 1;
        if (nextPage >= totalPages) {
            nextPage = 0;
            viewPager.setCurrentItem(nextPage, true);
        } else {
            viewPager.setCurrentItem(nextPage, true);
        }
    }

    /**
     * Wraps around the other way: with 3 pages, Previous on page 0 goes to page 2.
     */
    private void previousPage() {
        int currentPage = viewPager.getCurrentItem();
        int totalPages = viewPager.getAdapter().getCount();
        int previousPage = currentPage - 1;
        if (previousPage < 0) {
            previousPage = totalPages - 1;
            viewPager.setCurrentItem(previousPage, true);
        } else {
            viewPager.setCurrentItem(previousPage, true);
        }
    }

}
