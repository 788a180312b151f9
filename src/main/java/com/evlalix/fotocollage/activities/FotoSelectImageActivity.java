/*
 * Lets the user pick photos from a gallery view and, according to the "SELECT_TYPE" extra, routes
 * the selection to the collage editor, the scrapbook editor or the mirror editor. The gallery view
 * reports each change through a listener; the collage type fills a horizontal list of layout
 * thumbnails and waits for "next", the scrapbook type only waits for "next", while the
 * single-photo and mirror types open their editor at once. Going over the gallery's limit shows a
 * toast page (FotoMaskActivity type 1) once until that page returns. photosChanged and onResume
 * together decide whether folders are reloaded when the screen comes back.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;

import java.util.ArrayList;

import media.PhotoInfo;

import util.LogUtil;

public class FotoSelectImageActivity extends FullscreenActivity {
	private FotoGalleryView galleryView;
	private RecyclerView collageList;
	private TextView titleView;
	private TextView nextView;

	/**
	 * Comes from the launching intent and is also handed to the gallery as its mode.
	 */
	private int selectType;
	private ArrayList<PhotoInfo> selectedPhotos;

	private void onBackClicked(View v) {
		finish();
	}

	/**
	 * Relies on selectType rather than the listener's type; with no adapter the first layout,
	 * index 0, is used.
	 */
	private void onNextClicked(View v) {

		// select type 2 opens the selection as a scrapbook
		if (selectType == 2) {
			openCollage(selectedPhotos, 0, true, false);
		} else {
			CollageGalleryAdapter adapter = (CollageGalleryAdapter)collageList.getAdapter();
			int layout_select = 0;
			if (adapter != null) {
				layout_select = adapter.getSelectedIndex();
			}
			openCollage(selectedPhotos, layout_select, false, false);
		}
	}

	/**
	 * Flattens the photos into three parallel arrays, where entry i of each belongs to the same
	 * photo, and passes them with the layout index and flags to the collage editor; clearing
	 * photosChanged makes the next onResume reload folders.
	 */
	private void openCollage(ArrayList<PhotoInfo> list, int collage_index, boolean is_scrapbook, boolean is_shape) {

		if (list == null) return;

		photosChanged = false;

		int selectCount = list.size();
		long[] image_ids = new long[selectCount];
		int[] image_orientations = new int[selectCount];
		String[] image_paths = new String[selectCount];

		for (int i = 0; i < selectCount; i++) {
			PhotoInfo info = list.get(i);
			image_ids[i] = info.getId();
			image_orientations[i] = info.getOrientation();
			image_paths[i] = info.getPath();
		}

		Intent intent = new Intent(this, CollageActivity.class);
		intent.putExtra("photo_id_list", image_ids);
		intent.putExtra("photo_path_list", image_paths);
		intent.putExtra("photo_orientation_list", image_orientations);
		intent.putExtra("collage_index", collage_index);
		intent.putExtra("is_scrapbook", is_scrapbook);
		intent.putExtra("is_shape", is_shape);
		startActivity(intent);
	}


	/**
	 * exceedNotified keeps the limit toast to one at a time. photosChanged, when true, stops the
	 * next onResume from refreshing folders.
	 */
	private boolean exceedNotified;
	private boolean photosChanged;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10000 is the request code used for the limit toast, so its return allows the next limit
		// toast.
		if (requestCode == 10000) {
			exceedNotified = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimage);

		selectType =getIntent().getIntExtra("SELECT_TYPE", 0);

		final ImageView backButton = (ImageView) findViewById(R.id.toolbar_left_icon);
		backButton.setOnClickListener(v -> onBackClicked(v));

		titleView = (TextView) findViewById(R.id.toolbar_title);

		nextView = (TextView) findViewById(R.id.toolbar_right_text);
		nextView.setText(R.string.next);
		nextView.setOnClickListener(v -> onNextClicked(v));
		nextView.setVisibility(View.GONE);

		collageList = (RecyclerView) findViewById(R.id.collage_demo_list);
		// A grid with one span laid out horizontally gives a single scrolling row of layout
		// previews.
		LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		collageList.setLayoutManager(layoutManager);

		galleryView = (FotoGalleryView)findViewById(R.id.photo_gallery);
		galleryView.setMode(selectType);
		galleryView.setOnGalleryListChangedListener(new FotoGalleryView.GalleryListChangedListener() {
			@Override
			public void onSelectionChanged(int type, ArrayList<PhotoInfo> list) {

				if (list == null) return;

				int selectCount = list.size();

				// An empty selection installs an adapter with no bitmaps, hides "next" and the
				// layout list, and restores the title.
				if (selectCount <= 0) {
					FotoSelectImageActivity.this.titleView.setText(R.string.select_photos);
					FotoSelectImageActivity.this.nextView.setVisibility(View.GONE);
					CollageGalleryAdapter collageGalleryAdapter = new CollageGalleryAdapter(
							FotoSelectImageActivity.this.getApplicationContext(), null);
					FotoSelectImageActivity.this.collageList.setAdapter(collageGalleryAdapter);

					FotoSelectImageActivity.this.collageList.setVisibility(View.GONE);
					return;
				}

				Context context = FotoSelectImageActivity.this.getApplicationContext();
				switch(type) {
					// collage: show the layouts for the selected photos
					case 0: {
						FotoSelectImageActivity.this.nextView.setVisibility(View.VISIBLE);

						selectedPhotos = list;

						// One thumbnail per selected photo, in selection order, feeds the new
						// layout adapter.
						Bitmap[] bitmaps = new Bitmap[selectCount];
						for (int i = 0; i < selectCount; i++) {
							bitmaps[i] = list.get(i).getThumbnail(context);
						}

						CollageGalleryAdapter collageGalleryAdapter = new CollageGalleryAdapter(context, bitmaps);
						CollageGalleryAdapter old = (CollageGalleryAdapter) collageList.getAdapter();
						FotoSelectImageActivity.this.collageList.setAdapter(collageGalleryAdapter);
						// The list is made visible when it shows its first set of previews; the
						// replaced adapter's bitmaps are released only after the new adapter is
						// installed.
						if (old == null) {
							FotoSelectImageActivity.this.collageList.setVisibility(View.VISIBLE);
						} else {
							if (old.getBitmapCount() <= 0) {
								FotoSelectImageActivity.this.collageList.setVisibility(View.VISIBLE);
							}
							old.recycleBitmaps();
						}
						FotoSelectImageActivity.this.titleView.setText(R.string.choose_layout);
						break;
					}

					// single photo: open the collage right away
					case 1:
						openCollage(list, 0, false, false);
						break;

					// scrapbook: wait for the next button
					case 2:
						FotoSelectImageActivity.this.nextView.setVisibility(View.VISIBLE);
						selectedPhotos = list;
						break;

					// mirror: open the mirror editor with the first photo
					case 3:
						// Only the first selected photo is passed to the mirror editor.
						photosChanged = false;
						Intent intent = new Intent(FotoSelectImageActivity.this.getApplicationContext(), MirrorActivity.class);
						intent.putExtra("photo_id", list.get(0).getId());
						intent.putExtra("photo_path", list.get(0).getPath());
						intent.putExtra("photo_orientation", list.get(0).getOrientation());

						intent.putExtra("max_size", LogUtil.getMaxSize(context,1,1500.0F));
						LogUtil.beforeOpenEditor(context);
						FotoSelectImageActivity.this.startActivity(intent);
						break;
				}
			}

			@Override
			public void onImageAdded(PhotoInfo added) {
			}

			@Override
			public void onImageRemoved(PhotoInfo removed) {
			}

			@Override
			public void onLimitReached(int maxNum) {

				// Set before the one-toast check, so each limit hit keeps the following onResume
				// from reloading folders.
				FotoSelectImageActivity.this.photosChanged = true;

				if (exceedNotified) {
				    return;
                }

				exceedNotified = true;
				Intent intent = new Intent(FotoSelectImageActivity.this, FotoMaskActivity.class);
				intent.putExtra("mask_type", 1);
				String message = FotoSelectImageActivity.this.getResources().getString(R.string.photo_select_num_exceed);
				intent.putExtra("toast_message", message);
				FotoSelectImageActivity.this.startActivityForResult(intent, 10000);
			}
		});

		if (selectType != 1 && selectType != 3) {
			titleView.setText(R.string.select_photos);
		} else {
			titleView.setText(R.string.select_a_photo);
			galleryView.hideCounter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CollageGalleryAdapter adapter = (CollageGalleryAdapter)collageList.getAdapter();
		if (adapter != null) {
			adapter.recycleBitmaps();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Folders are reloaded unless a limit hit set photosChanged; a reload that reports deleted
		// files shows a short alert.
		if (!photosChanged && galleryView != null) {
			boolean deleted = galleryView.refreshFolders();

			if (deleted) {
				Toast.makeText(this, R.string.file_delete_alert, Toast.LENGTH_SHORT).show();
			}
		}
		// Cleared on every resume, so only the resume right after a limit hit skips the reload.
		photosChanged = false;
	}
}
