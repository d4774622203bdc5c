/*
 * Feeds a ViewPager with fragments added in order through addFragment, each paired with an image
 * URL stored at the same index. getTabView inflates a custom tab that loads that URL into a drawee
 * view, and getPageTitle returns the URL string itself.
 */
package com.solrera.islamic.nikah.marriage.app.adapters.Others;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrera.islamic.nikah.marriage.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide the appropriate {@link Fragment} for a view pager.
 */
public class TabImageAdapter extends FragmentPagerAdapter {
    private String TAG = TabImageAdapter.class.getSimpleName();
    /**
     * mFragments and mURLS are filled together, so index i in one matches index i in the other;
     * getCount counts only mFragments.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mURLS = new ArrayList<>();
    private Context context;

    public TabImageAdapter(final FragmentManager fm, final Context context) {
        super(fm);
        this.context = context;
    }

    public void addFragment(final Fragment frg, final String URL) {
        mFragments.add(frg);
        mURLS.add(URL);
    }

    public View getTabView(final int position) {
        // Inflated without a parent, so the layout parameters of the XML root are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_image_viewer, null);
        final SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.logo);
        // If the drawee view rejects the URL with IllegalArgumentException, the error is only
        // logged and the tab is returned without an image.
        try {
            img.setImageURI(mURLS.get(position));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "" + e.toString());
        }
        return v;
    }

    @Override
    public Fragment getItem(final int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mURLS.get(position);
    }
}
