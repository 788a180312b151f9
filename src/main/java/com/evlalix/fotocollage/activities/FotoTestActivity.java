/*
 * A test screen that hooks a fixed layout into the inherited photo-edit machinery and into a
 * FotoTestView. On create it fills the parent's toolbar and title fields and builds a 300 by 300
 * CollageEffectView from the app logo, which the parent reaches through getCollageView. It then
 * binds five buttons. The first starts an effect. The other four switch the test view's
 * Porter-Duff blend mode and ask it to repaint.
 */
package com.evlalix.fotocollage.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.asterplay.photocollage.R;

public class FotoTestActivity extends PhotoEditActivity  {
    private FotoTestView testView;

    /**
     * Effect view handed to the parent class through getCollageView. It is created in onCreate, so
     * it is null before then.
     */
    private CollageEffectView collageBuilder;


    private void onCancelClick(View v) {
        cancelEffect();
    }

    private void onBackClick(View v) {
        finish();
    }


    private void onAdjustClick(View v) {
        // Starts the inherited effect with code 10. The title bar's cancel button calls the
        // inherited cancelEffect.
        startEffect(10);
    }
    private void onSrcModeClick(View v) {
        // setXferMode only stores the mode, so each of these handlers must request a redraw for
        // the change to show.
        testView.setXferMode(PorterDuff.Mode.SRC);
        testView.postInvalidate();
    }

    private void onSrcOutModeClick(View v) {
        testView.setXferMode(PorterDuff.Mode.SRC_OUT);
        testView.postInvalidate();
    }

    private void onSrcOverModeClick(View v) {
        testView.setXferMode(PorterDuff.Mode.SRC_OVER);
        testView.postInvalidate();
    }

    private void onSrcAtopModeClick(View v) {
        testView.setXferMode(PorterDuff.Mode.SRC_ATOP);
        testView.postInvalidate();
    }

    @Override
    protected EffectView getCollageView() {
        return collageBuilder;
    }

    @Override
    protected Matrix getTextMatrix() {
        // No text transform is supplied for this screen.
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // These fields are not declared in this class, so they belong to the parent activity. They
        // are filled here from this screen's own layout.
        toolbar = (FrameLayout) findViewById(R.id.toolbar);
        textTitleBar = (LinearLayout) findViewById(R.id.text_title);
        titleBar = (LinearLayout) findViewById(R.id.custom_title);
        titleText = (TextView) findViewById(R.id.custom_titlename);
        customCancelButton = (ImageView) findViewById(R.id.custom_cancel);
        customCancelButton.setOnClickListener( (v1)  -> onCancelClick(v1));

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);

        // The logo is decoded once and given to a collage view with a fixed 300 by 300 size.
        collageBuilder = new CollageEffectView(getApplicationContext(), b, 300, 300);
        ImageView leftIcon = ((ImageView)findViewById(R.id.toolbar_left_icon));
        leftIcon.setOnClickListener( (v1) -> onBackClick(v1));

        testView = (FotoTestView) findViewById(R.id.test_view);

        Button b1 = (Button) findViewById(R.id.button_01);
        b1.setOnClickListener( (v1) -> onAdjustClick(v1));

        // The same local is reused for each button, since only the registered listener matters
        // afterwards.
        b1 = (Button) findViewById(R.id.button_02);
        b1.setOnClickListener( (v1) -> onSrcModeClick(v1));
        b1 = (Button) findViewById(R.id.button_03);
        b1.setOnClickListener( (v1) -> onSrcOutModeClick(v1));
        b1 = (Button) findViewById(R.id.button_04);
        b1.setOnClickListener( (v1) -> onSrcOverModeClick(v1));
        b1 = (Button) findViewById(R.id.button_05);
        b1.setOnClickListener( (v1) -> onSrcAtopModeClick(v1));

    }

}
