/*
 * Inflates the about page, makes its own toolbar the activity's support action bar with an Up
 * arrow that acts as Back, and shows the installed version name read from the package manager.
 */
package com.solrera.islamic.nikah.marriage.app.fragments.Others;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrera.islamic.nikah.marriage.app.R;

/**
 * The page about the app, shown full screen in main_content.
 */
public class AboutFragment extends Fragment {
    private static final String TAG = AboutFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Setup Toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.fragment_about_us);
        // Up runs the activity's Back handling, so it leaves this page the same way the Back key
        // does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView txt_version = (TextView) view.findViewById(R.id.txt_version);
        try {
            // Flag 0 asks for no extra package details; if NameNotFoundException is thrown, it is
            // logged and txt_version keeps the text from the layout.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            txt_version.setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo: " + e.toString());
        }
        return view;
    }
}
