/*
 * An image view whose height is measured from its width constraint, keeping it square.
 */
package com.evlalix.fotocollage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * A Square ImageView
 */
public class FotoSquareImageView extends ImageView {

    public FotoSquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact 200px width spec also becomes the height spec, giving 200x200.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);  // force Square
    }
}
