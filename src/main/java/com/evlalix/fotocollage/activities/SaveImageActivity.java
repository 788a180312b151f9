/*
 * Shows a just-saved collage image and offers ways to share it. onCreate reads the file path from
 * the intent extras, wires the toolbar and navigation buttons, bumps a visit counter in shared
 * preferences, and starts ImageLoadTask. That task decodes the file off the main thread, then
 * resizes the preview view to the bitmap's aspect ratio before Glide displays it. Share buttons
 * route through myClickHandler to shareImage, which sends the file as a FileProvider content URI.
 * The banner ad is shown in onResume and hidden in onPause.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.asterplay.photocollage.R;
import com.bumptech.glide.Glide;

import java.io.File;

import ads.AdManager;
import util.BitmapUtils;
import util.LogUtil;

public class SaveImageActivity extends FullscreenActivity {
	private ImageView shareImageView;
	Bundle intentExtras;
	private String imagePath;
	private ImageLoadTask imageLoadTask;
	/**
	 * Static, so every instance reads the same value, and it is set from outside this class; when
	 * false, onCreate skips the mask-screen check.
	 */
	public static boolean showAds;

	/**
	 * Builds an ACTION_SEND intent for the file as an image and starts it. A non-null packageName
	 * limits delivery to that one app, while null lets the system offer a chooser of handlers. Any
	 * exception, such as the target app being absent, is shown as a toast with the rid string
	 * instead of crashing.
	 */
	private void shareImage(String imagePath, String packageName, int rid) {
		// Must match the authority declared for the FileProvider in the manifest, or getUriForFile
		// throws and the toast path runs.
		String authority = getPackageName() + ".fileprovider";
		try {
			Intent intent = new Intent();
			File image = new File(imagePath);
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_SEND);
			Uri uri = FileProvider.getUriForFile(this, authority, image);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			if (packageName != null) {
				intent.setPackage(packageName);
			}
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, rid, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Click target named in the layout. Each known view id maps to one action, and other ids do
	 * nothing; the checks are separate ifs, but a view has one id, so at most one branch runs.
	 */
	public void myClickHandler(final View v) {
		int viewId = v.getId();
		if (viewId == R.id.instagramShare) {
			shareImage(imagePath, "com.instagram.android", R.string.no_instagram_app);
		}

		if (viewId == R.id.share_imageView) {
			Toast.makeText(this, getString(R.string.saved_image_message), Toast.LENGTH_SHORT).show();
		}

		if (viewId == R.id.whatsup_share) {
			shareImage(imagePath, "com.whatsapp", R.string.no_whatsapp_app);
		}

		if (viewId == R.id.facebook_share) {
			shareImage(imagePath, "com.facebook.katana", R.string.no_facebook_app);
		}
		if (viewId == R.id.more) {
			shareImage(imagePath, null, R.string.can_not_find_shareclient);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_image);

		// Without extras, imagePath stays null and is handed as-is to the load task and the share
		// calls.
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			imagePath = intentExtras.getString("imagePath");
		}
		shareImageView = (ImageView) findViewById(R.id.share_imageView);

		TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setTextColor(getResources().getColor(R.color.primary_blue));
		toolbarTitle.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
		toolbarTitle.setText(R.string.saved);

		ImageView ivIconBack = (ImageView) findViewById(R.id.toolbar_left_icon);
		ivIconBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView ivIconHome = (ImageView) findViewById(R.id.toolbar_right_icon);
		ivIconHome.setImageResource(R.mipmap.ic_home);
		ivIconHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaveImageActivity.this, MainActivity.class);
				// CLEAR_TOP removes the screens above an existing MainActivity instead of stacking
				// a new copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		Button btProceed = (Button) findViewById(R.id.bt_share_makeanother);
		btProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaveImageActivity.this, FotoSelectImageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// Counts visits to this screen across launches: the stored value starts at 0, so the first
		// visit writes 1 and the second writes 2, which is the only visit that calls
		// handleMainEntry.
		SharedPreferences configSettings = getSharedPreferences("global_config", MODE_PRIVATE);
		int numberExecute = configSettings.getInt("entry_count_saveimage", 0) + 1;
		configSettings.edit().putInt("entry_count_saveimage", numberExecute).apply();

		if (numberExecute == 2) {
			LogUtil.handleMainEntry(this, false);
		}

		// The mask screen opens only when ads are enabled, the remove-ads flag is unset, and the
		// stored counter is 3 or 5; this screen reads that counter but never writes it.
		if (showAds && !configSettings.getBoolean("remove_ads_click_removebt", false)) {
			int ads_shownum = configSettings.getInt("SavingPhoto_ads_shownum", 0);
			if (ads_shownum == 3 || ads_shownum == 5) {
				Intent iadd = new Intent(getApplicationContext(), FotoMaskActivity.class);
				iadd.putExtra("mask_type", 6);
				startActivity(iadd);
			}
		}

		imageLoadTask = new ImageLoadTask();
		imageLoadTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled task skips onPostExecute, which would load into this destroyed screen.
		imageLoadTask.cancel(true);
	}

	@SuppressLint("StaticFieldLeak")
	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Read when the task is constructed; the larger of width and height is passed to
		 * BitmapUtils.load, so the same bound applies in either orientation.
		 */
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap finalBitmap = null;
			try {
				finalBitmap =
						BitmapUtils.load(imagePath, Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels));
			} catch (Exception e1) {
				// Any load exception becomes a null result, which onPostExecute reports with the
				// not-found toast.
				return null;
			}

			return finalBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap mainBitmap) {
			if (mainBitmap != null) {
				int bitmapw = mainBitmap.getWidth();
				int bitmaph = mainBitmap.getHeight();
				FrameLayout.LayoutParams sivLP = (FrameLayout.LayoutParams) shareImageView.getLayoutParams();

				LogUtil.log(0, "SaveImageActivity", "Before width " + sivLP.width + " height " + sivLP.height + " bitmap w " + bitmapw
						+ " h " + bitmaph);
				// Width over height, e.g. a 1200x800 bitmap gives 1.5.
				float ratio = (float) bitmapw / (float) bitmaph;
				// Landscape keeps the view width and derives its height: the content width is
				// divided by the ratio, and the top and bottom padding are also divided by it.
				// Example: width 1000, start and end 50 each, top and bottom 60, ratio 1.5 gives
				// (1000-100)/1.5 = 600, plus 40+40, so height 680. This assumes the layout gives
				// the view a fixed pixel width.
				if (bitmapw > bitmaph) {
					float paddingbottom = getResources().getDimension(R.dimen.collage_save_panel_padbottom) / ratio;
					float paddingtop = getResources().getDimension(R.dimen.collage_save_panel_padtop) / ratio;
					sivLP.height =
							(int) ((sivLP.width - getResources().getDimension(R.dimen.collage_save_panel_padstart) - getResources()
									.getDimension(R.dimen.collage_save_panel_padend)) / ratio + paddingtop + paddingbottom);
					shareImageView.setPadding((int)getResources().getDimension(R.dimen.collage_save_panel_padstart), (int)paddingtop, (int)getResources().getDimension(R.dimen.collage_save_panel_padend),
							(int)paddingbottom);
				} else if (bitmapw < bitmaph) {
					// Portrait keeps the height and derives the width from the content height
					// times the ratio, plus unscaled start and end padding. Example: height 1000,
					// top and bottom 60, sides 50, ratio 0.75 gives 880*0.75+100 = 760. Padding is
					// not changed here, and a square bitmap leaves the params untouched.
					sivLP.width =
							(int) ((sivLP.height - getResources().getDimension(R.dimen.collage_save_panel_padtop) - getResources()
									.getDimension(R.dimen.collage_save_panel_padbottom)) * ratio + getResources().getDimension(
									R.dimen.collage_save_panel_padstart) + getResources().getDimension(R.dimen.collage_save_panel_padend));
				}
				LogUtil.log(0, "SaveImageActivity", "After width " + sivLP.width + " height " + sivLP.height);
				// Glide receives the already decoded bitmap, so it only handles display and binds
				// the request to this activity's lifecycle.
				Glide.with(SaveImageActivity.this).load(mainBitmap).into(shareImageView);
			} else {
				Toast.makeText(SaveImageActivity.this, getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		AdManager.hideBanner(this, "YOUR_AD_UNIT_ID", (CardView)findViewById(R.id.main_ad));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, pairing with the hide call
		// in onPause.
		AdManager.showBanner(this, "YOUR_AD_UNIT_ID", (CardView)findViewById(R.id.main_ad), "PhotoSavedResult");
	}
}
