/*
 * Looks at each touch before the list does. It finds the child under the finger and lets the
 * gesture detector decide whether the event ends a single tap. Only then is the listener called
 * and the event consumed; every other event goes on to the list unchanged.
 */
package com.solrera.islamic.nikah.marriage.app.utils.RecyclerViewUtils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a list item with the item's view and adapter position. Scrolls and
 * flings are not taps.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report a tap's up event as handled. Downs,
                // moves, and the ends of scrolls or flings give false, so they pass through to the
                // list.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) when the item is being removed or
            // the adapter changed since the last layout; the listener gets it as is.
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
