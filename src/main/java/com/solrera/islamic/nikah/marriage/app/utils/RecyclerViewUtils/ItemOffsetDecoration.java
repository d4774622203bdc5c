/*
 * Reads the dimension once, as whole pixels, and returns it on all four sides of each item. Two
 * neighbouring items therefore end up two offsets apart, while an item at the list's edge is one
 * offset from it.
 */
package com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space, a dimension resource, around every side of every item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
