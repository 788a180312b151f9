/*
 * Holds the state that links the canvas to its tools: which tool is open (effect panel, border
 * panel or text panel), the text being edited, and the path of the last save. Toolbar, cancel/ok
 * and back events all go through handleOtherClick and handleBack, which check the text first, then
 * effectOpen, then panelOpen, so each one closes only the innermost open tool. A text is edited as
 * a floating CanvasTextView over mainLayout, and only when it is applied does its data move onto
 * the EffectView under getTextMatrix. Saving first applies any pending text, renders the file,
 * then runs the saving page, and the saved screen opens when that page returns.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.views.canvastext.CanvasTextData;
import com.evlalix.fotocollage.views.canvastext.CanvasTextView;

import ads.AdManager;
import util.ActivityUtil;

/**
 * Base of the editors: the toolbar (back, title, save), the canvas host mainLayout, the footer,
 * the effect panel over the canvas's photos, the text panel, the exit dialog and the save that
 * runs the saving page and opens the saved screen. Subclasses hand out their canvas and the
 * matrix texts are placed under.
 */
public abstract class PhotoEditActivity extends FullscreenActivity {
    /**
     * Lets onActivityResult tell the saving page's return apart from other results.
     */
    private static final int REQUEST_SAVE = 2;

    /** The toolbar holds textTitleBar (back, title, save) and titleBar (cancel, name, ok). */
    protected FrameLayout toolbar;
    protected LinearLayout textTitleBar;
    protected LinearLayout titleBar;
    protected TextView titleText;
    protected ImageView customCancelButton;
    protected FotoMainLayout mainLayout;
    protected View footerContainer;
    protected EffectFragment effectFragment;
    /** Set by the subclass once its canvas exists. */
    protected boolean canSave;
    /** When the keyboard closes, the typed text goes into the text being edited. */
    protected final ActivityUtil.KeyboardListener keyboardListener = (shown, height) -> {
        // Only a keyboard closing matters: whatever was typed is committed to the current text.
        if (!shown) {
            finishTextInput();
        }
    };

    private TextEditFragment textFragment;
    private CanvasTextView currentText;
    private EditText textInput;
    /**
     * effectOpen and panelOpen decide where cancel, ok and back go; they are checked in that
     * order.
     */
    private boolean effectOpen;
    private boolean panelOpen;
    /**
     * Kept across the saving page so onActivityResult can hand it to the saved screen.
     */
    private String savedPath;

    protected abstract EffectView getCollageView();

    protected abstract Matrix getTextMatrix();

    /** Looks up the shared views; call after setContentView. */
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        textTitleBar = findViewById(R.id.text_title);
        titleBar = findViewById(R.id.custom_title);
        titleText = findViewById(R.id.custom_titlename);
        customCancelButton = findViewById(R.id.custom_cancel);
        mainLayout = findViewById(R.id.main_layout);
        footerContainer = findViewById(R.id.footer_button_container);
        textInput = findViewById(R.id.text_input);
        // The keyboard's action key commits the text; returning true consumes the event.
        textInput.setOnEditorActionListener((v, actionId, event) -> {
            finishTextInput();
            return true;
        });
    }

    /** Mode 0 shows the plain toolbar; any other mode the cancel/ok bar. */
    protected void setMode(int mode) {
        textTitleBar.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        titleBar.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
    }

    /** Hook: a panel that ends with cancel/ok (the border panel) opens. */
    protected void openBorderPanel() {
        panelOpen = true;
    }

    /** Hook: that panel closes; cancelled is true when its values go back. */
    protected void closeBorderPanel(boolean cancelled) {
        panelOpen = false;
    }

    /** Hook: the editor's values go back to their defaults. */
    protected void resetToDefaults() {
    }

    /** Hook: a tool (effects, text) has closed and the canvas is the editor's again. */
    protected void onToolClosed() {
        setMode(0);
    }

    /** Opens the effect panel on the given tab (out of 0..4: the one last shown). */
    protected void startEffect(int tab) {
        EffectView view = getCollageView();
        // The snapshot is taken before the panel opens, so cancelEffect returns to the values as
        // they were at this moment.
        view.startEffect();
        // One fragment is reused across openings; setCallback points it at the current canvas.
        if (effectFragment == null) {
            effectFragment = new EffectFragment(this, view);
        } else {
            effectFragment.setCallback(view);
        }
        effectFragment.setCurrentTab(tab);
        showTool(effectFragment);
        effectOpen = true;
        titleText.setText(R.string.adjust);
        // Any non-zero mode swaps in the cancel/ok bar.
        setMode(2);
    }

    /** Closes the effect panel, restoring the photos as they were when it opened. */
    protected void cancelEffect() {
        // Restores the photos first, then takes the panel down and hands the canvas back.
        getCollageView().cancelEffect();
        closeEffect();
    }

    private void closeEffect() {
        effectOpen = false;
        hideTool(effectFragment);
        onToolClosed();
    }

    private void showTool(Fragment fragment) {
        // commitNow attaches the fragment synchronously before the container is shown, and replace
        // keeps only one tool in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        // Brought to the front so the tool is drawn above the canvas and its texts.
        findViewById(R.id.fragment_container).bringToFront();
    }

    private void hideTool(Fragment fragment) {
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        // The container is hidden even when the tool was never created.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
    }

    /**
     * Opens the text panel on text; null adds a new text in the middle of the picture.
     */
    protected void editCanvasTextView(@Nullable CanvasTextView text) {
        if (text == null) {
            RectF rect = mainLayout.getEffectRectF();
            // A new text starts at the centre of the picture rectangle and is given the picture's
            // width.
            text = new CanvasTextView(this, getString(R.string.text_default), (int) rect.width(), rect.centerX(), rect.centerY(), null,
                    icon(R.mipmap.ic_text_edit_normal), icon(R.mipmap.ic_text_scale_normal), icon(R.mipmap.ic_text_copy_normal), icon(R.mipmap.ic_text_close_normal),
                    icon(R.mipmap.ic_text_edit_press), icon(R.mipmap.ic_text_scale_press), icon(R.mipmap.ic_text_copy_press), icon(R.mipmap.ic_text_close_press));
            text.setListener(textListener);
            mainLayout.addView(text);
        }
        // Only one text is selected at a time, so the previous one is deselected.
        if (currentText != null && currentText != text) {
            currentText.setTextSelected(false);
        }
        currentText = text;
        text.setTextSelected(true);
        text.bringToFront();
        // The text panel is created once and then retargeted to each text.
        if (textFragment == null) {
            textFragment = new TextEditFragment(this, text);
            textFragment.setListener(textActionListener);
        } else {
            textFragment.setCanvasText(text);
        }
        showTool(textFragment);
    }

    private Bitmap icon(int resId) {
        // Decodes a fresh bitmap on every call, so each new or copied text decodes eight icons.
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Puts the text being edited on the picture, under the canvas's matrix, and closes the text
     * panel.
     */
    protected void applySelectedText() {
        if (currentText == null) {
            return;
        }
        // Typing still in progress is committed first, so the applied text carries it.
        finishTextInput();
        CanvasTextData data = currentText.getTextData();
        // The text's transform is recomputed with the canvas matrix, so it is drawn in the
        // picture's coordinates rather than the view's.
        data.updateTransform(getTextMatrix());
        getCollageView().texts.add(data);
        // The floating view goes once its data belongs to the canvas; because it is currentText,
        // this also closes the text panel.
        removeText(currentText);
        getCollageView().invalidate();
    }

    private void removeText(CanvasTextView text) {
        mainLayout.removeView(text);
        // Removing a text that is not the current one leaves the panel open on the current text.
        if (text == currentText) {
            currentText = null;
            hideTool(textFragment);
            onToolClosed();
        }
    }

    private void showTextInput(CanvasTextView text) {
        currentText = text;
        textInput.setText(text.getMessage());
        textInput.setVisibility(View.VISIBLE);
        textInput.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, 0);
    }

    private void finishTextInput() {
        // The action key and the keyboard listener can both call this; the visibility check makes
        // the second call do nothing.
        if (textInput.getVisibility() != View.VISIBLE) {
            return;
        }
        textInput.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        // Empty input keeps the old message, so a text is never set blank.
        if (currentText != null && textInput.length() > 0) {
            currentText.setText(textInput.getText().toString(), (int) mainLayout.getEffectRectF().width());
        }
    }

    private void copyText(CanvasTextView text) {
        RectF rect = mainLayout.getEffectRectF();
        // The copy starts at the same centre and takes the original's text data.
        CanvasTextView copy = new CanvasTextView(this, text.getMessage(), (int) rect.width(), text.getCenterX(), text.getCenterY(), text.getTextData(),
                icon(R.mipmap.ic_text_edit_normal), icon(R.mipmap.ic_text_scale_normal), icon(R.mipmap.ic_text_copy_normal), icon(R.mipmap.ic_text_close_normal),
                icon(R.mipmap.ic_text_edit_press), icon(R.mipmap.ic_text_scale_press), icon(R.mipmap.ic_text_copy_press), icon(R.mipmap.ic_text_close_press));
        copy.setListener(textListener);
        mainLayout.addView(copy);
        // The copy becomes the selected text and the panel moves to it.
        editCanvasTextView(copy);
    }

    /** Corner taps: top left closes the text, top right edits it, bottom left copies it. */
    private final CanvasTextView.TextListener textListener = new CanvasTextView.TextListener() {
        @Override
        public void onTextTap(CanvasTextView view) {
            editCanvasTextView(view);
        }

        @Override
        public void onTopLeftTap(CanvasTextView view) {
            removeText(view);
        }

        @Override
        public void onTopRightTap(CanvasTextView view) {
            showTextInput(view);
        }

        @Override
        public void onBottomLeftTap(CanvasTextView view) {
            copyText(view);
        }

        @Override
        public void onTouchDown(CanvasTextView view) {
            // A touch selects the text just as a tap does, so dragging a text also makes it the
            // current one.
            editCanvasTextView(view);
        }
    };

    private final TextEditFragment.TextActionListener textActionListener = new TextEditFragment.TextActionListener() {
        @Override
        public void onEdit(CanvasTextView text) {
            showTextInput(text);
        }

        @Override
        public void onCopy(CanvasTextView text) {
            copyText(text);
        }

        @Override
        public void onClose(CanvasTextView text) {
            // Closing the panel puts the text on the picture instead of discarding it.
            applySelectedText();
        }
    };

    /** The layouts' android:onClick target on a screen that has no handler of its own. */
    public void myClickHandler(View view) {
        // Everything is sent to handleOtherClick, so such screens get only the shared toolbar,
        // cancel/ok and effect handling.
        handleOtherClick(view.getId());
    }

    /** The clicks the subclasses' myClickHandler leaves over: toolbar, cancel/ok, effect tabs. */
    protected void handleOtherClick(int id) {
        if (id == R.id.toolbar_left_icon) {
            onBackPressed();
        } else if (id == R.id.toolbar_right_text) {
            saveImage();
        } else if (id == R.id.custom_cancel) {
            // The effect panel wins over the border panel; with neither open, cancel does nothing.
            if (effectOpen) {
                cancelEffect();
            } else if (panelOpen) {
                closeBorderPanel(true);
            }
        } else if (id == R.id.custom_ok) {
            if (effectOpen) {
                // Ok keeps the new effect values and just closes the panel.
                closeEffect();
            } else if (panelOpen) {
                closeBorderPanel(false);
            }
        } else if (effectFragment != null) {
            // Any other id goes to the effect panel, for its tabs and buttons.
            effectFragment.onButtonClicked(id);
        }
    }

    /** Back closes the open tool or panel first; true when it did. */
    protected boolean handleBack() {
        // Same priority as the clicks: an edited text is applied rather than dropped, then the
        // effect panel is cancelled, then the border panel.
        if (currentText != null) {
            applySelectedText();
            return true;
        }
        if (effectOpen) {
            cancelEffect();
            return true;
        }
        if (panelOpen) {
            closeBorderPanel(true);
            return true;
        }
        return false;
    }

    protected void showExitDialog() {
        // Any confirmation from the dialog finishes the editor without saving.
        new MessageDialog(this, R.layout.dialog_exit).setCallback((i, s) -> finish()).show();
    }

    /** Shows the editor's banner (portrait ratios leave room for it). */
    protected void showAd() {
        AdManager.showBanner(this, "YOUR_AD_UNIT_ID", (CardView) findViewById(R.id.main_ad), "Editor");
    }

    /** Takes the banner down again for the other ratios. */
    protected void resumeAd() {
        AdManager.hideBanner(this, "YOUR_AD_UNIT_ID", (CardView) findViewById(R.id.main_ad));
    }

    /**
     * Renders the canvas to a file, then runs the saving page; the saved screen opens when the
     * page closes.
     */
    private void saveImage() {
        // Without a canvas there is nothing to render, so the tap is ignored.
        if (!canSave) {
            return;
        }
        // Any text still being edited is applied first, so it appears in the saved file.
        applySelectedText();
        // 0, 0 renders at the view's own size; a null path stops here with a toast.
        savedPath = getCollageView().saveImage(0, 0);
        if (savedPath == null) {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, FotoMaskActivity.class);
        intent.putExtra("mask_type", 2);
        // The saving page runs as mask_type 2, with 3000 passed as waitprogress_total_time.
        intent.putExtra("waitprogress_total_time", 3000);
        startActivityForResult(intent, REQUEST_SAVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the saved screen opens however the saving page closes,
        // once a save has produced a path.
        if (requestCode == REQUEST_SAVE && savedPath != null) {
            Intent intent = new Intent(this, ImageSavedActivity.class);
            intent.putExtra("imagePath", savedPath);
            startActivity(intent);
        }
    }
}
