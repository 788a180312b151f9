/*
 * A photo grid cell that shows an image and, while its count is above zero, a mask with the count
 * on it. Glide loads the image center-cropped with rounded corners. The count changes through
 * setCount, increment or the minus button. Each change is reported to the CountListener along with
 * the position given through setPosition, which is -1 until it is set. setCount and increment
 * report through onIncreased; only the minus button reports through onDecreased.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.asterplay.photocollage.R;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

class PhotoGridItemView extends FrameLayout {

	private ImageView image;
	private FrameLayout maskLayout;
	private TextView countText;

	private int count;
	private int position ;
	private CountListener listener;
    private Context appContext;

    public PhotoGridItemView(@NonNull Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
        // Glide is started with the application context, so the request is tied to the
        // application's lifecycle rather than to the view's host.
        appContext = context.getApplicationContext();
		// -1 marks a cell that has not been given a position yet; listeners receive it as is.
		position = -1;
		LayoutInflater.from(context).inflate(R.layout.item_photogridview, this, true);
		image = (ImageView) findViewById(R.id.item_photogrid_image);
		maskLayout = (FrameLayout) findViewById(R.id.item_photogrid_image_mask);
		countText = (TextView) findViewById(R.id.item_photogrid_numtext);
		((ImageView) findViewById(R.id.item_photogrid_minusimage)).setOnClickListener(this::onMinusClicked);
	}

	private void onMinusClicked(View v) {
		--count;
		// At zero or below the mask is hidden and the old number is left in the text; setCount
		// writes the new number when the count rises again.
		if (count <= 0) {
			maskLayout.setVisibility(View.GONE);
		} else {
			countText.setText(String.valueOf(count));
		}
		if (listener != null) {
			listener.onDecreased(this, position, count);
		}
	}

	public int getPosition() {
		return position;
	}

	public void increment(int offset) {
		// increment(2) on a count of 1 calls setCount(3), which reports 3 through onIncreased. A
		// negative offset also goes through setCount and onIncreased.
		setCount(count + offset);
	}

	public void loadImage(String path) {
        Glide.with(appContext).load(path)
                .apply(
                        new RequestOptions().centerCrop()
                                .transform(new RoundedCorners((int) appContext.getResources().getDimension(R.dimen.square_image_radius))))
                .into(image);
	}

	public void setCount(int newCount) {
		// An unchanged count returns early, with no view update and no callback. Because count
		// starts at 0, setCount(0) on a new cell leaves the mask as the layout defines it.
		if (newCount == count) {
			return;
		}
		countText.setText(String.valueOf(newCount));
		maskLayout.setVisibility(newCount <= 0 ? View.GONE : View.VISIBLE);
		count = newCount;
		if (listener != null) {
			// This fires for any change made through setCount, decreases included. For example,
			// going from 2 to 0 hides the mask and calls onIncreased with 0.
			listener.onIncreased(this, position, count);
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setListener(CountListener listener) {
		this.listener = listener;
	}

	public interface CountListener {
		void onIncreased(PhotoGridItemView view, int position, int count);
		void onDecreased(PhotoGridItemView view, int position, int count);
	}
}
