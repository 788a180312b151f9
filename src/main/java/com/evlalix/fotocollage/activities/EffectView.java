/*
 * Keeps two kinds of state for the editing canvas: the list of texts drawn over the picture, and a
 * frame index that lives here because the photos' processors keep no frame. An effect session is
 * startEffect, then any number of setEffectParameter calls, then either cancelEffect or simply
 * leaving the new values in place. Every photo operation goes through whatever getEffectedBitmaps
 * returns at that moment, so the subclass decides which photos a change touches. After each render
 * the frame is drawn again over the results, and the view is invalidated.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.view.View;

import com.evlalix.fotocollage.views.canvastext.CanvasTextData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import model.EffectParams;

/**
 * Base of the editing canvases (the mirror view, the collage view). It keeps the texts placed on
 * the picture and runs the effect panel over the photos its subclass hands out through
 * getEffectedBitmaps: startEffect saves their parameters, cancelEffect restores them, and a
 * parameter change renders them and redraws. As the panel's CollageProvider it is passed to
 * EffectFragment.
 */
public abstract class EffectView extends View implements CollageProvider {

    /**
     * Kept for the files folders in saveBitmap and for CollageProvider.applyEffect.
     */
    protected final Context context;
    /** Texts applied to the picture, each drawn under its own transform. */
    public ArrayList<CanvasTextData> texts = new ArrayList<>();
    /** True once the view has a size, so it can draw and take touches. */
    protected boolean ready;
    /**
     * 0 means no frame; it is set only by a type 2 parameter and cleared by resetEffects.
     */
    private int frameIndex;
    /**
     * Snapshot of frameIndex taken by startEffect and brought back by cancelEffect.
     */
    private int savedFrameIndex;
    private OnEffectReadyListener onEffectReadyListener;

    public interface OnEffectReadyListener {
        /** A parameter change has been rendered. */
        void onEffectReady();
    }

    public EffectView(Context context) {
        super(context);
        this.context = context;
    }

    /** The rectangle of the view the picture fills; texts are clipped to it. */
    public abstract RectF getEffectRectF();

    /** The photos the effect panel works on now (the selected one, or all). */
    protected abstract EffectProcessor[] getEffectedBitmaps();

    /** Renders the picture at the given size (0 for the view's size), saves it, returns its path or null. */
    public abstract String saveImage(int outWidth, int outHeight);

    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height leaves the view not ready, for example before the first layout.
        ready = w > 0 && h > 0;
    }

    /** Draws every text under its transform and the canvas's matrix, clipped to rect. */
    public void drawTexts(Canvas canvas, RectF rect) {
        // The outer save/restore undoes the clip after the loop; the inner pair per text keeps one
        // text's transform from adding onto the next.
        canvas.save();
        canvas.clipRect(rect);
        for (CanvasTextData text : texts) {
            canvas.save();
            canvas.concat(text.transform);
            text.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Writes the bitmap as a JPEG named prefix + ".jpg" in the app's pictures folder (its files
     * folder when there is no external storage) and returns the file's path.
     */
    public String saveBitmap(Bitmap bitmap, String prefix) throws IOException {
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to internal files.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result of mkdirs is ignored; if the folder still does not exist, FileOutputStream
        // throws and the IOException reaches the caller.
        dir.mkdirs();
        // A second save with the same prefix overwrites the earlier file.
        File file = new File(dir, prefix + ".jpg");
        // try-with-resources closes the stream even when compress fails and the exception is
        // thrown.
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95; compress returning false becomes an IOException, so a returned
            // path always names a written file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("compress failed " + file);
            }
        }
        return file.getAbsolutePath();
    }

    public void setOnEffectReadyListener(OnEffectReadyListener listener) {
        this.onEffectReadyListener = listener;
    }

    /** Opens an effect session: the current parameters become the ones cancelEffect returns to. */
    public void startEffect() {
        // Only the frame index is saved here; the photos' own parameters are saved by the hook.
        savedFrameIndex = frameIndex;
        onStartEffect();
    }

    /** Ends the session, restoring the parameters saved by startEffect. */
    public void cancelEffect() {
        frameIndex = savedFrameIndex;
        // Order matters: the saved parameters are restored and rendered first, then applyFrame
        // draws the restored frame over those fresh results, then the view redraws.
        onReleaseEffect();
        applyFrame();
        onRedraw();
    }

    /** Hook: saves the photos' parameters. */
    protected void onStartEffect() {
        // Runs over the current getEffectedBitmaps, so onReleaseEffect restores the right photos
        // only if the selection has not changed during the session.
        for (EffectProcessor processor : getEffectedBitmaps()) {
            processor.saveParams();
        }
    }

    /** Hook: restores and renders the photos' saved parameters. */
    protected void onReleaseEffect() {
        for (EffectProcessor processor : getEffectedBitmaps()) {
            processor.restoreParams();
        }
    }

    /** Hook: redraws after the photos changed. */
    protected void onRedraw() {
        invalidate();
    }

    /** The frame (type 2) is drawn over each rendered photo, since EffectProcessor keeps no frame. */
    private void applyFrame() {
        // With no frame there is nothing to draw over the rendered photos.
        if (frameIndex == 0) {
            return;
        }
        for (EffectProcessor processor : getEffectedBitmaps()) {
            // Draws frame frameIndex (effect type 2) straight onto each processor's result bitmap.
            CollageProvider.applyEffect(context, 2, frameIndex, processor.getResultBitmap());
        }
    }

    @Override
    public EffectParams getCurrentParameter() {
        EffectProcessor[] processors = getEffectedBitmaps();
        // The first photo stands for the whole set; with no photos the panel gets a fresh default
        // EffectParams.
        return processors.length > 0 ? processors[0].getParams() : new EffectParams();
    }

    @Override
    public int getCurrentFrameIndex() {
        return frameIndex;
    }

    @Override
    public void setEffectParameter(int type, int value) {
        // The frame index is kept here as well as being passed to setParam, so applyFrame can
        // redraw it after every render.
        if (type == 2) {
            frameIndex = value;
        }
        for (EffectProcessor processor : getEffectedBitmaps()) {
            processor.setParam(type, value);
            // Each photo is re-rendered from its parameters, which leaves no frame; for example,
            // with frameIndex 3 a brightness change renders every photo and then applyFrame draws
            // frame 3 over each again.
            processor.render();
        }
        applyFrame();
        onRedraw();
        // The listener is optional and is told only after rendering and redrawing are done.
        if (onEffectReadyListener != null) {
            onEffectReadyListener.onEffectReady();
        }
    }

    @Override
    public void resetEffects() {
        // No applyFrame is needed because the frame is now 0; unlike setEffectParameter, no
        // listener is notified.
        frameIndex = 0;
        for (EffectProcessor processor : getEffectedBitmaps()) {
            processor.reset();
        }
        onRedraw();
    }
}
