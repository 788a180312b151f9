/*
 * Draws the thumbnails for a horizontal row of buttons from a 100x100 copy made from a
 * CollageEffectView. Each position is selected on that copy and rendered as a 100x100 preview.
 * updateItemState frames the selected item with the focus stroke and a faint tint, and every other
 * item with the normal stroke. clearCache also releases the copy.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.asterplay.photocollage.R;

public class HorizontalButtonsAdapter extends EffectThumbAdapter {

	private final CollageEffectView buttonsModel;

	public HorizontalButtonsAdapter(Context context, CollageEffectView effect, int focusColor, int normalColor) {
		super(context, 0, 32, focusColor, normalColor);

		this.buttonsModel = effect.createCopy(100, 100);
		this.itemLayout = R.layout.item_horizontalbuttons;
	}

	@Override
	protected Bitmap createEffectBitmap(int position) {
		buttonsModel.selectIndex(position);
		// The preview uses the same 100x100 size as the copy made in the constructor.
		return buttonsModel.createPreview(100, 100);
	}

	@Override
	protected void updateItemState(View v, int index) {
		// focusColor and normalColor hold color resource ids, so they are resolved here on each
		// update.
		int focusCr = context.getResources().getColor(focusColor);
		int normalCr = context.getResources().getColor(normalColor);
		ImageView ivMask = (ImageView) v.findViewById(R.id.iv_horizontalbutton_mask);
		GradientDrawable maskDrawable = (GradientDrawable) ivMask.getDrawable();
		if (index == selectedPosition) {
			int strokeWidth = (int) context.getResources().getDimension(
					R.dimen.collage_horizontal_button_focus_frame_width);
			maskDrawable.setStroke(strokeWidth, focusCr);
			// focus color at low alpha as the mask background
			ivMask.setBackgroundColor(0x26000000 | (focusCr & 0x00ffffff));
		} else {
			int strokeWidth = (int) context.getResources().getDimension(
					R.dimen.collage_horizontal_button_normal_frame_width);
			maskDrawable.setStroke(strokeWidth, normalCr);
			// The alpha here is zero, so the background is fully transparent. This clears any tint
			// a reused view kept from when it was focused.
			ivMask.setBackgroundColor(0x00ffffff);
		}
	}

	@Override
	public void clearCache() {
		super.clearCache();
		if (buttonsModel != null) {
			buttonsModel.release(true);
		}
	}
}
