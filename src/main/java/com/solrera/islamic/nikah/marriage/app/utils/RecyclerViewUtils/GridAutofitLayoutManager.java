package com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical grid with as many columns of at least columnWidth pixels as the list's width holds,
 * and never fewer than one. The count is worked out again whenever the width changes.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int mColumnWidth;
    private int mLastWidth = -1;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // The span count is set at the first layout, when the width is known.
        super(context, 1);
        mColumnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        if (mColumnWidth > 0 && width > 0 && width != mLastWidth) {
            int totalSpace = width - getPaddingRight() - getPaddingLeft();
            setSpanCount(Math.max(1, totalSpace / mColumnWidth));
            mLastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
