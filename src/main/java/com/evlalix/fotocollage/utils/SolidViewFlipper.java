/*
 * Stops touches from passing through the flipper to whatever lies behind it.
 */
package com.evlalix.fotocollage.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that takes every touch on it, so touches on a panel page never fall through to
 * the canvas beneath.
 */
public class SolidViewFlipper extends ViewFlipper {

    public SolidViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every gesture no child took, so the rest of it stays here and
        // never reaches views behind.
        return true;
    }
}
