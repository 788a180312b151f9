/*
 * Main-menu tile that inflates a background container, an icon and a label, and swaps to pressed
 * drawables while touched. It keeps a fixed 156 by 168 aspect. configure supplies the label string
 * and the four drawable ids and paints the normal state; touches before it runs use zero ids. Icon
 * size and margins come from small or large dimension resources, depending on screen width.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.asterplay.photocollage.R;

import util.LogUtil;

public class FotoMainFunctionLayout extends FrameLayout {

    private FrameLayout container;
    private ImageView icon;
    private TextView label;
    private int iconPressed;
    private int iconNormal;
    private int backgroundPressed;
    /**
     * These are drawable resource ids set by configure, and they stay 0 until then.
     */
    private int backgroundNormal;

    public FotoMainFunctionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_mainfunction, this);
        this.container = (FrameLayout) findViewById(R.id.fl_mainfunction);
        this.icon = (ImageView) findViewById(R.id.iv_mainfunction);
        this.label = (TextView) findViewById(R.id.tv_mainfunction);

        setOnTouchListener((v, event) -> onTouch(v, event));
        // These are the params objects the children already hold, so editing their fields takes
        // effect when the tile is first laid out.
        FrameLayout.LayoutParams iconLp = (LayoutParams) this.icon.getLayoutParams();
        FrameLayout.LayoutParams textLp = (LayoutParams) this.label.getLayoutParams();

        // A width of at most 400 from getScreenWidthDp selects the min dimensions; anything wider
        // selects the max ones.
        if (LogUtil.getScreenWidthDp(getContext()) <= 400) {
            iconLp.width = (int) getResources().getDimension(R.dimen.collage_mainicon_minwidth);
            iconLp.height = (int) getResources().getDimension(R.dimen.collage_mainicon_minheight);
            iconLp.topMargin = (int) getResources().getDimension(R.dimen.collage_mainicon_minmargintop);
            textLp.bottomMargin = (int) getResources().getDimension(R.dimen.collage_maintext_minmarginbottom);
        } else {
            iconLp.width = (int) getResources().getDimension(R.dimen.collage_mainicon_maxwidth);
            iconLp.height = (int) getResources().getDimension(R.dimen.collage_mainicon_maxheight);
            iconLp.topMargin = (int) getResources().getDimension(R.dimen.collage_mainicon_maxmargintop);
            textLp.bottomMargin = (int) getResources().getDimension(R.dimen.collage_maintext_maxmarginbottom);
        }
    }

    /**
     * Down shows the pressed look, while up and cancel restore the normal one. Every branch
     * returns false, so clicks still fire.
     */
    private boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.container.setBackgroundResource(this.backgroundPressed);
                this.icon.setImageResource(this.iconPressed);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.container.setBackgroundResource(this.backgroundNormal);
                this.icon.setImageResource(this.iconNormal);
                return false;
            default:
                return false;
        }
    }

    /**
     * labelNo is a string resource id, passed to setText(int).
     */
    public void configure(int labelNo, int backgroundNormal, int backgroundPressed, int iconNormal, int iconPressed) {
        this.backgroundNormal = backgroundNormal;
        this.backgroundPressed = backgroundPressed;
        this.iconNormal = iconNormal;
        this.iconPressed = iconPressed;

        this.container.setBackgroundResource(this.backgroundNormal);
        this.icon.setImageResource(this.iconNormal);
        this.label.setText(labelNo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width at 168/156 with integer division; for example, width 312 gives 336
        // and width 100 gives 107. The incoming height mode is kept with this size.
        int measuredHeight = (width * 168) / 156;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.getMode(heightMeasureSpec)));
    }
}
