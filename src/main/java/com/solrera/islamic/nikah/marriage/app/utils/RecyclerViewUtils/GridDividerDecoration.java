/*
 * Leaves a strip of mThickness pixels to the right of and below each item through getItemOffsets,
 * then paints that same strip in onDraw, so the lines fall exactly into the gaps the offsets open.
 * Both methods use the one thickness; if they differed, a line would overlap its item or leave an
 * unpainted gap.
 */
package com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin grey line, 1dp, along the right and bottom edge of every grid cell.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = 0x1F000000;

    private Paint mPaint;
    private int mThickness;

    public GridDividerDecoration(Context context) {
        // Rounded to whole pixels and kept at least 1, so the line still shows on a screen where
        // 1dp would round to 0.
        mThickness = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics())));
        mPaint = new Paint();
        mPaint.setColor(DIVIDER_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mThickness, mThickness);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The edges include the child's margins, so the lines sit outside the margin box,
            // where the offsets left room.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // Right edge, then bottom edge including the corner.
            c.drawRect(right, top, right + mThickness, bottom, mPaint);
            c.drawRect(left, bottom, right + mThickness, bottom + mThickness, mPaint);
        }
    }
}
