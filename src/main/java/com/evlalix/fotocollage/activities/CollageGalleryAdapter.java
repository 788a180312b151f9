/*
 * Builds the gallery of collage layout thumbnails for a set of photos. One non-interactive
 * CollageView is made over the photos, and createEffectBitmap switches it to each layout index and
 * renders a thumbnail. The item count is the number of cells in the Layout2 created for that many
 * photos. clearCache only deactivates the shared view; recycleBitmaps also releases it.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.asterplay.photocollage.R;

import app.collage.layout.Layout2;

import util.LogUtil;

public class CollageGalleryAdapter extends EffectThumbAdapter {
	private static final String LOG_TAG = "a0";

	private CollageView collageView;
	private int itemWidth;
	private int itemHeight;
	private int itemCount;

	public CollageGalleryAdapter(Context context, Bitmap[] bitmapList) {
		super(context, 0, 32768,
				R.mipmap.bg_layoutpreview_on, R.mipmap.bg_layoutpreview_off);

		// With a null list, collageView stays null and itemCount stays 0, so the gallery is empty
		// and getBitmapCount returns 0.
		if (bitmapList == null) {
			LogUtil.log(Log.VERBOSE, LOG_TAG, "CollageGalleryAdapter create with null bitmap list");
			return;
		}

		itemWidth = (int) context.getResources().getDimension(R.dimen.collage_gallery_item_width);
		itemHeight = (int) context.getResources().getDimension(R.dimen.collage_gallery_item_height);
		int bitmapCount = bitmapList.length;
		// If create returns null, itemCount stays 0 and the gallery shows no items, even though
		// collageView is still built below.
		Layout2 layout = Layout2.create(bitmapCount, 0, 0, false);
		if (layout != null) {
			itemCount = layout.cells.size();
		}
		// The view is sized from the scaled item dimensions, and createEffectBitmap renders at the
		// same scaled size, so thumbnails match the view's own size.
		collageView = new CollageView(this.context, LogUtil.scaleSize(this.context, itemWidth),
				LogUtil.scaleSize(this.context, itemHeight), bitmapList, false, false, false);
		collageView.setInteractive(false);
		this.itemLayout = R.layout.item_foto_photo_gallery_view;
	}

	@Override
	protected Bitmap createEffectBitmap(int position) {
		// Every position renders through the same view, so the index has to be set right before
		// createBitmap; the bitmap shows whichever layout index was set last.
		collageView.setCurrentCollageIndex(position);
		return collageView.createBitmap(LogUtil.scaleSize(context, itemWidth), LogUtil.scaleSize(context, itemHeight));
	}

	@Override
	public void clearCache() {
		super.clearCache();
		if (collageView != null) {
			collageView.setActive(false);
		}
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	public int getBitmapCount() {
		if (collageView == null) {
			return 0;
		}
		return collageView.getBitmapListLength();
	}

	public int getSelectedIndex() {
		return getSelectedPosition();
	}

	/** Drops the thumbnails and recycles the photos they were drawn from. */
	public void recycleBitmaps() {
		clearCache();
		if (collageView != null) {
			collageView.release(true);
		}
	}
}
