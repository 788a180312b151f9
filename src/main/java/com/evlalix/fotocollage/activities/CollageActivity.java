/*
 * Runs the collage editing screen. It reads the photo list from the launching intent, decodes the
 * images in a background task, then builds a CollageView sized to mainLayout and wires it to the
 * toolbars. onCreate sets up the horizontal lists for layouts, aspect ratios and backgrounds, the
 * border and blur seek bars and the bottom-button controller, then posts the image load. One
 * shared seek bar listener routes each slider into collageView by view id, but it ignores the
 * border sliders until BitmapLoadTask.onPostExecute assigns collageView. A single click handler
 * dispatches the bottom bar and context-menu buttons by id. Single-image mode swaps the
 * outer-border slider for a separate single-border slider, and scrapbook mode hides several
 * layout, space and context buttons.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.views.canvastext.CanvasTextData;

import java.util.ArrayList;

import app.collage.layout.Layout2;

import util.ActivityUtil;
import util.BitmapUtils;
import util.LogUtil;

@SuppressLint("NewApi")
public class CollageActivity
extends PhotoEditActivity {
    private static final String LOG_TAG = "CollageActivity";
    /**
     * Created only in BitmapLoadTask.onPostExecute after decoding. It is null until then, and it
     * stays null when loading yields no image, in which case the activity finishes.
     */
    private CollageView collageView;
    /**
     * Layout thumbnails for the current photo count, taken from Layout2.imageResIds[count - 1].
     * onDeleteBitmap swaps in the row for the smaller count.
     */
    private HorizontalButtonAdapter layoutAdapter;
    private RecyclerView layoutList;
    /**
     * Top-level row in the pattern list. Its position 0 clears the background pattern, and each
     * later position p opens backgroundAdapters[p - 1] in the color row.
     */
    private HorizontalButtonAdapter backgroundAdapter;
    private ViewFlipper functionFlipper;
    /**
     * Ties the bottom buttons to functionFlipper. showFunctionPanel and showSingleBorderControls
     * reach the buttons through it by index.
     */
    private BottomButtonController bottomBarController;
    private LinearLayout colorContainer;
    private LinearLayout borderPanel;
    /**
     * Computed from the view width in onPostExecute for multi-image collages. It stays 0 before
     * that and in single-image mode, and resetToDefaults applies it to the outer slider.
     */
    private int defaultOuterSize;
    /**
     * Snapshot of the three border sliders, taken when openBorderPanel runs. closeBorderPanel
     * writes these values back when the panel is cancelled.
     */
    private int savedInnerSize;
    private int savedOuterSize;
    private int savedRadius;
    private TextView innerValueText;
    private TextView outerValueText;
    private TextView radiusValueText;
    private TextView blurValueText;
    private SeekBar blurSeekBar;
    private int defaultBlur;
    private SeekBar radiusSeekBar;
    private SeekBar outerSeekBar;
    private SeekBar innerSeekBar;
    private View swapHintView;
    /**
     * Set while a zoom or move limit toast is up and cleared 2000 ms later, so repeated presses at
     * a limit show one toast at a time.
     */
    private boolean zoomToastShowing;
    private ViewGroup contextMenu;
    /**
     * Set by showSingleBorderControls and never cleared here. Once true, getOuterNumber reads
     * singleBorderSeekBar, and onPostExecute skips the outer default and resetToDefaults.
     */
    private boolean isSingleImageMode;
    private SeekBar singleBorderSeekBar;
    private TextView singleBorderValueText;
    /**
     * Layout index from the intent extra collage_index. It preselects and scrolls the layout list
     * and is applied to collageView once that is built.
     */
    private int initialCollageIndex;
    /**
     * Written in doInBackground from the is_scrapbook extra and read in onPostExecute, which
     * AsyncTask runs afterwards. During onCreate it still holds false.
     */
    private boolean isScrapbook = false;
    /**
     * Sub-lists for the color row, filled by populateBackgrounds. Entry 0 holds plain colors, and
     * each following entry holds one image set from BitmapUtils.imageValues, in that order.
     */
    private final ArrayList<HorizontalButtonAdapter> backgroundAdapters = new ArrayList<>();


    /**
     * Scrapbook mode keeps only the delete entry visible.
     */
    private void showContextDeleteOnly() {
        this.findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_space).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_full).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_delete).setVisibility(View.VISIBLE);
    }

    /**
     * Switches the screen to single-photo border editing: blur is offered, delete and swap are
     * hidden, and the space button stops acting as a plain button and opens flipper child 3. It
     * runs from onCreate when one photo is passed, and from onDeleteBitmap when deletion leaves
     * one. In the onCreate call, isScrapbook has not been read yet and is still false.
     */
    private void showSingleBorderControls() {
        this.isSingleImageMode = true;
        this.backgroundAdapter.clearSelection();
        this.findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        // Button 2 is the space button in the bottomBtns order set up in onCreate.
        FotoBottomButton btn = this.bottomBarController.getButton(2);
        btn.setIsButton(false);
        btn.setFlipperIndex(3);
        // getOuterNumber reads this seekbar in single-image mode. Scrapbook mode stops here,
        // leaving it and its reset button unwired.
        this.singleBorderSeekBar = (SeekBar)this.findViewById(R.id.seekbar_collage_single_border);
        if (this.isScrapbook) {
            return;
        }
        ((ImageButton)this.findViewById(R.id.reset_single_border)).setOnClickListener(view -> this.onResetSingleBorderClicked(view));
        this.singleBorderSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        // The label is looked up first: after a delete down to one photo, collageView exists and
        // the listener writes it. At start it doesn't, so the label is set by hand below. The
        // default of 45 also appears in onResetSingleBorderClicked and must be kept in step.
        this.singleBorderValueText = (TextView)this.findViewById(R.id.tv_seekbar_single_border_value);
        this.singleBorderSeekBar.setProgress(45);
        this.singleBorderValueText.setText(String.valueOf(45));
    }

    // Swallows touches so they don't reach the views below the border panel.
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }


    /**
     * Maps a status returned by applyCollageAction to a limit message: 1 max zoom, 2 min zoom, 3
     * left, 4 right, 5 top, 6 bottom. Any other status, including 0, leaves messageId at 0 and
     * shows nothing. Example: zoom-in returning 1 shows you_reach_max_zoom and blocks further
     * toasts for 2000 ms.
     */
    private void showZoomLimitToast(int status) {
        if (this.zoomToastShowing) {
            return;
        }
        int messageId = 0;
        if (status == 1) {
            messageId = R.string.you_reach_max_zoom;
        } else if (status == 2) {
            messageId = R.string.you_reach_min_zoom;
        } else if (status == 6) {
            messageId = R.string.you_reach_max_bottom;
        } else if (status == 5) {
            messageId = R.string.you_reach_max_top;
        } else if (status == 4) {
            messageId = R.string.you_reach_max_right;
        } else if (status == 3) {
            messageId = R.string.you_reach_min_left;
        }
        if (messageId == 0) {
            return;
        }
        this.zoomToastShowing = true;
        Toast toast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
        // The offsets are halved from the toast defaults.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
        // The no-argument Handler binds to the calling thread's looper. Calls arrive from click
        // handlers on the main thread, so clearZoomToastFlag runs there too.
        Handler handler = new Handler();
        handler.postDelayed(() -> this.clearZoomToastFlag(), 2000L);
    }


    
    /**
     * Clears the highlight in every color-row adapter except backgroundAdapters[keepIndex], so
     * only one sub-list shows a selected item. A keepIndex outside the list, such as -1, clears
     * all of them.
     */
    private void clearOtherSelections(int keepIndex) {
        for (int i = 0; i < this.backgroundAdapters.size(); i++) {
            if (i == keepIndex) continue;
            this.backgroundAdapters.get(i).clearSelection();
        }
    }

    
    /**
     * Used when the no-background entry is chosen, so no color or image item stays highlighted.
     */
    private void clearAllSelections() {
        for (HorizontalButtonAdapter adapter : this.backgroundAdapters) {
            adapter.clearSelection();
        }
    }

    /**
     * Builds one color-row adapter and appends it to backgroundAdapters, so its index there equals
     * its creation order. Image sets and plain colors differ in normal color and in the style
     * argument (0 for images, 1 for colors). Picks from either kind go to onBackgroundItemPicked,
     * with isImage fixed at creation.
     */
    private HorizontalButtonAdapter createBackgroundAdapter(int pressColor, int[] resIds, boolean isImage) {
        int normalColorId = isImage ? R.color.collage_background_image_normal_color : R.color.collage_background_color_normal_color;
        int normalColor = this.getResources().getColor(normalColorId);
        HorizontalButtonAdapter adapter = new HorizontalButtonAdapter(this, resIds, null, null, normalColor, pressColor, isImage ? 0 : 1, true, new int[]{1});
        adapter.setListener((style, position, value) -> onBackgroundItemPicked(isImage, style, position, value));
        this.backgroundAdapters.add(adapter);
        return adapter;
    }

    /**
     * Clearing first keeps a repeat call from appending duplicates. With k image sets,
     * backgroundAdapters ends up with k + 1 entries: colors at 0 and image set i at i + 1. These
     * match pattern list positions 1 to k + 1 through the position - 1 lookup in
     * onBackgroundSelected.
     */
    private void populateBackgrounds(int pressColor) {
        this.backgroundAdapters.clear();
        this.createBackgroundAdapter(pressColor, BitmapUtils.colorValues, false);
        for (int i = 0; i < BitmapUtils.imageValues.length; ++i) {
            this.createBackgroundAdapter(pressColor, BitmapUtils.imageValues[i], true);
        }
    }

    /**
     * Hides the color row with INVISIBLE, which keeps its layout space. It then refreshes
     * backgroundAdapter so its items redraw with the current selection. colorContainer is looked
     * up again if it has not been set yet.
     */
    @SuppressLint(value={"NotifyDataSetChanged"})
    private void hideColorContainer() {
        if (this.colorContainer == null) {
            this.colorContainer = (LinearLayout)this.findViewById(R.id.color_container);
        }
        this.colorContainer.setVisibility(View.INVISIBLE);
        LogUtil.log(0, LOG_TAG, "hideColorContainer bg selection is " + this.backgroundAdapter.getSelectedPosition() + " click is " + this.backgroundAdapter.getPressedPosition());
        this.backgroundAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a pick in the color row. The pattern entry that opened the row (backgroundAdapter's
     * pressed position) becomes the selected one, and pressed - 1 is the backgroundAdapters index
     * that keeps its highlight. For example, pressed 2 keeps index 1, the first image set, and
     * clears colors and every other set. Image sets pass their value to setPatternPaint, and
     * colors pass theirs to setPatternPaintColor.
     */
    private void onBackgroundItemPicked(boolean isImage, int style, int position, int value) {
        int pressed = this.backgroundAdapter.getPressedPosition();
        this.backgroundAdapter.setSelectedPosition(pressed);
        this.clearOtherSelections(pressed - 1);
        if (isImage) {
            this.collageView.setPatternPaint(value);
        } else {
            this.collageView.setPatternPaintColor(value);
        }
    }

    /**
     * Passes the tapped list position straight to collageView as the collage layout index.
     */
    private void onLayoutSelected(int style, int position, int value) {
        this.collageView.setCurrentCollageIndex(position);
    }

    /**
     * Labels are parsed as width:height, so each label needs a number on both sides of a colon.
     * Example: "9:16" gives w 9 and h 16, sets that ratio and resets the offset to 0,0; since w <
     * h, it then calls showAd. Labels such as "1:1" or "16:9" call resumeAd instead.
     */
    private void onRatioSelected(HorizontalButtonAdapter adapter, int style, int position, int value) {
        String[] parts = adapter.getLabel(position).split(":");
        float w = Float.parseFloat(parts[0]);
        float h = Float.parseFloat(parts[1]);
        this.collageView.setRatio(w, h);
        this.collageView.setOffset(0, 0);
        if (w < h) {
            this.showAd();
        } else {
            this.resumeAd();
        }
    }

    /**
     * Resets background mode to 0 first. Position 0 clears the pattern with -1 and every color-row
     * highlight without opening the row. Any other position p shows backgroundAdapters[p - 1] in
     * the color row, so p must not exceed backgroundAdapters.size().
     */
    private void onBackgroundSelected(RecyclerView colorList, int style, int position, int value) {
        this.collageView.setBackgroundMode(0);
        if (position == 0) {
            this.backgroundAdapter.setSelectedPosition(0);
            this.collageView.setPatternPaint(-1);
            this.clearAllSelections();
            return;
        }
        HorizontalButtonAdapter nextAdapter = this.backgroundAdapters.get(position - 1);
        if (nextAdapter != colorList.getAdapter()) {
            // The adapter is replaced only when it differs; tapping the same entry again just
            // refreshes the list already shown.
            colorList.setAdapter(nextAdapter);
        } else {
            nextAdapter.notifyDataSetChanged();
        }
        this.colorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting border values reuses the editor defaults in resetToDefaults.
     */
    private void onResetBorderClicked(View view) {
        this.resetToDefaults();
    }

    /**
     * SeekBar reports a change only when progress actually moves, so applyBlurRadius is called
     * directly. This pushes the default even when the slider already sits at that value.
     */
    private void onResetBlurClicked(View view) {
        this.blurSeekBar.setProgress(this.defaultBlur);
        this.applyBlurRadius(this.defaultBlur);
    }

    /**
     * Starts a new BitmapLoadTask with the intent extras first. doInBackground reads the photo
     * data from that first bundle.
     */
    private void loadCollageImages(Bundle params, Bundle state) {
        new BitmapLoadTask().execute(new Bundle[]{params, state});
    }

    /**
     * Moving the slider to 45 lets seekBarListener update the label and the collage size. If the
     * slider is already at 45, nothing fires.
     */
    private void onResetSingleBorderClicked(View view) {
        this.singleBorderSeekBar.setProgress(45);
    }

    /**
     * Posted by showZoomLimitToast to run 2000 ms after a toast is shown.
     */
    private void clearZoomToastFlag() {
        this.zoomToastShowing = false;
    }

    /**
     * Loads the photos off the main thread behind a non-cancelable progress dialog, then builds
     * and wires collageView on the main thread. bitmaps and imageCount are written in
     * doInBackground and read in onPostExecute. An imageCount of 0 makes the activity finish.
     */
    private class BitmapLoadTask extends AsyncTask<Bundle, Void, Void> {
        private Bitmap[] bitmaps;
        private int imageCount;
        private ProgressDialog progressDialog;

        private BitmapLoadTask() {
        }

        /**
         * Reads is_scrapbook, then either one selected_image_path or the parallel photo_id_list,
         * photo_path_list and photo_orientation_list arrays. The path and orientation arrays must
         * be at least as long as the id list. Each bitmap is decoded with a size limit from
         * getRequestSize, which is passed a count of at least 3.
         */
        @Override
        protected Void doInBackground(Bundle ... params) {
            int failCount;
            LogUtil.log(0, LOG_TAG, "enter doInBackground");
            Bundle args = params[0];
            this.imageCount = 0;
            isScrapbook = args.getBoolean("is_scrapbook", false);
            long[] photoIds = args.getLongArray("photo_id_list");
            // Without an id list, a single path is loaded. If that path is also missing, or its
            // image does not decode, imageCount is 0 and the activity shows a toast and finishes.
            if (photoIds == null) {
                LogUtil.log(0, LOG_TAG, "enter doInBackground selectedImage is null");
                String path = args.getString("selected_image_path");
                if (path == null) {
                    return null;
                }
                // A single path is decoded with orientation 0.
                this.imageCount = 1;
                this.bitmaps = new Bitmap[this.imageCount];
                int maxSize = BitmapUtils.getRequestSize(CollageActivity.this, 3, 1500.0f);
                this.bitmaps[0] = BitmapUtils.decodeFile(path, 0, maxSize, isScrapbook);
                if (this.bitmaps[0] == null) {
                    this.imageCount = 0;
                }
                return null;
            }
            this.imageCount = photoIds.length;
            this.bitmaps = new Bitmap[this.imageCount];
            LogUtil.log(0, LOG_TAG, "enter doInBackground selectedImage num " + this.imageCount);
            int maxSize = BitmapUtils.getRequestSize(CollageActivity.this, Math.max(this.imageCount, 3), 1500.0f);
            LogUtil.log(0, LOG_TAG, "enter doInBackground maxSizeForDimension " + maxSize);
            String[] photoPaths = args.getStringArray("photo_path_list");
            int[] orientations = args.getIntArray("photo_orientation_list");
            int kept = failCount = 0;
            // A failed decode leaves a null slot and increments failCount; each success stays at
            // its original index.
            for (int i = 0; i < this.imageCount; ++i) {
                LogUtil.log(0, LOG_TAG, "enter doInBackground get bitmap start");
                Bitmap bmp = BitmapUtils.decodeFile(photoPaths[i], orientations[i], maxSize, isScrapbook);
                LogUtil.log(0, LOG_TAG, "enter doInBackground get bitmap from id " + photoIds[i] + " " + bmp);
                if (bmp != null) {
                    this.bitmaps[i] = bmp;
                    continue;
                }
                ++failCount;
            }
            if (failCount == 0) {
                return null;
            }
            // Drop the images that failed to load.
            Bitmap[] tmpBitmaps = new Bitmap[this.imageCount - failCount];
            // Compaction keeps the original order. Example: four ids with the second one failing
            // give failCount 1 and a three-slot array holding images 0, 2 and 3, with imageCount
            // 3. If every decode fails, the array is empty and imageCount is 0.
            kept = 0;
            for (int i = 0; i < this.imageCount; ++i) {
                if (this.bitmaps[i] == null) continue;
                tmpBitmaps[kept++] = this.bitmaps[i];
            }
            this.imageCount -= failCount;
            this.bitmaps = tmpBitmaps;
            return null;
        }

        /**
         * Runs on the main thread after decoding and dismisses the dialog before either path. The
         * new CollageView takes mainLayout's current width and height as its size.
         */
        @Override
        protected void onPostExecute(Void nothing) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // An imageCount of 0 covers a missing path, a failed single decode and a list where
            // every decode failed.
            if (this.imageCount <= 0) {
                Toast toast = Toast.makeText(CollageActivity.this, R.string.could_not_load_image, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                CollageActivity.this.finish();
                return;
            }
            LogUtil.log(0, LOG_TAG, "CollageActivity bitmapTask onPostExecute create collageView");
            int width = CollageActivity.this.mainLayout.getWidth();
            int height = CollageActivity.this.mainLayout.getHeight();
            CollageActivity.this.collageView = new CollageView(CollageActivity.this, width, height, this.bitmaps, isScrapbook, isScrapbook, true);
            if (isScrapbook) {
                Bitmap closeBitmap = BitmapFactory.decodeResource(CollageActivity.this.getResources(), R.mipmap.ic_text_close_normal);
                Bitmap moveBitmap = BitmapFactory.decodeResource(CollageActivity.this.getResources(), R.mipmap.ic_move_normal);
                NinePatchDrawable ninePatchDrawable = (NinePatchDrawable)ContextCompat.getDrawable(CollageActivity.this, R.drawable.shadow_7);
                Log.e(LOG_TAG, "ndp width " + (ninePatchDrawable == null ? -1 : ninePatchDrawable.getMinimumHeight()));
                CollageActivity.this.collageView.setContextIcons(closeBitmap, moveBitmap, ninePatchDrawable);
            }
            // collageView reports back through this listener: applied text, requests for the
            // current outer border value, selection, deletion and swap completion.
            CollageActivity.this.collageView.setOnStatusChangedListener(new CollageView.OnStatusChangedListener(){

                @Override
                public void onTextApplied() {
                    CollageActivity.this.applySelectedText();
                }

                @Override
                public int getOuterNumber() {
                    LogUtil.log(0, LOG_TAG, "getOuterNumber");
                    return (CollageActivity.this.isSingleImageMode ? CollageActivity.this.singleBorderSeekBar : CollageActivity.this.outerSeekBar).getProgress();
                }

                @Override
                public void onSelectBitmap(int index) {
                    LogUtil.log(0, LOG_TAG, "onSelectBitmap index " + index);
                    CollageActivity.this.contextMenu.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
                    CollageActivity.this.showFunctionPanel(10);
                    collageView.getCurrentBitmaps();
                    EffectFragment frag = CollageActivity.this.effectFragment;
                    if (frag != null) {
                        frag.refreshParameters();
                    }
                }

                @Override
                public void onDeleteBitmap(int remainNum) {
                    LogUtil.log(0, LOG_TAG, "onDeleteBitmap remainNum " + remainNum);
                    CollageActivity.this.layoutAdapter.setSelectedPosition(0);
                    // imageResIds is indexed by image count minus one, so remainNum must be at least
                    // 1. The list resets to entry 0 because the old index may not exist for the
                    // new count.
                    CollageActivity.this.layoutAdapter.setValues(Layout2.imageResIds[remainNum - 1]);
                    RecyclerView.LayoutManager manager = CollageActivity.this.layoutList.getLayoutManager();
                    if (manager != null) {
                        manager.scrollToPosition(0);
                    }
                    if (remainNum == 1) {
                        CollageActivity.this.showSingleBorderControls();
                    }
                }

                @Override
                public void onSwapBitmap() {
                    LogUtil.log(0, LOG_TAG, "onSwapBitmap");
                    CollageActivity.this.swapHintView.setVisibility(View.INVISIBLE);
                }
            });
            // Applied before the border defaults, so setInnerSpacing in resetToDefaults targets
            // this layout's index.
            CollageActivity.this.collageView.setCurrentCollageIndex(CollageActivity.this.initialCollageIndex);
            if (!CollageActivity.this.isSingleImageMode) {
                // v is the integer result of getSizeFactor for this width divided by 200, and the
                // default outer size is 8 / v, truncated. Example: a factor of 1080 gives v = 5
                // and 8 / 5 = 1.6, so 1; a factor of 400 gives v = 2 and a size of 4. Setting the
                // slider fires seekBarListener, which now finds collageView and applies the size.
                int marginThickness = 8;
                int v = (int) LogUtil.getSizeFactor(CollageActivity.this.getApplicationContext(), width) / 200;
                CollageActivity.this.defaultOuterSize = (int)((float)marginThickness / (float)v);
                CollageActivity.this.outerSeekBar.setProgress(CollageActivity.this.defaultOuterSize);
            }
            // The bringToFront calls that follow raise the flipper, footer buttons, context menu
            // and swap hint in their parents' drawing order.
            CollageActivity.this.mainLayout.setEffectabeView(CollageActivity.this.collageView);
            CollageActivity.this.functionFlipper.bringToFront();
            if (isScrapbook) {
                CollageActivity.this.showContextDeleteOnly();
            }
            CollageActivity.this.findViewById(R.id.footer_button_container).bringToFront();
            // contextMenu and swapHintView are first looked up here, so the handlers that use them
            // depend on loading having finished. onRestoreInstanceState can also fill contextMenu.
            CollageActivity.this.contextMenu = (ViewGroup)CollageActivity.this.findViewById(R.id.collage_context_menu);
            CollageActivity.this.contextMenu.bringToFront();
            CollageActivity.this.swapHintView = CollageActivity.this.findViewById(R.id.select_image_swap);
            CollageActivity.this.swapHintView.bringToFront();
            CollageActivity.this.swapHintView.setVisibility(View.INVISIBLE);
            // Multi-image only. resetToDefaults uses the defaultOuterSize computed above, so this
            // call must stay after that step.
            if (!CollageActivity.this.isSingleImageMode) {
                CollageActivity.this.resetToDefaults();
            }
            // Set last, once the collage and its controls exist.
            canSave = true;
            ActivityUtil.addKeyboardListener(CollageActivity.this, keyboardListener);
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(CollageActivity.this);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage(CollageActivity.this.getString(R.string.loading_image));
            this.progressDialog.show();
        }
    }

    /**
     * Maps slider progress to a blur radius of progress / 4, clamped to 0..25 and then truncated.
     * Example: 30 gives 7.5 and then 7, and any progress of 100 or more gives 25.
     */
    private void applyBlurRadius(int value) {
        float radius = (float)value / 4.0f;
        if (radius > 25.0f) {
            radius = 25.0f;
        }
        if (radius < 0.0f) {
            radius = 0.0f;
        }
        Log.e(LOG_TAG, "blur radius " + radius);
        this.collageView.setBlurRadius((int)radius, false);
    }

    /**
     * One listener shared by all five sliders, told apart by view id. Blur is handled before the
     * collageView check. The other sliders update their labels and the collage only once
     * collageView exists, which is why onCreate fills those labels by hand.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_collage_blur) {
                CollageActivity.this.blurValueText.setText(String.valueOf(value));
                CollageActivity.this.applyBlurRadius(value);
            }
            if (CollageActivity.this.collageView == null) {
                return;
            }
            if (id == R.id.seekbar_radius) {
                CollageActivity.this.radiusValueText.setText(String.valueOf(value));
                CollageActivity.this.collageView.setCornerRadius(value);
            } else if (id == R.id.seekbar_inner) {
                CollageActivity.this.innerValueText.setText(String.valueOf(value));
                // Inner spacing applies to the layout currently shown. Outer and single-border
                // values both go to setCollageSize.
                CollageActivity.this.collageView.setInnerSpacing(CollageActivity.this.collageView.getCurrentCollageIndex(), value);
            } else if (id == R.id.seekbar_outer) {
                CollageActivity.this.outerValueText.setText(String.valueOf(value));
                CollageActivity.this.collageView.setCollageSize(value);
            } else if (id == R.id.seekbar_collage_single_border) {
                LogUtil.log(0, LOG_TAG, "seekbar_size change to " + value);
                CollageActivity.this.singleBorderValueText.setText(String.valueOf(value));
                CollageActivity.this.collageView.setCollageSize(value);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Applies the final blur value once the finger lifts, in addition to the updates made
        // while dragging.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_collage_blur) {
                CollageActivity.this.applyBlurRadius(seekBar.getProgress());
            }
        }
    };

    /**
     * Selects a bottom-bar entry by index through bottomBarController. Unless the flipper
     * currently shows the child mapped to button 3, the color row is hidden first. It returns
     * early if functionFlipper has not been set by onCreate yet.
     */
    private void showFunctionPanel(int index) {
        if (this.functionFlipper == null) {
            return;
        }
        if (this.functionFlipper.getDisplayedChild() != this.bottomBarController.getFlipperIndex(3)) {
            this.hideColorContainer();
        }
        this.bottomBarController.selectButton(index);
    }

    /**
     * On cancel, both the sliders and collageView get back the values openBorderPanel saved. The
     * direct collageView calls cover a slider whose progress did not change, since that fires no
     * listener. In every case the collage takes touches again, the panel hides, mode returns to 0
     * and the bottom bar goes back to index 10.
     */
    @Override
    protected void closeBorderPanel(boolean cancelled) {
        super.closeBorderPanel(cancelled);
        if (cancelled) {
            this.innerSeekBar.setProgress(this.savedInnerSize);
            this.collageView.setInnerSpacing(this.collageView.getCurrentCollageIndex(), this.savedInnerSize);
            this.outerSeekBar.setProgress(this.savedOuterSize);
            this.collageView.setCollageSize(this.savedOuterSize);
            this.radiusSeekBar.setProgress(this.savedRadius);
            this.collageView.setCornerRadius(this.savedRadius);
        }
        this.collageView.setInteractive(true);
        this.borderPanel.setVisibility(View.GONE);
        this.setMode(0);
        this.showFunctionPanel(10);
    }

    /**
     * Returns collageView's matrix field itself rather than a copy, so the caller sees later
     * changes to it.
     */
    @Override
    protected Matrix getTextMatrix() {
        return this.collageView.matrix;
    }

    /**
     * Gives the parent editor the collage as its EffectView; this is null until loading finishes.
     */
    @Override
    protected EffectView getCollageView() {
        return this.collageView;
    }

    /**
     * After a parent tool closes, the bottom bar returns to index 10.
     */
    @Override
    protected void onToolClosed() {
        super.onToolClosed();
        this.showFunctionPanel(10);
    }

    /**
     * Selects the space button, sets mode 1, shows and raises the panel and makes the collage
     * non-interactive. Only then are the current slider values saved, so a cancel in
     * closeBorderPanel restores the state the panel opened with.
     */
    @Override
    protected void openBorderPanel() {
        super.openBorderPanel();
        this.showFunctionPanel(2);
        this.setMode(1);
        this.borderPanel.setVisibility(View.VISIBLE);
        this.borderPanel.bringToFront();
        this.collageView.setInteractive(false);
        this.savedInnerSize = this.innerSeekBar.getProgress();
        this.savedOuterSize = this.outerSeekBar.getProgress();
        this.savedRadius = this.radiusSeekBar.getProgress();
    }

    /**
     * Mirrors doInBackground. With no photo_id_list, single-path mode is assumed and counts as one
     * photo; otherwise the list length is used, which is 0 for an empty array.
     */
    int countPhotos(Bundle args) {
        long[] ids = args.getLongArray("photo_id_list");
        return ids == null ? 1 : ids.length;
    }

    /**
     * Inner spacing and corner radius come from integer resources, and the outer size comes from
     * defaultOuterSize. Each value is written both to its slider and to collageView directly,
     * because setProgress fires nothing when the value is unchanged. collageView must exist when
     * this runs.
     */
    @Override
    protected void resetToDefaults() {
        int inner = this.getResources().getInteger(R.integer.default_inner_value);
        int outer = this.defaultOuterSize;
        int radius = this.getResources().getInteger(R.integer.default_radius_value);
        super.resetToDefaults();
        this.innerSeekBar.setProgress(inner);
        this.collageView.setInnerSpacing(this.collageView.getCurrentCollageIndex(), inner);
        this.outerSeekBar.setProgress(outer);
        this.collageView.setCollageSize(outer);
        this.radiusSeekBar.setProgress(radius);
        this.collageView.setCornerRadius(radius);
    }

    /**
     * Dispatches clicks by view id. Bottom-bar buttons select their panel index, and context-menu
     * buttons pass an action code to collageView.applyCollageAction. Zoom and move actions return
     * a status that showZoomLimitToast turns into a limit message. Any id not listed here goes to
     * handleOtherClick.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_collage_layout) {
            this.showFunctionPanel(0);
        } else if (id == R.id.button_collage_background) {
            this.showFunctionPanel(3);
        } else if (id == R.id.button_collage_space) {
            // In multi-image mode this enters border editing through openBorderPanel, which saves
            // the values a cancel will restore.
            if (this.isSingleImageMode) {
                this.showFunctionPanel(2);
            } else {
                this.openBorderPanel();
            }
        } else if (id == R.id.button_collage_ratio) {
            this.showFunctionPanel(1);
        } else if (id == R.id.button_collage_blur) {
            // The collage prepares its blur when the blur panel opens.
            this.showFunctionPanel(4);
            this.collageView.prepareBlur();
        } else if (id == R.id.button_collage_adj) {
            this.showFunctionPanel(10);
            // When the first layout entry has type 1, shape 0 is made current before the filter
            // opens. Otherwise the filter opens without changing the shape index.
            if (this.collageView.getShapeLayouts().get(0).getLayoutType() == 1) {
                this.collageView.setCurrentShapeIndex(0);
                this.openFilterPanel();
            } else {
                this.openFilterPanel();
                Log.e(LOG_TAG, "collageView.shapeIndex>=0 openFilterFragment");
            }
        } else if (id == R.id.button_mirror_text) {
            this.showFunctionPanel(6);
            this.editCanvasTextView(null);
        } else if (id == R.id.hide_select_image_warning) {
            this.collageView.setSwapMode(false);
            this.swapHintView.setVisibility(View.GONE);
        } else if (id == R.id.hide_color_container) {
            this.hideColorContainer();
        } else if (id == R.id.button_collage_context_cancel) {
            this.collageView.cancelSelection();
        } else if (id == R.id.button_collage_context_swap) {
            // For layouts of type 2, cells 0 and 1 swap at once. Other layouts enter swap mode and
            // show the hint until onSwapBitmap or the hide button clears it.
            if (this.collageView.getShapeLayouts().get(this.collageView.getCurrentCollageIndex()).getLayoutType() == 2) {
                this.collageView.swapCells(0, 1);
            } else {
                this.swapHintView.setVisibility(View.VISIBLE);
                this.collageView.setSwapMode(true);
            }
        } else if (id == R.id.button_collage_context_delete) {
            this.collageView.deleteShape(this.collageView.getCurrentShapeIndex(), 0, 0);
        } else if (id == R.id.button_collage_context_filter) {
            this.openFilterPanel();
        } else if (id == R.id.button_collage_context_full) {
            this.collageView.applyCollageAction(0);
        } else if (id == R.id.button_collage_context_fit) {
            this.collageView.applyCollageAction(1);
        } else if (id == R.id.button_collage_context_rotate_right) {
            this.collageView.applyCollageAction(2);
        } else if (id == R.id.button_collage_context_flip_horizontal) {
            this.collageView.applyCollageAction(4);
        } else if (id == R.id.button_collage_context_flip_vertical) {
            this.collageView.applyCollageAction(5);
        } else if (id == R.id.button_collage_context_rotate_negative) {
            this.collageView.applyCollageAction(6);
        } else if (id == R.id.button_collage_context_rotate_positive) {
            this.collageView.applyCollageAction(7);
        } else if (id == R.id.button_collage_context_zoom_in) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(8));
        } else if (id == R.id.button_collage_context_zoom_out) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(9));
        } else if (id == R.id.button_collage_context_move_left) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(10));
        } else if (id == R.id.button_collage_context_move_right) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(11));
        } else if (id == R.id.button_collage_context_move_up) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(12));
        } else if (id == R.id.button_collage_context_move_down) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(13));
        } else {
            this.handleOtherClick(id);
        }
    }

    /**
     * Each press closes one layer, checked in this order: anything the parent handles, the color
     * row, swap mode, the current selection, then an open bottom panel. The exit dialog is shown
     * only when none of these applies.
     */
    @Override
    public void onBackPressed() {
        LogUtil.log(0, LOG_TAG, "onBackPressed");
        if (this.handleBack()) {
            return;
        }
        if (this.colorContainer.getVisibility() == View.VISIBLE) {
            this.hideColorContainer();
        } else if (this.swapHintView.getVisibility() == View.VISIBLE) {
            this.collageView.setSwapMode(false);
            this.swapHintView.setVisibility(View.GONE);
        } else if (this.collageView != null && this.collageView.getCurrentShapeIndex() >= 0) {
            this.collageView.cancelSelection();
        } else if (this.bottomBarController.getSelectedIndex() >= 0) {
            this.showFunctionPanel(10);
        } else {
            this.showExitDialog();
        }
    }

    /**
     * Builds every list and slider before any image exists, then defers loading. For single-photo
     * input, showSingleBorderControls runs before the posted load, so isSingleImageMode is already
     * true when onPostExecute checks it.
     */
    @SuppressLint(value={"ClickableViewAccessibility", "NotifyDataSetChanged"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_collage);
        this.initViews();
        Bundle args = this.getIntent().getExtras();
        int photoNum = this.countPhotos(args);
        this.initialCollageIndex = args.getInt("collage_index");
        this.functionFlipper = (ViewFlipper)this.findViewById(R.id.function_view_flipper);
        this.functionFlipper.setDisplayedChild(10);
        this.layoutList = (RecyclerView)this.findViewById(R.id.collage_layout_button_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.layoutList.setLayoutManager(layoutManager);
        int normalColor = this.getResources().getColor(R.color.collage_normal_color);
        int pressColor = this.getResources().getColor(R.color.collage_press_color);
        // imageResIds[photoNum - 1] needs photoNum of at least 1. An empty id list would give index
        // -1.
        this.layoutAdapter = new HorizontalButtonAdapter(this, Layout2.imageResIds[photoNum - 1], null, null, normalColor, pressColor, 0, true, new int[]{0});
        this.layoutAdapter.setListener((style, position, value) -> this.onLayoutSelected(style, position, value));
        // The intent's layout index is both highlighted and scrolled into view, so it must lie
        // within the row for this photo count.
        this.layoutAdapter.setSelectedPosition(this.initialCollageIndex);
        this.layoutList.setAdapter(this.layoutAdapter);
        this.layoutList.setItemAnimator(new DefaultItemAnimator());
        layoutManager.scrollToPosition(this.initialCollageIndex);
        RecyclerView ratioList = (RecyclerView)this.findViewById(R.id.collage_ratio_button_list);
        LinearLayoutManager ratioManager = new LinearLayoutManager(this);
        ratioManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioList.setLayoutManager(ratioManager);
        // ratioCount must equal the length of ratios, because onRatioSelected parses the label at
        // each tapped position. All entries share the same frame image and differ only by label.
        int ratioCount = 11;
        int[] ratioIds = new int[ratioCount];
        for (int i = 0; i < ratioCount; ++i) {
            ratioIds[i] = R.mipmap.button_frame;
        }
        String[] ratios = new String[]{"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7", "16:9", "9:16"};
        HorizontalButtonAdapter ratioAdapter = new HorizontalButtonAdapter(this, ratioIds, null, ratios, normalColor, pressColor, 0, true, new int[]{0});
        ratioAdapter.setListener((style, position, value) -> this.onRatioSelected(ratioAdapter, style, position, value));
        ratioAdapter.setSelectedPosition(0);
        ratioList.setAdapter(ratioAdapter);
        ratioList.setItemAnimator(new DefaultItemAnimator());
        this.populateBackgrounds(pressColor);
        RecyclerView patternList = (RecyclerView)this.findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternManager = new LinearLayoutManager(this);
        patternManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        patternList.setLayoutManager(patternManager);
        RecyclerView colorList = (RecyclerView)this.findViewById(R.id.recyclerView_color);
        this.backgroundAdapter = new HorizontalButtonAdapter(this, BitmapUtils.patternValues, new ImageView.ScaleType[]{ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_INSIDE}, null, this.getResources().getColor(R.color.collage_background_image_normal_color), pressColor, 0, false, new int[]{256, 256, 1});
        this.backgroundAdapter.setListener((style, position, value) -> this.onBackgroundSelected(colorList, style, position, value));
        this.backgroundAdapter.setSelectedPosition(0);
        patternList.setAdapter(this.backgroundAdapter);
        patternList.setItemAnimator(new DefaultItemAnimator());
        this.colorContainer = (LinearLayout)this.findViewById(R.id.color_container);
        LinearLayoutManager colorManager = new LinearLayoutManager(this);
        colorManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(colorManager);
        colorList.setItemAnimator(new DefaultItemAnimator());
        this.borderPanel = (LinearLayout)this.findViewById(R.id.collage_border_panel);
        this.borderPanel.setOnTouchListener((v, event) -> CollageActivity.consumeTouch(v, event));
        this.radiusSeekBar = (SeekBar)this.findViewById(R.id.seekbar_radius);
        if (this.radiusSeekBar != null) {
            this.radiusSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }
        this.radiusValueText = (TextView)this.findViewById(R.id.tv_seekbar_radius_value);
        // Labels are filled by hand here because registering a listener does not report the
        // current progress.
        this.radiusValueText.setText(String.valueOf(this.radiusSeekBar.getProgress()));
        this.innerSeekBar = (SeekBar)this.findViewById(R.id.seekbar_inner);
        if (this.innerSeekBar != null) {
            this.innerSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }
        this.innerValueText = (TextView)this.findViewById(R.id.tv_seekbar_inner_value);
        this.innerValueText.setText(String.valueOf(this.innerSeekBar.getProgress()));
        this.outerSeekBar = (SeekBar)this.findViewById(R.id.seekbar_outer);
        if (this.outerSeekBar != null) {
            this.outerSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }
        this.outerValueText = (TextView)this.findViewById(R.id.tv_seekbar_outer_value);
        this.outerValueText.setText(String.valueOf(this.outerSeekBar.getProgress()));
        this.blurSeekBar = (SeekBar)this.findViewById(R.id.seekbar_collage_blur);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.blurValueText = (TextView)this.findViewById(R.id.tv_seekbar_blur_value);
        this.blurValueText.setText(String.valueOf(this.blurSeekBar.getProgress()));
        ((ImageButton)this.findViewById(R.id.reset_collage_border)).setOnClickListener(view -> this.onResetBorderClicked(view));
        // Reset target for the blur slider; the slider's own starting value comes from the layout,
        // not from this resource.
        this.defaultBlur = this.getResources().getInteger(R.integer.default_bgblur_value);
        ((ImageButton)this.findViewById(R.id.reset_collage_blur)).setOnClickListener(view -> this.onResetBlurClicked(view));
        // The array order sets the button indices used by showFunctionPanel, getButton and
        // getFlipperIndex: 0 layout, 1 ratio, 2 space, 3 background, 4 blur, 5 adjust, 6 text.
        FotoBottomButton[] bottomBtns = new FotoBottomButton[]{(FotoBottomButton)this.findViewById(R.id.button_collage_layout), (FotoBottomButton)this.findViewById(R.id.button_collage_ratio), (FotoBottomButton)this.findViewById(R.id.button_collage_space), (FotoBottomButton)this.findViewById(R.id.button_collage_background), (FotoBottomButton)this.findViewById(R.id.button_collage_blur), (FotoBottomButton)this.findViewById(R.id.button_collage_adj), (FotoBottomButton)this.findViewById(R.id.button_mirror_text)};
        String bgLabel = this.getResources().getString(R.string.background);
        // Text width of the background label plus a fixed margin.
        int totalWidth = (int)(CanvasTextData.measureGlyphWidth(this.getResources().getDimension(R.dimen.collage_buttom_button_textsize), null, bgLabel, bgLabel.length()) + this.getResources().getDimension(R.dimen.collage_buttom_button_text_margin) * 15.0f);
        LogUtil.log(0, LOG_TAG, "Set Background minwidth " + totalWidth);
        // Only the background button, index 3, gets this minimum width.
        bottomBtns[3].setMinimumWidth(totalWidth);
        this.bottomBarController = new BottomButtonController(this, bottomBtns, this.functionFlipper);
        if (photoNum == 1) {
            this.showSingleBorderControls();
        }
        // Loading is posted through mainLayout, so it starts after onCreate returns. onPostExecute
        // later sizes the collage from mainLayout's width and height.
        this.mainLayout.post(() -> this.loadCollageImages(args, savedInstanceState));
        LogUtil.log(0, LOG_TAG, "CollageActivity onCreate finish");
    }

    /**
     * Releases the collage only if loading built one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.collageView != null) {
            this.collageView.release(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * contextMenu is normally looked up in onPostExecute. A restore can come first, so here it is
     * looked up if still missing and then raised above its siblings.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.contextMenu == null) {
            this.contextMenu = (ViewGroup)this.findViewById(R.id.collage_context_menu);
        }
        if (this.contextMenu != null) {
            this.contextMenu.bringToFront();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the parent's effect tool with code 10; the adjust button and the context filter button
     * both go through here.
     */
    public void openFilterPanel() {
        this.startEffect(10);
    }
}
