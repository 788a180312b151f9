/*
 * Bottom bar button that inflates an icon and a label and styles them from XML attributes: text,
 * icon, normal and selected colors, a flipper index and a button flag. reset paints the normal
 * state, and highlight tints both parts with the selected color. A touch listener highlights on
 * press. On release it resets only when the button flag is set, so a tab-like button keeps its
 * highlight until reset is called from outside. The flipper index is only stored for callers and
 * defaults to -1.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.asterplay.photocollage.R;


public class FotoBottomButton extends LinearLayout {

    private ImageView icon;
    private TextView label;
    private int iconResId;
    private String text;

    private int textColor;

    private int selectedColor;

    private int flipperIndex;
    private boolean isButton;

    public FotoBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_bottom_button, this);
        this.icon = (ImageView) findViewById(R.id.iv_bottom_button);
        this.label = (TextView) findViewById(R.id.tv_bottom_button);

        // The -1 default also covers inflation without attributes, where reset is never called and
        // the icon and label keep their layout defaults.
        this.flipperIndex = -1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FotoBottomButton);
            this.text = typedArray.getString(R.styleable.FotoBottomButton_fbb_text);
            this.iconResId = typedArray.getResourceId(R.styleable.FotoBottomButton_fbb_icon, 0);
            // A missing color attribute reads as 0, and reset then uses that value for both the
            // label color and the icon tint.
            this.textColor = typedArray.getColor(R.styleable.FotoBottomButton_fbb_text_color, 0);
            this.selectedColor = typedArray.getColor(R.styleable.FotoBottomButton_fbb_text_selected_color, 0);
            this.flipperIndex = typedArray.getInt(R.styleable.FotoBottomButton_fbb_flipper, -1);
            this.isButton = typedArray.getBoolean(R.styleable.FotoBottomButton_fbb_is_button, false);
            typedArray.recycle();
            reset();
        }
        setOnTouchListener((view, event) -> onTouch(view, event));
    }

    /**
     * Every branch returns false, so after the visual change the event still reaches normal click
     * handling.
     */
    private boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                highlight();
                return false;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            case MotionEvent.ACTION_UP: {
                if (this.isButton) {
                    reset();
                }
                return false;
            }
            default:
                return false;
        }
    }

    public void highlight() {
        // The label is tinted only when a text was given, because reset hides it otherwise; the
        // icon is always tinted.
        if (this.text != null) this.label.setTextColor(this.selectedColor);
        this.icon.setColorFilter(this.selectedColor);
    }

    public void reset() {
        if (this.text == null) this.label.setVisibility(GONE);
        else {
            this.label.setText(this.text);
            this.label.setTextColor(this.textColor);
        }
        this.icon.setImageResource(this.iconResId);
        this.icon.setColorFilter(this.textColor);
    }

    public int getFlipperIndex() {
        return flipperIndex;
    }

    public void setFlipperIndex(int flipperIndex) {
        this.flipperIndex = flipperIndex;
    }

    public void setIsButton(boolean isButton) {
        this.isButton = isButton;
    }
}
