/*
 * Runs the mirror editing screen on top of PhotoEditActivity. onCreate loads the source bitmap
 * from intent extras and links five bottom buttons to a ViewFlipper through
 * BottomButtonController. It posts a runnable that builds the CollageEffectView and its mirror,
 * ratio and shape lists. Mirror and shape picks set the view's current index and clear each
 * other's highlight, and ratio picks set its aspect. getCollageView and getTextMatrix hand
 * effectView to the base class, so they return or dereference null until that runnable has run.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;

import ads.AdManager;
import util.BitmapUtils;
import util.LogUtil;

public class MirrorNewActivity extends PhotoEditActivity {
	Bitmap sourceBitmap;
	CollageEffectView effectView;
	private ViewFlipper functionFlipper;
	private BottomButtonController bottomButtonController;
	private HorizontalButtonsAdapter buttonAdapter;
	private HorizontalButtonAdapter shapeAdapter;
	/**
	 * One mask per shape button, indexed by shape list position. Its 24 entries line up with the
	 * 24 icons of buttonIconsShape in onCreate, so the two arrays must change together.
	 */
	private final int[] maskResIds = { R.mipmap.mirror_3d_1_mask, R.mipmap.mirror_3d_1_mask,
			R.mipmap.mirror_3d_3_mask,
			R.mipmap.mirror_3d_3_mask, R.mipmap.mirror_3d_4_mask, R.mipmap.mirror_3d_4_mask,
			R.mipmap.mirror_3d_6_mask,
			R.mipmap.mirror_3d_6_mask, R.mipmap.mirror_3d_10_mask, R.mipmap.mirror_3d_10_mask,
			R.mipmap.mirror_3d_11_mask, R.mipmap.mirror_3d_11_mask, R.mipmap.mirror_3d_13_mask, R.mipmap.mirror_3d_13_mask,
			R.mipmap.mirror_3d_14_mask, R.mipmap.mirror_3d_14_mask, R.mipmap.mirror_3d_15_mask,
			R.mipmap.mirror_3d_15_mask, R.mipmap.mirror_3d_15_mask,
			R.mipmap.mirror_3d_15_mask, R.mipmap.mirror_3d_16_mask, R.mipmap.mirror_3d_16_mask,
			R.mipmap.mirror_3d_16_mask,
			R.mipmap.mirror_3d_16_mask };
	@Override
	protected EffectView getCollageView() {
		return effectView;
	}
	@Override
	protected Matrix getTextMatrix() {
		return effectView.viewMatrix;
	}
	@Override
	protected void onToolClosed() {
		super.onToolClosed();
		showDefaultFunction();
	}
	void showDefaultFunction() {
		showFunction(10);
	}
	void showFunction(int buttonIndex) {
		bottomButtonController.selectButton(buttonIndex);
	}

	/**
	 * Positions 0 to 15 come in pairs and map by parity to index 0 or 1. Positions 16 to 19 keep
	 * their value, and 20 and above drop by 4. So position 7 gives 1, and 21 gives 17, the same
	 * index as 17 but with a different mask.
	 */
	private void applyMirrorShape(int buttonIndex) {

		if (buttonIndex > 15 && buttonIndex < 20) {
			effectView.setCurrentIndex(buttonIndex);
		} else if (buttonIndex > 19) {
			int mirrorIndex = buttonIndex - 4 ;
			effectView.setCurrentIndex(mirrorIndex);
		} else {
			int mirrorIndex = buttonIndex % 2 ==0 ? 0 : 1 ;
			effectView.setCurrentIndex(mirrorIndex);
		}
		// setSize runs before the mask for this position is loaded, and afterwards the mirror
		// list's highlight is cleared because a shape now drives the view.
		effectView.setSize(0, 0, true, false);

		effectView.loadInBitmap(maskResIds[buttonIndex]);
		buttonAdapter.setSelectedPosition(-1);
	}
	/**
	 * Handles clicks on the bottom buttons. Each known id selects its flipper page; the filter
	 * button also starts effect 10, and the text button opens a new text edit. Any other id goes
	 * to handleOtherClick, and effectView.ready is cleared first on every click.
	 */
	public void myClickHandler(View view) {
		int id = view.getId();
		effectView.ready = false;
		if (id == R.id.button_mirror) {
			showFunction(0);

		} else {
			if (id == R.id.button_mirror_shape) {
				showFunction(1);

			} else {
				if (id == R.id.button_mirror_ratio) {
					showFunction(2);

				} else {
					if (id == R.id.button_mirror_filter) {
						showFunction(3);
						startEffect(10);
					}
					else if (id == R.id.button_mirror_text) {
						showFunction(4);
						editCanvasTextView(null);
					} else {
						handleOtherClick(id);
					}
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		functionFlipper.getDisplayedChild();
		if (handleBack())
			return;

		if (functionFlipper.getDisplayedChild() != 0) {
			showDefaultFunction();
		} else {
			showExitDialog();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();

		// A selectedImagePath extra is loaded directly at max_size. Otherwise photo_path is
		// decoded with its stored orientation at the size from BitmapUtils.getRequestSize, and the
		// request is logged.
		if (extras.getString("selectedImagePath") != null) {
			sourceBitmap = BitmapUtils.load(extras.getString("selectedImagePath"), extras.getInt("max_size"));
		} else {
			int size = BitmapUtils.getRequestSize(this, 1, extras.getInt(
					"max_size"));
			sourceBitmap = BitmapUtils.decodeFile(extras.getString("photo_path"),
					extras.getInt("photo_orientation"), size, false);
			LogUtil.log(0,"MirrorNewActivity", "Get request from new select, photoid " + extras.getLong("photo_id") + " orientation " +
					extras.getInt("photo_orientation")+" max size "+extras.getInt("max_size") +" reqsize "+size +" sourceBitmap "+sourceBitmap);
		}
		// A null bitmap finishes the activity before any layout is set, so the posted runnable and
		// effectView never exist. The toast is centred with its default offsets halved.
		if (sourceBitmap == null) {
			Toast toast = Toast.makeText(this, R.string.could_not_load_photo,
                    Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
                    toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			finish();
			return;
		}
		setContentView(R.layout.activity_mirror_new);
		initViews();
		functionFlipper = (ViewFlipper) findViewById(R.id.function_view_flipper);
		functionFlipper.bringToFront();
		// Array order fixes the index that showFunction uses: mirror 0, shape 1, ratio 2, filter
		// 3, text 4.
		final FotoBottomButton[] bottomButtons = { (FotoBottomButton) findViewById(R.id.button_mirror),
				(FotoBottomButton) findViewById(R.id.button_mirror_shape), (FotoBottomButton) findViewById(R.id.button_mirror_ratio),
				(FotoBottomButton) findViewById(R.id.button_mirror_filter),
				(FotoBottomButton) findViewById(R.id.button_mirror_text) };
		bottomButtonController = new BottomButtonController(this, bottomButtons,
																					functionFlipper);

		footerContainer.bringToFront();
		showFunction(0);
		// Runs after layout, so mainLayout has its real width and height. Until it runs,
		// effectView and all adapters are null and canSave stays false.
		mainLayout.post(new Runnable() {
			@Override
			public void run() {
				int press_color = getResources().getColor(R.color.collage_press_color);
				int normal_color = getResources().getColor(R.color.collage_normal_color);
				// effectView takes mainLayout's measured size and becomes the layout's effectable
				// view. A tap on it applies the selected text.
				effectView = new CollageEffectView(getApplicationContext(),
						sourceBitmap, mainLayout.getWidth(), mainLayout.getHeight());
				effectView.setTapListener(new CollageEffectView.TapListener() {
					@Override
					public void onTap() {
						MirrorNewActivity.this.applySelectedText();
					}
				});
				MirrorNewActivity.this.mainLayout.setEffectabeView(effectView);
				// create mirror button
				buttonAdapter = new HorizontalButtonsAdapter(getApplicationContext(), effectView, R.color.collage_press_color, R
																																  .color.black);
				// Choosing a mirror clears the shape list's highlight, and applyMirrorShape clears
				// this list's, so a pick in either list resets the other.
				buttonAdapter.setClickListener(new EffectThumbAdapter.ClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						effectView.selectIndex(position);
						shapeAdapter.setSelectedPosition(-1);
					}
				});
				RecyclerView recylerView = (RecyclerView) findViewById(R.id.mirror_mirror_button_list);
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
						getApplicationContext());
				linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				recylerView.setLayoutManager(linearLayoutManager);
				recylerView.setAdapter(buttonAdapter);

				//create ratio button

				recylerView = (RecyclerView) findViewById(R.id.mirror_ratio_button_list);
				linearLayoutManager = new LinearLayoutManager(getApplicationContext());
				linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				recylerView.setLayoutManager(linearLayoutManager);

				// All eleven ratio buttons share the frame icon; only their ratioStrings label
				// tells them apart.
				int buttonIcons[] = new int[11];
				for (int i = 0; i < buttonIcons.length; i++) {
					buttonIcons[i] = R.mipmap.button_frame;
				}
				final String[] ratioStrings = {"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7", "16:9", "9:16"};
				final HorizontalButtonAdapter ratioAdapter;
				ratioAdapter = new HorizontalButtonAdapter(getApplicationContext(), buttonIcons,
						null, ratioStrings, normal_color, press_color, 0, true, new int[] {0});
				ratioAdapter.setListener(new HorizontalButtonAdapter.SelectionListener() {
					@Override
					public void onSelected(int style, int selected, int selectedResId) {
						// The label is split at the colon, so "16:9" gives rw 16 and rh 9.
						// Taller-than-wide ratios such as 2:3 (rw < rh) call showAd, and the rest
						// call resumeAd.
						String[] widthHeightRatios = ratioAdapter.getLabel(selected).split(":");
						float rw = Float.parseFloat(widthHeightRatios[0]);
						float rh = Float.parseFloat(widthHeightRatios[1]);
						effectView.setAspect(rw, rh);
						effectView.setSize(0, 0, true, true);
						if (rw < rh) {
							showAd();
						} else {
							MirrorNewActivity.this.resumeAd();
						}
					}
				});
				// Position 0, the 1:1 ratio, starts highlighted.
				ratioAdapter.setSelectedPosition(0);
				recylerView.setAdapter(ratioAdapter);
				recylerView.setItemAnimator(new DefaultItemAnimator());

				final int buttonIconsShape[] = { R.mipmap.mirror_3d_1_icon_left, R.mipmap.mirror_3d_1_icon_left,
						R.mipmap.mirror_3d_3_icon_left, R.mipmap.mirror_3d_3_icon, R.mipmap.mirror_3d_4_icon_left,
						R.mipmap.mirror_3d_4_icon, R.mipmap.mirror_3d_6_icon_left, R.mipmap.mirror_3d_6_icon
						,R.mipmap.mirror_3d_10_icon_left
						,R.mipmap.mirror_3d_10_icon
						,R.mipmap.mirror_3d_11_icon_left
						, R.mipmap.mirror_3d_11_icon
						,R.mipmap.mirror_3d_13_icon
						,R.mipmap.mirror_3d_13_icon_right
						,R.mipmap.mirror_3d_14_icon_left
						,R.mipmap.mirror_3d_14_icon_right
						,R.mipmap.mirror_3d_15_icon3
						,R.mipmap.mirror_3d_15_icon2
						,R.mipmap.mirror_3d_15_icon
						,R.mipmap.mirror_3d_15_icon4
						,R.mipmap.mirror_3d_16_icon4
						,R.mipmap.mirror_3d_16_icon2
						,R.mipmap.mirror_3d_16_icon3
						,R.mipmap.mirror_3d_16_icon
				};

				recylerView = (RecyclerView) findViewById(R.id.mirror_shape_button_list);
				linearLayoutManager = new LinearLayoutManager(getApplicationContext());
				linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				recylerView.setLayoutManager(linearLayoutManager);
				// No shape is highlighted at start (-1). A pick passes its position to
				// applyMirrorShape and then clears the mirror list's highlight.
				shapeAdapter = new HorizontalButtonAdapter(getApplicationContext(), buttonIconsShape, null, null,
						normal_color, press_color, 0, true, new int[] {0});
				shapeAdapter.setListener(new HorizontalButtonAdapter.SelectionListener() {
					@Override
					public void onSelected(int style, final int selected, int selectedIcon) {
						applyMirrorShape(selected);
						buttonAdapter.setSelectedPosition(-1);
					}
				});
				shapeAdapter.setSelectedPosition(-1);
				recylerView.setAdapter(shapeAdapter);
				recylerView.setItemAnimator(new DefaultItemAnimator());
				// The banner goes into the main_ad card only after every editor view and adapter
				// has been set up.
				canSave = true;
				AdManager.showBanner(MirrorNewActivity.this, "YOUR_AD_UNIT_ID", (CardView) findViewById(R.id.main_ad), "Editor");
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		if (effectView != null) {
			effectView.release(false);
		}
	}
	/**
	 * These lifecycle overrides only call through to the superclass and add nothing of their own.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
