/*
 * Frame layout that adds an effect view as a child and exposes that view's effect rectangle, or
 * null when none has been set.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FotoMainLayout extends FrameLayout {

    private EffectView effectView;

    public FotoMainLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RectF getEffectRectF() {
        return this.effectView != null ? this.effectView.getEffectRectF() : null;
    }

    /**
     * Each call adds the new view as a child; an earlier one stays in the layout but is no longer
     * the one queried.
     */
    public void setEffectabeView(EffectView newEffect) {
        this.effectView = newEffect;
        addView(this.effectView);
    }
}
