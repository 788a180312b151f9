/*
 * Runs the collage editor screen: onCreate sets up the layout, ratio, pattern, border and blur
 * controls and the bottom buttons, then posts a LoadPhotosTask once mainLayout has been laid out.
 * The task decodes the chosen photos on a worker thread, and its onPostExecute builds the
 * CollageView, attaches its status listener and applies the default border values. collageView
 * stays null until then, so the slider listener checks for null before it touches the view. Clicks
 * go through myClickHandler, which opens a function page or sends an action code to the
 * CollageView. Stickers picked in another activity come back through onActivityResult and are
 * layered over mainLayout. The stickerViews list is the same object the CollageView reads.
 */
package com.evlalix.fotocollage.collagelib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.activities.BottomButtonController;
import com.evlalix.fotocollage.activities.CollageView;
import com.evlalix.fotocollage.activities.EffectView;
import com.evlalix.fotocollage.activities.FotoBottomButton;
import com.evlalix.fotocollage.activities.HorizontalButtonAdapter;
import com.evlalix.fotocollage.activities.PhotoEditActivity;
import com.evlalix.fotocollage.sticker.StickerView;
import com.evlalix.fotocollage.views.canvastext.CanvasTextData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.collage.layout.Layout2;
import stickers.StickerItem;
import util.ActivityUtil;
import util.BitmapUtils;
import util.LogUtil;

/*
* Collage editor: composes a collage from several photos
*/
@SuppressLint("NewApi")
public class CollageActivity extends PhotoEditActivity {

    private static final String TAG = "CollageActivity";
    
    /**
     * Layout thumbnails for the current photo count. onDeleteBitmap replaces its values with the
     * row for the remaining photos.
     */
    RecyclerView layoutButtonList;
    HorizontalButtonAdapter layoutAdapter;
    LinearLayout colorContainer;
    /**
     * Index 0 holds the solid color list, and index i + 1 holds the image list for
     * BitmapUtils.imageValues[i]. Pattern position p opens backgroundAdapters[p - 1], because
     * pattern position 0 means no pattern.
     */
    private final ArrayList<HorizontalButtonAdapter> backgroundAdapters = new ArrayList<>();

    /**
     * Function pages for the bottom buttons. BottomButtonController switches them, and
     * showFunctionPage checks which one is showing.
     */
    ViewFlipper functionFlipper;
    private HorizontalButtonAdapter patternAdapter;

    /**
     * Built near the end of onCreate. It must exist before enterSingleBorderMode or
     * showFunctionPage runs, because both call into it.
     */
    private BottomButtonController bottomButtons;

    /**
     * Looked up in onPostExecute. onSelectBitmap shows it while a cell is selected and hides it
     * otherwise.
     */
    ViewGroup contextMenu;

    /**
     * Hint shown while the collage waits for the user to pick a second cell to swap with.
     */
    View swapHintView;

    private LinearLayout borderPanel;
    /**
     * Only the scrap book branch of onPostExecute decodes this bitmap, closeBitmap and
     * shadowDrawable, and hands them to setContextIcons.
     */
    Bitmap moveBitmap;
    Bitmap closeBitmap;
    NinePatchDrawable shadowDrawable;
    /**
     * Null until LoadPhotosTask.onPostExecute creates it. Any path that can run earlier has to
     * allow for that.
     */
    CollageView collageView;
    /**
     * Layout index from the intent extra "collage_index". It preselects and scrolls the layout
     * list in onCreate and is applied to the view once the view is built.
     */
    private int collageIndex;

    /**
     * Zero until onPostExecute derives it from the screen width. resetToDefaults uses it as the
     * outer spacing.
     */
    private int defaultOuterValue;

    /**
     * Only enterSingleBorderMode sets it, always to true, and no code here clears it. It decides
     * whether getOuterNumber and the space button use the single-border slider or the border
     * panel.
     */
    private boolean isSingleBorderMode;
    private SeekBar singleBorderSeekBar;
    private TextView singleBorderValueText;

    private ImageButton resetBorderButton;
    private SeekBar radiusSeekBar;
    private TextView radiusValueText;

    /**
     * Snapshot taken by openBorderPanel and written back by closeBorderPanel(true), so a cancelled
     * panel restores the earlier spacing and radius.
     */
    private int savedInnerValue;
    private int savedOuterValue;
    private int savedRadiusValue;

    private SeekBar innerSeekBar;
    protected SeekBar outerSeekBar;
    private TextView innerValueText;
    private TextView outerValueText;

    /**
     * Integer resource read in onCreate. The blur reset button goes back to it.
     */
    private int defaultBlur;
    private SeekBar blurSeekBar;
    private TextView blurValueText;

    /**
     * stickerViews and stickerBitmaps are kept in step by addSticker and the delete callback. The
     * stickerViews object is also assigned to collageView.stickers.
     */
    private ArrayList<View> stickerViews;
    private StickerView activeSticker;
    private ArrayList<Bitmap> stickerBitmaps;

    /**
     * Written by doInBackground from the extra "is_scrapbook". Reads made while onCreate is still
     * running, including the one in enterSingleBorderMode, see the initial false.
     */
    boolean isScrapBook = false;

    /**
     * Decodes an asset under "sticker/". It returns null when the asset cannot be opened, because
     * the IOException is swallowed, and also when decodeStream returns null. The
     * try-with-resources closes the stream in every case.
     */
    public Bitmap loadStickerBitmap(String name) {
        Bitmap bitmap = null;
        AssetManager am = this.getAssets();
        try (InputStream is = am.open("sticker/" + name)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * A missing photo list counts as one photo, which is the single scrap book image case. The
     * result indexes Layout2.imageResIds[count - 1], so extras must be non-null.
     */
    int countSelectedPhotos(Bundle extras) {
        long[] temp = extras.getLongArray("photo_id_list");
        if (temp == null) {
            return 1;
        } else {
            return temp.length;
        }
    }

    /**
     * Adds a sticker view over the whole main layout, appends it to both sticker lists and makes
     * it the active sticker. Its listener handles delete, edit focus and raising the sticker to
     * the top.
     */
    private void addSticker(final Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the view and its bitmap from both lists and from the layout, so the
                // lists stay parallel.
                stickerViews.remove(stickerView);
                stickerBitmaps.remove(bitmap);
                mainLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView_) {
                // Moves the edit state from the current active sticker to the one that was tapped.
                // Only one sticker shows its edit frame at a time.
                activeSticker.setInEdit(false);
                activeSticker = stickerView_;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews and raises it above the others, and
                // returns early if it is already last. Its tag becomes its new last position.
                int position = stickerViews.indexOf(stickerView);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView stickerView2 = (StickerView) stickerViews.remove(position);
                // With three stickers and position 0, removing the sticker leaves size 2. The tag
                // becomes 2, which is the index the sticker takes on the next line.
                stickerView2.setTag(stickerViews.size());
                stickerViews.add(stickerViews.size(), stickerView2);
                // Keeps the drawing order in line with the list order, where the last entry is
                // drawn on top.
                stickerView2.bringToFront();
            }
        });

        // MATCH_PARENT gives the sticker view the whole layout area, so it can be dragged anywhere
        // over the collage.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.addView(stickerView, params);
        stickerViews.add(stickerView);
        stickerBitmaps.add(bitmap);
        setActiveSticker(stickerView);
    }

    /**
     * Used when the pattern list picks "none", so no color or image stays highlighted.
     */
    private void deselectAllBackgrounds() {
        for (HorizontalButtonAdapter adapter : backgroundAdapters) {
            adapter.clearSelection();
        }
    }

    /**
     * Clears every list but one. A keepIndex of -1 or beyond the list clears them all.
     */
    private void deselectBackgroundsExcept(int keepIndex) {
        int count = backgroundAdapters.size();
        for (int i = 0; i < count; i++) {
            if (i != keepIndex) {
                backgroundAdapters.get(i).clearSelection();
            }
        }
    }

    /**
     * Builds 1 + imageValues.length adapters: the color list first, then one image list per
     * BitmapUtils.imageValues entry. Color picks call setPatternPaintColor and image picks call
     * setPatternPaint. Both keep the pattern button that opened the list selected and clear the
     * other lists.
     */
    private void initBackgroundAdapters(int normalCol, int pressCol) {
        int len = BitmapUtils.imageValues.length;
        backgroundAdapters.clear();

        HorizontalButtonAdapter adapter = new HorizontalButtonAdapter(this, BitmapUtils.colorValues, null, null,
                getResources().getColor(R.color.collage_background_color_normal_color), pressCol, 1, true, new int[] {1});
        adapter.setListener(new HorizontalButtonAdapter.SelectionListener() {
            @Override
            public void onSelected(int list_id, int selection, int resId) {
                // getPressedPosition is the pattern position that opened this list, which is the one
                // to keep selected.
                int adapter_index = patternAdapter.getPressedPosition();
                patternAdapter.setSelectedPosition(adapter_index);

                // The pattern position minus one is this list's index. For example, pattern
                // position 1 keeps backgroundAdapters[0], the color list.
                deselectBackgroundsExcept(adapter_index - 1);

                collageView.setPatternPaintColor(resId);
            }
        });
        backgroundAdapters.add(adapter);

        // Each image list gets its own listener, and that listener sends the picked resource to
        // setPatternPaint instead of a color.
        for (int i = 0; i < len; i++) {
            adapter = new HorizontalButtonAdapter(this, BitmapUtils.imageValues[i], null, null,
                    getResources().getColor(R.color.collage_background_image_normal_color), pressCol, 0, true, new int[] {1});
            adapter.setListener(new HorizontalButtonAdapter.SelectionListener() {
                @Override
                public void onSelected(int list_id, int selection, int resId) {
                    int adapter_index = patternAdapter.getPressedPosition();
                    patternAdapter.setSelectedPosition(adapter_index);

                    deselectBackgroundsExcept(adapter_index - 1);

                    collageView.setPatternPaint(resId);
                }
            });
            backgroundAdapters.add(adapter);
        }
    }

    @Override
    protected void openBorderPanel() {
        super.openBorderPanel();
        showFunctionPage(2);
        setMode(1);
        this.borderPanel.setVisibility(View.VISIBLE);
        this.borderPanel.bringToFront();
        this.collageView.setInteractive(false);
        this.savedInnerValue = this.innerSeekBar.getProgress();
        this.savedOuterValue = this.outerSeekBar.getProgress();
        this.savedRadiusValue = this.radiusSeekBar.getProgress();
    }

    /**
     * Used by the adjust button and by the context menu's filter button.
     */
    public void openFilterFragment() {
        this.startEffect(10);
    }

    /**
     * Returns without doing anything until onCreate has assigned the flipper.
     */
    void showFunctionPage(int pageIdx) {

        if (functionFlipper == null) {
            return;
        }

        // The color list belongs to the background page, so it is closed whenever any other page
        // is showing.
        if (functionFlipper.getDisplayedChild() != bottomButtons.getFlipperIndex(3)) {
            hideColorContainer();
        }

        bottomButtons.selectButton(pageIdx);
    }

    /**
     * Runs from onCreate when one photo was chosen, and from onDeleteBitmap when one photo is
     * left. It clears the pattern selection, shows blur, hides the delete and swap actions, and
     * points button 2 at flipper child 3. After that, myClickHandler sends the space button to
     * showFunctionPage(2) and no longer opens the border panel.
     */
    void enterSingleBorderMode() {
        isSingleBorderMode = true;
        patternAdapter.clearSelection();
        this.findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);

        FotoBottomButton spaceButton = bottomButtons.getButton(2);
        spaceButton.setIsButton(false);
        spaceButton.setFlipperIndex(3);

        // getOuterNumber reads this slider in single-border mode, so it is looked up in scrap book
        // mode too, where it stays unwired.
        singleBorderSeekBar = findViewById(R.id.seekbar_collage_single_border);
        if (!this.isScrapBook) {
            singleBorderValueText = findViewById(R.id.tv_seekbar_single_border_value);
            ImageButton resetSingleBorderButton = findViewById(R.id.reset_single_border);
            resetSingleBorderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reset sets progress 45, the same start value used below. The listener
                    // then applies it to the view.
                    singleBorderSeekBar.setProgress(45);
                }
            });
            singleBorderSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
            // setProgress fires seekBarListener, which skips both the label and the view while
            // collageView is still null. That is why the label is set directly on the next line.
            singleBorderSeekBar.setProgress(45);
            singleBorderValueText.setText(String.valueOf(45));
        }
    }

    // Scrap book mode: hide layout/space/swap/full/fit actions, keep delete
    private void setupScrapBookButtons() {
        this.findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_space).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_full).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        this.findViewById(R.id.button_collage_context_delete).setVisibility(View.VISIBLE);
    }

    @Override
    protected EffectView getCollageView() {
        // Null until the photos have loaded.
        return this.collageView;
    }

    @Override
    protected Matrix getTextMatrix() {
        // Reads the matrix field, so the collage view must already exist.
        return this.collageView.matrix;
    }

    @Override
    protected void closeBorderPanel(boolean restore) {
        super.closeBorderPanel(restore);
        if (restore) {
            innerSeekBar.setProgress(savedInnerValue);
            this.collageView.setInnerSpacing(this.collageView.getCurrentCollageIndex(), savedInnerValue);

            outerSeekBar.setProgress(savedOuterValue);
            this.collageView.setCollageSize(savedOuterValue);

            radiusSeekBar.setProgress(savedRadiusValue);
            this.collageView.setCornerRadius(savedRadiusValue);
        }
        this.collageView.setInteractive(true);
        this.borderPanel.setVisibility(View.GONE);
        setMode(0);
        this.showFunctionPage(10);
    }

    @Override
    protected void resetToDefaults() {
        int innerDefaultValue = getResources().getInteger(R.integer.default_inner_value);
        int outerDefaultValue = defaultOuterValue;
        int radiusDefaultValue = getResources().getInteger(R.integer.default_radius_value);
        super.resetToDefaults();
        innerSeekBar.setProgress(innerDefaultValue);
        this.collageView.setInnerSpacing(this.collageView.getCurrentCollageIndex(), innerDefaultValue);

        outerSeekBar.setProgress(outerDefaultValue);
        this.collageView.setCollageSize(outerDefaultValue);

        radiusSeekBar.setProgress(radiusDefaultValue);
        collageView.setCornerRadius(radiusDefaultValue);
    }

    /**
     * Turns off edit mode on the previous sticker, if there is one, before it switches.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * One listener serves every slider and tells them apart by view id. The null checks matter
     * because sliders can change, including by setProgress in onCreate, before collageView exists.
     * In that case the label is not updated either.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_radius) {
                if (CollageActivity.this.collageView != null) {
                    radiusValueText.setText(String.valueOf(progress));
                    CollageActivity.this.collageView.setCornerRadius(progress);
                }
            } else if (id == R.id.seekbar_inner) {
                if (CollageActivity.this.collageView != null) {
                    innerValueText.setText(String.valueOf(progress));
                    CollageActivity.this.collageView.setInnerSpacing(CollageActivity.this.collageView.getCurrentCollageIndex(), progress);
                }
            } else if (id == R.id.seekbar_outer) {
                if (CollageActivity.this.collageView != null) {
                    outerValueText.setText(String.valueOf(progress));
                    CollageActivity.this.collageView.setCollageSize(progress);
                }
            } else if (id == R.id.seekbar_collage_single_border) {
                LogUtil.log(0, TAG, "seekbar_size change to " + progress);
                if (CollageActivity.this.collageView != null) {
                    singleBorderValueText.setText(String.valueOf(progress));
                    CollageActivity.this.collageView.setCollageSize(progress);
                }
            } else if (id == R.id.seekbar_collage_blur) {
                // Blur is applied on each change and again when the finger lifts.
                blurValueText.setText(String.valueOf(progress));
                applyBlurProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // does nothing now
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applies the final value once more when tracking ends, so the last position always
            // reaches the view.
            if (seekBar.getId() == R.id.seekbar_collage_blur) {
                applyBlurProgress(seekBar.getProgress());
            }
        }
    };

    /**
     * Maps progress to a blur radius of progress / 4, clamped to 0..25 and truncated to an int.
     * For example, progress 70 gives 17.5 and then 17, and progress 120 gives 30, which is clamped
     * to 25.
     */
    private void applyBlurProgress(int progress) {
        float blurRadius = progress / 4.0f;
        if (blurRadius > 25)
            blurRadius = 25;
        if (blurRadius < 0)
            blurRadius = 0;
        Log.e(TAG, "blur radius " + blurRadius);
        collageView.setBlurRadius((int) blurRadius, false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collage);
        initViews();

        this.stickerViews = new ArrayList<>();
        this.stickerBitmaps = new ArrayList<>();

        final Bundle extras = getIntent().getExtras();
        // getExtras must not return null here, because both this call and the next line read from
        // the bundle.
        int selectedPhotoNum = countSelectedPhotos(extras);
        collageIndex = extras.getInt("collage_index");

        int normalCol = getResources().getColor(R.color.collage_normal_color);
        int pressCol = getResources().getColor(R.color.collage_press_color);

        functionFlipper = findViewById(R.id.function_view_flipper);
        functionFlipper.setDisplayedChild(10);

        this.layoutButtonList = findViewById(R.id.collage_layout_button_list);
        final LinearLayoutManager layoutLayoutMgr = new LinearLayoutManager(this);
        layoutLayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutButtonList.setLayoutManager(layoutLayoutMgr);
        // Picks the layout row for the photo count. For example, 3 photos use
        // Layout2.imageResIds[2]. An empty photo list would give index -1.
        layoutAdapter = new HorizontalButtonAdapter(this, Layout2.imageResIds[selectedPhotoNum - 1], null, null,
                normalCol, pressCol, 0, true, new int[] {0});
        layoutAdapter.setListener(new HorizontalButtonAdapter.SelectionListener() {
            @Override
            public void onSelected(int list_id, int selection, int resId) {
                // The selection position is used directly as the collage layout index.
                collageView.setCurrentCollageIndex(selection);
            }
        });
        layoutAdapter.setSelectedPosition(collageIndex);
        layoutButtonList.setAdapter(layoutAdapter);
        layoutButtonList.setItemAnimator(new DefaultItemAnimator());
        layoutLayoutMgr.scrollToPosition(collageIndex);

        RecyclerView ration_button_list = findViewById(R.id.collage_ratio_button_list);
        LinearLayoutManager ration_button_LayoutMgr = new LinearLayoutManager(this);
        ration_button_LayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        ration_button_list.setLayoutManager(ration_button_LayoutMgr);
        // Eleven frame icons, one for each label in ratioValues. The two arrays must keep the same
        // length.
        int[] resIds = new int[11];
        for (int i = 0; i < 11; i++)
            resIds[i] = R.mipmap.button_frame;
        String[] ratioValues = {"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7", "16:9", "9:16"};
        final HorizontalButtonAdapter ratio_adapter = new HorizontalButtonAdapter(this, resIds, null, ratioValues,
                normalCol, pressCol, 0, true, new int[] {0});
        ratio_adapter.setListener(new HorizontalButtonAdapter.SelectionListener() {
            @Override
            public void onSelected(int list_id, int selection, int resId) {
                // The label is split at ':'. For example, "16:9" gives width 16 and height 9. The
                // offset is reset after each ratio change.
                String ratio = ratio_adapter.getLabel(selection);
                String[] result = ratio.split(":");
                float width = Float.parseFloat(result[0]);
                float height = Float.parseFloat(result[1]);
                collageView.setRatio(width, height);
                collageView.setOffset(0, 0);
                // Portrait ratios, where the width is less than the height, call showAd. Square
                // and landscape ratios call resumeAd.
                if (width < height)
                    showAd();
                else
                    resumeAd();
            }
        });
        // Starts on the first ratio, "1:1".
        ratio_adapter.setSelectedPosition(0);
        ration_button_list.setAdapter(ratio_adapter);
        ration_button_list.setItemAnimator(new DefaultItemAnimator());


        // The background lists must exist before the pattern listener can index into them.
        initBackgroundAdapters(normalCol, pressCol);

        // Hosts whichever background list the pattern list last opened.
        final RecyclerView color_picker_list = findViewById(R.id.recyclerView_color);

        RecyclerView patternList = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager pattern_LayoutMgr = new LinearLayoutManager(this);
        pattern_LayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        patternList.setLayoutManager(pattern_LayoutMgr);
        patternAdapter = new HorizontalButtonAdapter(this, BitmapUtils.patternValues,
                new ImageView.ScaleType[] {ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_INSIDE}, null,
                getResources().getColor(R.color.collage_background_image_normal_color), pressCol, 0, false, new int[] {256, 256, 1});
        patternAdapter.setListener(new HorizontalButtonAdapter.SelectionListener() {
            @Override
            public void onSelected(int style, int idx, int resId) {
                // Position 0 means no pattern. It clears the pattern paint with -1, clears every
                // background list and returns without opening the color container.
                collageView.setBackgroundMode(0);
                if (idx == 0) {
                    patternAdapter.setSelectedPosition(0);
                    collageView.setPatternPaint(-1);
                    deselectAllBackgrounds();
                    return;
                }

                // Pattern position p opens backgroundAdapters[p - 1]. For example, p = 1 opens the
                // color list and p = 2 opens the first image list.
                HorizontalButtonAdapter adapter = backgroundAdapters.get(idx - 1);
                // The adapter is only swapped when it changes. Picking the same list again just
                // refreshes it so the highlighted item is redrawn.
                if (adapter != color_picker_list.getAdapter()) {
                    color_picker_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                colorContainer.setVisibility(View.VISIBLE);
            }
        });
        patternAdapter.setSelectedPosition(0);
        patternList.setAdapter(patternAdapter);
        patternList.setItemAnimator(new DefaultItemAnimator());

        colorContainer = (LinearLayout) findViewById(R.id.color_container);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        color_picker_list.setLayoutManager(layoutmanager);
        color_picker_list.setItemAnimator(new DefaultItemAnimator());

        borderPanel = findViewById(R.id.collage_border_panel);
        // Returning true consumes every touch on the panel, so touches do not reach the collage
        // underneath.
        borderPanel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        radiusSeekBar = findViewById(R.id.seekbar_radius);
        if (radiusSeekBar != null) {
            radiusSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        radiusValueText = findViewById(R.id.tv_seekbar_radius_value);
        // Each label starts from its slider's initial progress, because the listener leaves labels
        // alone while collageView is null.
        radiusValueText.setText(String.valueOf(radiusSeekBar.getProgress()));

        innerSeekBar = findViewById(R.id.seekbar_inner);
        if (innerSeekBar != null) {
            innerSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        innerValueText = findViewById(R.id.tv_seekbar_inner_value);
        innerValueText.setText(String.valueOf(innerSeekBar.getProgress()));

        outerSeekBar = findViewById(R.id.seekbar_outer);
        if (outerSeekBar != null) {
            outerSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        outerValueText = findViewById(R.id.tv_seekbar_outer_value);
        outerValueText.setText(String.valueOf(outerSeekBar.getProgress()));

        blurSeekBar = findViewById(R.id.seekbar_collage_blur);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurValueText = findViewById(R.id.tv_seekbar_blur_value);
        blurValueText.setText(String.valueOf(blurSeekBar.getProgress()));

        resetBorderButton = findViewById(R.id.reset_collage_border);
        resetBorderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CollageActivity.this.resetToDefaults();
            }
        });

        // Kept in a field for the blur reset button below.
        defaultBlur = getResources().getInteger(R.integer.default_bgblur_value);
        ImageButton resetBlurButton = findViewById(R.id.reset_collage_blur);
        resetBlurButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setProgress does not notify the listener when the slider already sits at the
                // default. The explicit apply makes the reset take effect every time.
                blurSeekBar.setProgress(defaultBlur);
                applyBlurProgress(defaultBlur);
            }
        });

        // Array index, not assignment order, is what matters. Index 3 is the background button
        // that showFunctionPage(3) and getFlipperIndex(3) refer to, and index 2 is the space button
        // that single-border mode reconfigures.
        FotoBottomButton[] btns = new FotoBottomButton[7];
        btns[0] = findViewById(R.id.button_collage_layout);
        btns[3] = findViewById(R.id.button_collage_background);
        btns[2] = findViewById(R.id.button_collage_space);
        btns[1] = findViewById(R.id.button_collage_ratio);
        btns[4] = findViewById(R.id.button_collage_blur);
        btns[5] = findViewById(R.id.button_collage_adj);
        btns[6] = findViewById(R.id.button_mirror_text);

        String bgText = getResources().getString(R.string.background);
        float buttonTextSize = getResources().getDimension(R.dimen.collage_buttom_button_textsize);
        float buttonTextMargin = getResources().getDimension(R.dimen.collage_buttom_button_text_margin);
        // The minimum width is the measured width of the background label text plus 15 text
        // margins, so that button's label fits.
        int minBgTextWidth = (int) (CanvasTextData.measureGlyphWidth(buttonTextSize, null, bgText, bgText.length()) + buttonTextMargin * 15.0F);
        LogUtil.log(0, "CollageActivity", "Set Background minwidth " + minBgTextWidth);
        btns[3].setMinimumWidth(minBgTextWidth);

        // Must come before enterSingleBorderMode below, which reconfigures button 2 through this
        // controller.
        this.bottomButtons = new BottomButtonController(this, btns, functionFlipper);

        if (selectedPhotoNum == 1) {
            enterSingleBorderMode();
        }

        // Posting defers loading until mainLayout has been laid out. onPostExecute reads its
        // width and height to size the CollageView.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                // doInBackground reads the extras at index 0 and the saved state at index 1 of
                // this varargs call.
                new LoadPhotosTask().execute(extras, savedInstanceState);
            }
        });

        LogUtil.log(0, TAG, "CollageActivity onCreate finish");
    }

    /**
     * Shows a progress dialog the user cannot dismiss, decodes the photos on a worker thread, then
     * on the UI thread either finishes the activity or builds and wires the CollageView.
     * photoCount and bitmaps carry the result from doInBackground to onPostExecute.
     */
    private class LoadPhotosTask extends AsyncTask<Bundle, Void, Void> {
        ProgressDialog progressDialog;
        Bundle extras;
        int photoCount;
        Bitmap[] bitmaps;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CollageActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(CollageActivity.this.getString(R.string.loading_image));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Bundle... extraLists) {
            LogUtil.log(0, TAG, "enter doInBackground");
            extras = extraLists[0];
            Bundle savedInstanceState = extraLists[1];

            isScrapBook = extras.getBoolean("is_scrapbook", false);

            // The id, orientation and path arrays are read with the same index, so the orientation
            // and path arrays must be at least as long as the id list.
            long[] selectedImage = extras.getLongArray("photo_id_list");
            int[] degreeList_temp = extras.getIntArray("photo_orientation_list");
            photoCount = 0;
            if (selectedImage != null) {
                photoCount = selectedImage.length;
                bitmaps = new Bitmap[photoCount];
                LogUtil.log(0, TAG, "enter doInBackground selectedImage num " + photoCount);

                // load images selected from gallery
                int actualPhotoCount = photoCount;
                // The size request is made for at least three photos. One or two photos get the
                // same maximum dimension as three.
                if (actualPhotoCount < 3) {
                    actualPhotoCount = 3;
                }
                String[] photoPathList = extras.getStringArray("photo_path_list");
                int maxSizeForDimension = BitmapUtils.getRequestSize(CollageActivity.this, actualPhotoCount, 1500.0F);
                LogUtil.log(0, TAG, "enter doInBackground maxSizeForDimension " + maxSizeForDimension);
                int bad_images = 0;
                for (int i = 0; i < photoCount; i++) {
                    LogUtil.log(0, TAG, "enter doInBackground get bitmap start");
                    Bitmap bm = BitmapUtils.decodeFile(photoPathList[i], degreeList_temp[i], maxSizeForDimension, CollageActivity.this.isScrapBook);
                    LogUtil.log(0, TAG, "enter doInBackground get bitmap from id " + selectedImage[i] + " " + bm);

                    if (bm != null) {
                        bitmaps[i] = bm;
                    } else {
                        bad_images++;
                    }
                }
                // Drops the photos that failed to decode and keeps the rest in order. For example,
                // with 4 photos where index 1 fails, the new array holds the old entries 0, 2 and
                // 3, and photoCount becomes 3.
                if (bad_images > 0) {
                    Bitmap[] bitmap_temp = new Bitmap[photoCount - bad_images];
                    int j = 0;
                    for (int i = 0; i < photoCount; i++) {
                        if (bitmaps[i] != null) {
                            bitmap_temp[j] = bitmaps[i];
                            j++;
                        }
                    }
                    photoCount = bitmap_temp.length;
                    bitmaps = bitmap_temp;
                }
            } else {
                LogUtil.log(0, TAG, "enter doInBackground selectedImage is null");
                // With no id list, one scrap book image is loaded from this path with rotation 0.
                // If the path is missing or the decode fails, photoCount stays or becomes 0.
                String scrapBookPath = extras.getString("selected_image_path");
                if (scrapBookPath != null) {
                    photoCount = 1;
                    bitmaps = new Bitmap[photoCount];
                    int maxSizeForDimension = BitmapUtils.getRequestSize(CollageActivity.this, 3, 1500.0F);
                    bitmaps[0] = BitmapUtils.decodeFile(scrapBookPath, 0, maxSizeForDimension, CollageActivity.this.isScrapBook);
                    if (bitmaps[0] == null) {
                        photoCount = 0;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Zero decoded photos show a message and finish the activity before any code reads
            // collageView.
            if (photoCount <= 0) {
                Toast toast = Toast.makeText(CollageActivity.this, R.string.could_not_load_image, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                CollageActivity.this.finish();
                return;
            }
            LogUtil.log(0, TAG, "CollageActivity bitmapTask onPostExecute create collageView");

            // These sizes are valid because the task was posted to run after mainLayout's layout
            // pass.
            int w = CollageActivity.this.mainLayout.getWidth();
            int h = CollageActivity.this.mainLayout.getHeight();
            // Scrap book mode creates the view with different flags and also gives it the close
            // and move icons and the nine-patch shadow. The cast requires shadow_7 to be a
            // nine-patch drawable.
            if (CollageActivity.this.isScrapBook) {
                collageView = new CollageView(CollageActivity.this, w, h, bitmaps, true, true, true);
                closeBitmap= BitmapFactory.decodeResource(CollageActivity.this.getResources(), R.mipmap.ic_text_close_normal);
                moveBitmap = BitmapFactory.decodeResource(CollageActivity.this.getResources(), R.mipmap.ic_move_normal);
                shadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(CollageActivity.this, R.drawable.shadow_7);
                Log.e(TAG, "ndp width " + shadowDrawable.getMinimumHeight());
                collageView.setContextIcons(closeBitmap, moveBitmap, shadowDrawable);
            } else {
                collageView = new CollageView(CollageActivity.this, w, h, bitmaps, false, false, true);
            }
            // The same list object is shared, so stickers added later are visible to the view
            // without being assigned again.
            collageView.stickers = stickerViews;
            collageView.setOnStatusChangedListener(new CollageView.OnStatusChangedListener() {
                @Override
                public void onTextApplied() {
                    CollageActivity.this.applySelectedText();
                }

                @Override
                public int getOuterNumber() {
                    // In single-border mode the outer value comes from the single-border slider.
                    // Otherwise it comes from the border panel's outer slider.
                    LogUtil.log(0, TAG, "getOuterNumber");
                    if (isSingleBorderMode) {
                        return singleBorderSeekBar.getProgress();
                    } else {
                        return outerSeekBar.getProgress();
                    }
                }

                @Override
                public void onSelectBitmap(int bitmap_index) {
                    // A non-negative index means a cell is selected, so the context menu is shown.
                    // A negative index hides it. The page returns to 10 and an open effect
                    // fragment reloads its parameters.
                    LogUtil.log(0, TAG, "onSelectBitmap index " + bitmap_index);
                    if (bitmap_index >= 0) {
                        contextMenu.setVisibility(View.VISIBLE);
                    } else {
                        contextMenu.setVisibility(View.GONE);
                    }
                    CollageActivity.this.showFunctionPage(10);

                    collageView.getCurrentBitmaps();
                    if (CollageActivity.this.effectFragment != null) {
                        effectFragment.refreshParameters();
                    }
                }

                @Override
                public void onDeleteBitmap(int num) {
                    // num is the number of photos left. The layout list is replaced with the row
                    // for that count and reset to the first layout; for example, 3 left gives
                    // Layout2.imageResIds[2]. When one photo remains, single-border mode is
                    // entered.
                    LogUtil.log(0, TAG, "onDeleteBitmap remainNum " + num);
                    layoutAdapter.setSelectedPosition(0);
                    layoutAdapter.setValues(Layout2.imageResIds[num - 1]);
                    layoutButtonList.getLayoutManager().scrollToPosition(0);
                    if (num == 1) {
                        enterSingleBorderMode();
                    }
                }

                @Override
                public void onSwapBitmap() {
                    // A swap has finished, so the pick-a-cell hint is hidden.
                    LogUtil.log(0, TAG, "onSwapBitmap");
                    CollageActivity.this.swapHintView.setVisibility(View.INVISIBLE);
                }
            });
            collageView.setCurrentCollageIndex(collageIndex);

            if (!isSingleBorderMode) {
                // number is the width-based size factor divided by 200 with integer division, and
                // the outer default is 8 / number, truncated. For example, a factor of 1080 gives
                // 5, then 1.6, then 1. A factor below 200 gives number 0: the float division gives
                // Infinity, the cast gives Integer.MAX_VALUE, and setProgress clamps that to the
                // slider's maximum.
                int number = (int) LogUtil.getSizeFactor(getApplicationContext(), w) / 200;
                defaultOuterValue = (int) (8.0F / number);
                outerSeekBar.setProgress(defaultOuterValue);
            }

            // Passes the built view to mainLayout, which from then on hosts it as its effect view.
            mainLayout.setEffectabeView(collageView);
            // Each bringToFront places its view above the ones raised before it. The result is
            // flipper, footer, context menu and swap hint, from bottom to top.
            functionFlipper.bringToFront();
            if (CollageActivity.this.isScrapBook) {
                setupScrapBookButtons();
            }

            findViewById(R.id.footer_button_container).bringToFront();
            contextMenu = findViewById(R.id.collage_context_menu);
            contextMenu.bringToFront();
            swapHintView = findViewById(R.id.select_image_swap);
            swapHintView.bringToFront();
            swapHintView.setVisibility(View.INVISIBLE);

            // This must run after defaultOuterValue is computed above, because resetToDefaults applies
            // it to the outer slider and the view.
            if (!isSingleBorderMode) {
                resetToDefaults();
            }

	        // canSave is set before readiness is announced, so listeners see the loaded state.
	        CollageActivity.this.canSave = true;

	        // Registered only after the photos have loaded, because a failed load has already
	        // returned and finished the activity.
	        ActivityUtil.addKeyboardListener(CollageActivity.this, CollageActivity.this.keyboardListener);
        }

    }

    @Override
    protected void onToolClosed() {
        super.onToolClosed();
        showFunctionPage(10);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if( collageView!=null)collageView.release( true );

    }

    /**
     * Looks up the container if it has not been assigned yet, hides it, and refreshes the pattern
     * list so its highlight is redrawn.
     */
    private void hideColorContainer() {
        if (colorContainer == null) {
            colorContainer = (LinearLayout) findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.INVISIBLE);
        LogUtil.log(0, TAG, "hideColorContainer bg selection is " + patternAdapter.getSelectedPosition() + " click is " + patternAdapter.getPressedPosition());
        patternAdapter.notifyDataSetChanged();
    }

    /**
     * Single click entry point for the bottom buttons, the panel buttons and the context menu,
     * matched by view id. Ids not listed here go to handleOtherClick in the base class.
     */
    public void myClickHandler(View view) {
        int button_id = view.getId();
        if (button_id == R.id.button_collage_layout) {
            this.showFunctionPage(0);
        } else if (button_id == R.id.button_collage_background) {
            this.showFunctionPage(3);
        } else if (button_id == R.id.button_collage_space) {
            // In single-border mode the space button only shows its page. Otherwise it opens the
            // border panel with its cancel snapshot.
            if (isSingleBorderMode) {
                this.showFunctionPage(2);
            } else {
                this.openBorderPanel();
            }
        } else if (button_id == R.id.button_collage_ratio) {
            this.showFunctionPage(1);
        } else if (button_id == R.id.button_collage_blur) {
            this.showFunctionPage(4);
            // Prepares the blur before the blur page is used.
            this.collageView.prepareBlur();
        } else if (button_id == R.id.button_collage_adj) {
            this.showFunctionPage(10);
            // When the first shape layout has a single cell, that cell is selected first so the
            // filter has a target. The filter opens in both cases.
            if (this.collageView.getShapeLayouts().get(0).shapes.length == 1) {
                this.collageView.setCurrentShapeIndex(0);
                this.openFilterFragment();
            } else {
                this.openFilterFragment();
                Log.e(TAG, "collageView.shapeIndex>=0 openFilterFragment");
            }
        } else if (button_id == R.id.button_mirror_text) {
            this.showFunctionPage(6);
            this.editCanvasTextView(null);
        } else if (button_id == R.id.hide_select_image_warning) {
            this.collageView.setSwapMode(false);
            this.swapHintView.setVisibility(View.GONE);
        } else if (button_id == R.id.hide_color_container) {
            this.hideColorContainer();
        } else if (button_id == R.id.button_collage_context_cancel) {
            this.collageView.cancelSelection();
        } else if (button_id == R.id.button_collage_context_swap) {
            // With two cells in the current layout they are swapped at once. Otherwise swap mode
            // starts and the hint stays up until onSwapBitmap or a cancel hides it.
            if (this.collageView.getShapeLayouts().get(this.collageView.getCurrentCollageIndex()).shapes.length == 2) {
                this.collageView.swapCells(0, 1);
            } else {
                this.swapHintView.setVisibility(View.VISIBLE);
                this.collageView.setSwapMode(true);
            }
        } else if (button_id == R.id.button_collage_context_delete) {
            this.collageView.deleteShape(this.collageView.getCurrentShapeIndex(), 0, 0);
        } else if (button_id == R.id.button_collage_context_filter) {
            this.openFilterFragment();
        } else if (button_id == R.id.button_collage_context_full) {
            this.collageView.applyCollageAction(0);
        } else if (button_id == R.id.button_collage_context_fit) {
            this.collageView.applyCollageAction(1);
        } else if (button_id == R.id.button_collage_context_rotate_right) {
            this.collageView.applyCollageAction(2);
        } else if (button_id == R.id.button_collage_context_flip_horizontal) {
            this.collageView.applyCollageAction(4);
        } else if (button_id == R.id.button_collage_context_flip_vertical) {
            this.collageView.applyCollageAction(5);
        } else if (button_id == R.id.button_collage_context_rotate_negative) {
            this.collageView.applyCollageAction(6);
        } else if (button_id == R.id.button_collage_context_rotate_positive) {
            this.collageView.applyCollageAction(7);
        } else if (button_id == R.id.button_collage_context_zoom_in) {
            // Zoom and move actions return a status code, and showZoomLimitToast turns that code
            // into a limit message.
            this.showZoomLimitToast(this.collageView.applyCollageAction(8));
        } else if (button_id == R.id.button_collage_context_zoom_out) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(9));
        } else if (button_id == R.id.button_collage_context_move_left) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(10));
        } else if (button_id == R.id.button_collage_context_move_right) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(11));
        } else if (button_id == R.id.button_collage_context_move_up) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(12));
        } else if (button_id == R.id.button_collage_context_move_down) {
            this.showZoomLimitToast(this.collageView.applyCollageAction(13));
        } else {
            this.handleOtherClick(button_id);
        }
    }

    /**
     * Set while a limit message is showing, so repeated presses within 2000 ms do not stack
     * toasts.
     */
    private boolean isToastShowing;

    /**
     * Result codes 1 to 6 each map to a limit message, and any other code shows nothing. At most
     * one message is shown per 2000 ms. A Handler on this thread clears the flag after that delay.
     */
    void showZoomLimitToast(int result) {
        int resId = 0;

        if (result == 1) {
            resId = (R.string.you_reach_max_zoom);
        } else if (result == 2) {
            resId = (R.string.you_reach_min_zoom);
        } else if (result == 6) {
            resId = (R.string.you_reach_max_bottom);
        } else if (result == 5) {
            resId = (R.string.you_reach_max_top);
        } else if (result == 4) {
            resId = (R.string.you_reach_max_right);
        } else if (result == 3) {
            resId = (R.string.you_reach_min_left);
        }
        if ( resId != 0 && !isToastShowing) {
            isToastShowing = true;
            Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isToastShowing = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each returned StickerItem path is decoded from the sticker assets and added as a new
        // sticker. The last one added becomes the active sticker.
        if (requestCode == 89 && resultCode == RESULT_OK) {
            ArrayList<StickerItem> stickerItems = (ArrayList<StickerItem>) data.getSerializableExtra("imgSticker");
            if (stickerItems != null && stickerItems.size() > 0) {
                for (int i = 0; i < stickerItems.size(); i++) {
                    StickerItem item = stickerItems.get(i);
                    addSticker(loadStickerBitmap(item.getPath()));
                }
            }
        }
        // The base class still receives every result, including the one handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LogUtil.log(0, TAG, "onBackPressed");
        if (!handleBack()) {
            if (this.colorContainer.getVisibility() == View.VISIBLE) {
                this.hideColorContainer();
            } else if (this.swapHintView.getVisibility() == View.VISIBLE) {
                this.collageView.setSwapMode(false);
                this.swapHintView.setVisibility(View.GONE);
            } else if (this.collageView != null && this.collageView.getCurrentShapeIndex() >= 0) {
                this.collageView.cancelSelection();
            } else if (this.bottomButtons.getSelectedIndex()>= 0) {
                this.showFunctionPage(10);
            } else {
                this.showExitDialog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.contextMenu == null) {
            this.contextMenu = this.findViewById(R.id.collage_context_menu);
        }
        if (this.contextMenu != null) {
            this.contextMenu.bringToFront();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
