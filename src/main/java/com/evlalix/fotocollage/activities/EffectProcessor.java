/*
 * Keeps one source bitmap and makes an edited copy of it by running blur, filter, overlay and
 * texture, in that order, through CollageProvider's static helpers. Each new result is reported to
 * the Listener. setParam only changes the working EffectParams; nothing is redrawn until render is
 * called. saveParams and restoreParams keep a snapshot so changes can be rolled back. release
 * recycles both bitmaps.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.graphics.Bitmap;

import model.EffectParams;

import util.LogUtil;

public class EffectProcessor {
    private static final String TAG = "r";
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private EffectParams params;
    private EffectParams savedParams;
    private final Context context;
    private Listener listener;

    public interface Listener {
        void onRendered(EffectProcessor effectProcessor, Bitmap bitmap);
    }

    public EffectProcessor(Context context, Bitmap bitmap) {
        this.context = context;
        if (bitmap != null) {
            this.sourceBitmap = bitmap;
            this.resultBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        this.params = new EffectParams();
        // The snapshot starts equal to the defaults, so restoreParams before any saveParams
        // returns to an unedited image.
        this.savedParams = new EffectParams(this.params);
    }

    public void render() {
        if (LogUtil.isValid(this.resultBitmap)) {
            this.resultBitmap.recycle();
        }
        // Each render starts from a fresh copy of the source, so effects never pile up across
        // renders. The old result is recycled first.
        this.resultBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Each helper's return value replaces resultBitmap, so the next step works on the previous
        // step's output.
        this.resultBitmap = CollageProvider.applyBlur(this.params.blur, this.resultBitmap);
        this.resultBitmap = CollageProvider.applyFilter(this.params.filter, this.resultBitmap);
        this.resultBitmap = CollageProvider.applyOverlay(this.context, this.params.overlay, this.resultBitmap);
        this.resultBitmap = CollageProvider.applyTexture(this.context, this.params.texture, this.resultBitmap);
        if (this.listener != null) {
            this.listener.onRendered(this, this.resultBitmap);
        }
    }

    public void release() {
        if (LogUtil.isValid(this.resultBitmap)) {
            this.resultBitmap.recycle();
        }
        if (LogUtil.isValid(this.sourceBitmap)) {
            this.sourceBitmap.recycle();
        }
    }

    public Bitmap getResultBitmap() {
        return this.resultBitmap;
    }

    public EffectParams getParams() {
        return this.params;
    }

    /**
     * Clears the parameters and publishes a plain copy of the source without running any effect.
     * The saved snapshot is left unchanged.
     */
    public void reset() {
        if (LogUtil.isValid(this.resultBitmap)) {
            this.resultBitmap.recycle();
        }
        this.params.reset();
        this.resultBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (this.listener != null) {
            this.listener.onRendered(this, this.resultBitmap);
        }
    }

    public void restoreParams() {
        // A copy is taken so that later setParam calls cannot alter the snapshot.
        this.params = new EffectParams(this.savedParams);
        render();
    }

    public void saveParams() {
        this.savedParams = new EffectParams(this.params);
    }

    /**
     * Type codes are the bit values 1, 2, 4, 8 and 16 that EffectFragment sends. Type 2 is
     * accepted but stores nothing, and unknown types are only logged.
     */
    public void setParam(int type, int param) {
        switch (type) {
            case 1:
                this.params.filter = param;
                return;
            case 2:
                return;
            case 4:
                this.params.overlay = param;
                return;
            case 8:
                this.params.texture = param;
                return;
            case 16:
                this.params.blur = param;
                return;
            default:
                LogUtil.log(2, TAG, "effectSet unknown type " + type);
                return;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
