/*
 * Replacement for com.appyvet.rangebar.RangeBar, which no registry serves: a bar with two pins over
 * the whole numbers 18..70 (ages in years, one tick per year). It draws the track, the span between
 * the pins and the two pins; a touch (down, then move) drags the pin nearest to it, and
 * setRangePinsByValue places both. Every change is told to the OnRangeBarChangeListener. It reads
 * no XML attributes.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    /**
     * The ticks are fixed at 18..70 here, whereas the library's RangeBar takes its tick start and
     * end from XML attributes or setters.
     */
    private static final int TICK_START = 18, TICK_END = 70;
    private static final int LAST_INDEX = TICK_END - TICK_START;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int accent;
    private int leftIndex = 0, rightIndex = LAST_INDEX;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    /**
     * The attrs argument is passed on to View but never read, unlike the library, which takes its
     * tick range and look from these attributes.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        accent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : 0xFF3F51B5;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public String getLeftPinValue() {
        return String.valueOf(TICK_START + leftIndex);
    }

    public String getRightPinValue() {
        return String.valueOf(TICK_START + rightIndex);
    }

    /** Places both pins; values outside 18..70, or a left value above the right one, are refused. */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        if (leftPinValue < TICK_START || rightPinValue > TICK_END || leftPinValue > rightPinValue) {
            throw new IllegalArgumentException("Pins are out of range: " + leftPinValue + ", " + rightPinValue);
        }
        setPins(Math.round(leftPinValue) - TICK_START, Math.round(rightPinValue) - TICK_START);
    }

    private void setPins(int left, int right) {
        if (left == leftIndex && right == rightIndex) return;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, left, right, getLeftPinValue(), getRightPinValue());
        }
    }

    private float radius() {
        return 8 * density;
    }

    private float xOf(int index) {
        float start = getPaddingLeft() + 2 * radius();
        float end = getWidth() - getPaddingRight() - 2 * radius();
        return start + (end - start) * index / LAST_INDEX;
    }

    private int indexAt(float x) {
        float start = xOf(0), end = xOf(LAST_INDEX);
        if (end <= start) return 0;
        int index = Math.round((x - start) / (end - start) * LAST_INDEX);
        return Math.max(0, Math.min(LAST_INDEX, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(xOf(0), y, xOf(LAST_INDEX), y, paint);
        paint.setColor(accent);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, radius(), paint);
        canvas.drawCircle(xOf(rightIndex), y, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - xOf(leftIndex));
                float toRight = Math.abs(event.getX() - xOf(rightIndex));
                draggingLeft = leftIndex == rightIndex ? event.getX() < xOf(leftIndex) : toLeft <= toRight;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched pin jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) setPins(Math.min(index, rightIndex), rightIndex);
                else setPins(leftIndex, Math.max(index, leftIndex));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}
