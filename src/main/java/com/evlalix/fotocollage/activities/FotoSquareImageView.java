/*
 * Keeps the ImageView square: onMeasure passes the width spec as both width and height, so the
 * height follows the width.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class FotoSquareImageView extends ImageView {

	public FotoSquareImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
