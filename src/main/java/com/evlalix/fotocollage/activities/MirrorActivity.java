/*
 * Loads the photo named in the launching intent, shows it in a CollageEffectView, and lets the
 * user choose mirror styles, 3D mirror shapes with masks, aspect ratios, a filter and text from
 * bottom buttons that switch pages of a ViewFlipper. onCreate decodes the bitmap and builds the
 * bottom button controller, then posts setupViews so the effect view is created with the main
 * layout's measured width and height. The mirror list and the shape list clear each other's
 * selection, so only one of them looks active at a time. onDestroy recycles the source bitmap and
 * releases the effect view.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;

import util.ActivityUtil;
import util.BitmapUtils;
import util.LogUtil;

public class MirrorActivity extends PhotoEditActivity {
    private static final String TAG = "MirrorActivity";

    private Bitmap sourceBitmap;

    private CollageEffectView effectView;

    private ViewFlipper functionFlipper;
    private BottomButtonController functionController;

    private HorizontalButtonsAdapter mirrorButtonAdapter;
    private HorizontalButtonAdapter shapeAdapter;

    /**
     * Indexed by shape-list position in applyMirrorMask, so its 24 entries line up with the 24
     * icons in setupViews; neighbouring positions share a mask, e.g. positions 0 and 1 both use
     * mask 1 and positions 16 to 19 all use mask 15.
     */
    private static final int[] maskResourceIds = new int[]{
        R.mipmap.mirror_3d_1_mask,
        R.mipmap.mirror_3d_1_mask,
        R.mipmap.mirror_3d_3_mask,
        R.mipmap.mirror_3d_3_mask,
        R.mipmap.mirror_3d_4_mask,
        R.mipmap.mirror_3d_4_mask,
        R.mipmap.mirror_3d_6_mask,
        R.mipmap.mirror_3d_6_mask,
        R.mipmap.mirror_3d_10_mask,
        R.mipmap.mirror_3d_10_mask,
        R.mipmap.mirror_3d_11_mask,
        R.mipmap.mirror_3d_11_mask,
        R.mipmap.mirror_3d_13_mask,
        R.mipmap.mirror_3d_13_mask,
        R.mipmap.mirror_3d_14_mask,
        R.mipmap.mirror_3d_14_mask,
        R.mipmap.mirror_3d_15_mask,
        R.mipmap.mirror_3d_15_mask,
        R.mipmap.mirror_3d_15_mask,
        R.mipmap.mirror_3d_15_mask,
        R.mipmap.mirror_3d_16_mask,
        R.mipmap.mirror_3d_16_mask,
        R.mipmap.mirror_3d_16_mask,
        R.mipmap.mirror_3d_16_mask
    };

    /**
     * Reads the tapped button's label and splits it on ':' into width and height, e.g. "16:9"
     * gives 16f and 9f, then gives that aspect to the effect view and recomputes its size.
     */
    private void onRatioSelected(HorizontalButtonAdapter adapter, int style, int position, int value) {
        String ratio = adapter.getLabel(position);
        String[] parts = ratio.split(":");
        float ratioW = Float.parseFloat(parts[0]);
        float ratioH = Float.parseFloat(parts[1]);

        effectView.setAspect(ratioW, ratioH);
        effectView.setSize(0, 0, true, true);

        // Taller-than-wide ratios such as "9:16" or "2:3" call showAd; square and wide ratios such
        // as "1:1" or "16:9" call resumeAd.
        if (ratioW < ratioH) {
            showAd();
        } else {
            resumeAd();
        }
    }

    /**
     * Runs from the runnable posted in onCreate, after mainLayout has been laid out, so its width
     * and height are real when the effect view is sized from them.
     */
    private void setupViews() {
        int fontNormalColor = getResources().getColor(R.color.collage_normal_color);
        int fontPressColor = getResources().getColor(R.color.collage_press_color);

        effectView = new CollageEffectView(getApplicationContext(), sourceBitmap, mainLayout.getWidth(), mainLayout.getHeight());
        // Taps on the picture are passed to applySelectedText.
        effectView.setTapListener(this::applySelectedText);
        mainLayout.setEffectabeView(effectView);

        mirrorButtonAdapter = new HorizontalButtonsAdapter(getApplicationContext(), effectView,
            R.color.collage_press_color, R.color.black);
        // Picking a mirror style selects that index in the effect view and clears the shape list's
        // highlight.
        mirrorButtonAdapter.setClickListener(new EffectThumbAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                effectView.selectIndex(position);
                shapeAdapter.setSelectedPosition(-1);
            }
        });

        RecyclerView mirrorButtonList = findViewById(R.id.mirror_mirror_button_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mirrorButtonList.setLayoutManager(layoutManager2);
        mirrorButtonList.setAdapter(mirrorButtonAdapter);

        RecyclerView ratioButtonList = findViewById(R.id.mirror_ratio_button_list);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getApplicationContext());
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioButtonList.setLayoutManager(layoutManager3);

        // All eleven ratio buttons share one frame image; the labels in ratios tell them apart,
        // and onRatioSelected parses those labels.
        int[] ratioIds = new int[11];
        for (int i = 0; i < 11; i++) {
            ratioIds[i] = R.mipmap.button_frame;
        }
        String[] ratios = new String[]{"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7", "16:9", "9:16"};
        final HorizontalButtonAdapter ratioAdapter = new HorizontalButtonAdapter(getApplicationContext(), ratioIds, null, ratios,
            fontNormalColor, fontPressColor, 0, true, new int[]{0});

        ratioAdapter.setListener((style, position, value) -> {
            onRatioSelected(ratioAdapter, style, position, value);
        });
        // Starts with the first ratio, "1:1", highlighted.
        ratioAdapter.setSelectedPosition(0);
        ratioButtonList.setAdapter(ratioAdapter);
        ratioButtonList.setItemAnimator(new DefaultItemAnimator());

        RecyclerView shapeRight = findViewById(R.id.mirror_shape_button_list);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getApplicationContext());
        layoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeRight.setLayoutManager(layoutManager4);
        // Icons in the same order as maskResourceIds, so a shape position picks both its icon and
        // its mask.
        int[] mitmapIds = new int[]{
            R.mipmap.mirror_3d_1_icon_left,
            R.mipmap.mirror_3d_1_icon_left,
            R.mipmap.mirror_3d_3_icon_left,
            R.mipmap.mirror_3d_3_icon,
            R.mipmap.mirror_3d_4_icon_left,
            R.mipmap.mirror_3d_4_icon,
            R.mipmap.mirror_3d_6_icon_left,
            R.mipmap.mirror_3d_6_icon,
            R.mipmap.mirror_3d_10_icon_left,
            R.mipmap.mirror_3d_10_icon,
            R.mipmap.mirror_3d_11_icon_left,
            R.mipmap.mirror_3d_11_icon,
            R.mipmap.mirror_3d_13_icon,
            R.mipmap.mirror_3d_13_icon_right,
            R.mipmap.mirror_3d_14_icon_left,
            R.mipmap.mirror_3d_14_icon_right,
            R.mipmap.mirror_3d_15_icon3,
            R.mipmap.mirror_3d_15_icon2,
            R.mipmap.mirror_3d_15_icon,
            R.mipmap.mirror_3d_15_icon4,
            R.mipmap.mirror_3d_16_icon4,
            R.mipmap.mirror_3d_16_icon2,
            R.mipmap.mirror_3d_16_icon3,
            R.mipmap.mirror_3d_16_icon
        };
        shapeAdapter = new HorizontalButtonAdapter(getApplicationContext(), mitmapIds, null, null,
            fontNormalColor, fontPressColor, 0, true, new int[]{0});

        shapeAdapter.setListener((style, position, value) -> {
            applyMirrorMask(position);
            mirrorButtonAdapter.setSelectedPosition(-1);
        });
        // No shape is highlighted at start, because a mirror style is the initial mode.
        shapeAdapter.setSelectedPosition(-1);
        shapeRight.setAdapter(shapeAdapter);
        shapeRight.setItemAnimator(new DefaultItemAnimator());

        // Saving is enabled only once the effect view exists.
        canSave = true;
        ActivityUtil.addKeyboardListener(this, keyboardListener);
    }

    /**
     * Maps a shape position to an effect-view index: positions 0 to 15 alternate between 0 (even)
     * and 1 (odd), 16 to 19 keep their value, and 20 and above drop by 4. For example 7 gives 1,
     * 18 gives 18, and 22 gives 18. The mask is always taken by the raw position, so the position
     * must stay below 24.
     */
    private void applyMirrorMask(int shapePosition) {
        if (shapePosition > 15 && shapePosition < 20) {
            effectView.setCurrentIndex(shapePosition);
        } else if (shapePosition > 19) {
            effectView.setCurrentIndex(shapePosition - 4);
        } else { //shapePosition <= 15
            if (shapePosition % 2 == 0) {
                effectView.setCurrentIndex(0);
            } else {
                effectView.setCurrentIndex(1);
            }
        }

        effectView.setSize(0, 0, true, false);
        effectView.loadInBitmap(maskResourceIds[shapePosition]);

        mirrorButtonAdapter.setSelectedPosition(-1);
    }

    void showMainFunctions() {
        showFunctionPage(10);
    }

    /**
     * Page numbers follow the order of the buttons array in onCreate: 0 mirror, 1 shape, 2 ratio,
     * 3 filter, 4 text.
     */
    void showFunctionPage(int page) {
        functionController.selectButton(page);
    }

    @Override
    protected Matrix getTextMatrix() {
        // Text is placed with the effect view's own view matrix.
        return effectView.viewMatrix;
    }

    @Override
    protected EffectView getCollageView() {return effectView;}

    @Override
    protected void onToolClosed() {
        super.onToolClosed();
        showMainFunctions();
    }

    /**
     * Clears the effect view's ready flag before any button is handled. The filter button also
     * starts effect 10, the text button opens the text editor with no existing text, and unknown
     * ids go to handleOtherClick.
     */
    public void myClickHandler(View view) {
        effectView.ready = false;
        int id = view.getId();

        if (id == R.id.button_mirror) {
            showFunctionPage(0);
        } else if (id == R.id.button_mirror_shape) {
            showFunctionPage(1);
        } else if (id == R.id.button_mirror_ratio) {
            showFunctionPage(2);
        } else if (id == R.id.button_mirror_filter) {
            showFunctionPage(3);
            startEffect(10);
        } else if (id == R.id.button_mirror_text) {
            showFunctionPage(4);
            editCanvasTextView(null);
        } else {
            handleOtherClick(id);
        }
    }

    @Override
    public void onBackPressed() {
        // The parent's handleBack gets the first chance; otherwise a non-first flipper page
        // returns to the main functions, and only the first page offers to exit.
        if (handleBack()) return;
        if (functionFlipper.getDisplayedChild() != 0) {
            showMainFunctions();
        } else {
            showExitDialog();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();

        // Supports two launch paths: a selectedImagePath loaded directly under max_size, or a
        // photo_path decoded with its stored orientation at a request size derived from max_size.
        if (extras.getString("selectedImagePath") != null) {

            sourceBitmap = BitmapUtils.load(extras.getString("selectedImagePath"), extras.getInt("max_size"));
        } else {
            int reqSize = BitmapUtils.getRequestSize(this, 1, extras.getInt("max_size"));
            sourceBitmap = BitmapUtils.decodeFile(extras.getString("photo_path"), extras.getInt("photo_orientation"), reqSize, false);

            LogUtil.v(0, TAG, "Get request from new select, photoid "+extras.getLong("photo_id")+" orientation "+extras.getInt("photo_orientation")+
                " max size "+extras.getInt("max_size")+" reqsize "+reqSize+" sourceBitmap "+sourceBitmap);
        }

        // If neither path produced a bitmap, shows a centred toast and finishes; the return keeps
        // the layout from being built without a picture.
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(this, R.string.could_not_load_photo, Toast.LENGTH_LONG);
            // Halves the toast's default offsets so it sits nearer the middle.
            toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
            toast.show();
            finish();
            return;
        }

        setContentView(R.layout.activity_mirror);

        initViews();

        functionFlipper = (ViewFlipper) findViewById(R.id.function_view_flipper);
        // Draws the flipper above its siblings in the layout.
        functionFlipper.bringToFront();

        // The order of this array sets the page index of each button used by showFunctionPage.
        FotoBottomButton[] buttons = new FotoBottomButton[]{
            (FotoBottomButton) findViewById(R.id.button_mirror),
            (FotoBottomButton) findViewById(R.id.button_mirror_shape),
            (FotoBottomButton) findViewById(R.id.button_mirror_ratio),
            (FotoBottomButton) findViewById(R.id.button_mirror_filter),
            (FotoBottomButton) findViewById(R.id.button_mirror_text),
        };

        functionController = new BottomButtonController(this, buttons, functionFlipper);
        footerContainer.bringToFront();
        // Opens on the mirror page.
        showFunctionPage(0);

        // When done the laying out, need to initialize Canvas layouts
        mainLayout.post(() -> {
            setupViews();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both checks cover the early finish in onCreate, where no bitmap was loaded and
        // setupViews never ran.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }

        if (effectView != null) {
            effectView.release(false);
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
}
