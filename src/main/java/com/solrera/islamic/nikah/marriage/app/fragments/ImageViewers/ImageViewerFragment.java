/*
 * Shows one image from a URL in a Fresco drawee view, with the URL and the scaling chosen through
 * the arguments newInstance sets.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.ImageViewers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrera.islamic.nikah.marriage.app.R;

/**
 * One photo of a slider page: cropped to fill the page, or whole inside it.
 */
public class ImageViewerFragment extends Fragment {

    /**
     * Arguments go in a Bundle so the fragment can be recreated with them; centerCropped must not
     * be null, since it is unboxed for putBoolean.
     */
    public static ImageViewerFragment newInstance(String url, Boolean centerCropped) {

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("centerCropped", centerCropped);

        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.img_viewer);
        // CENTER_CROP fills the view and cuts off the overflow; FIT_CENTER scales the whole image
        // inside it. getArguments() is read without a null check, so the fragment must come from
        // newInstance.
        if (getArguments().getBoolean("centerCropped"))
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        else
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        image.setImageURI(getArguments().getString("url"));
        return view;
    }
}
