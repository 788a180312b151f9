/*
 * Shows one of twenty mirror-and-repeat collage layouts of a single photo and lets the user pan
 * the crop by dragging. setSize rebuilds the flip matrices and, for three grids (two cells side by
 * side, two stacked, two by two), the destination cells in view pixels and the source crop in
 * source pixels; with newRegions it also rebuilds the regions array, which ties each crop to its
 * cells and matrices. onDraw draws regions[currentIndex] through drawRegion, and touch drags move
 * that region's crop through moveRect. saveImage re-lays the view out at a larger size through
 * renderBitmap, then lays it out again at the output size and puts the crop back. Regions hold the
 * layout rects by reference, so a layout without newRegions leaves them on the rects from the last
 * createRegions.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.asterplay.photocollage.R;

import util.LogUtil;

@SuppressLint("ViewConstructor")
class CollageEffectView extends EffectView {

    private static final String TAG = CollageEffectView.class.getSimpleName();
    /**
     * Mirror matrices over the whole view, rebuilt in place by resetMatrices, so regions holding
     * them follow a new view size without being rebuilt.
     */
    private final Matrix flipXMatrix = new Matrix();
    private final Matrix flipYMatrix = new Matrix();
    private final Matrix flipXYMatrix = new Matrix();
    /**
     * Identity matrix, for regions whose second copy is drawn without a mirror.
     */
    private final Matrix unitMatrix = new Matrix();
    /** The canvas transform of the picture; MirrorActivity hands it to the texts. */
    final Matrix viewMatrix;
    /**
     * Size of the processor's copy of the source; the crops and the pan limits in moveRect are in
     * these pixels.
     */
    private final int sourceHeight;
    private final int sourceWidth;
    /**
     * Grid aspect, 16:16 by default; setAspect only stores it, and the next setSize applies it.
     */
    private float aspectHeight = 16;
    private float aspectWidth = 16;
    private int backgroundColor;
    private EffectProcessor bitmapHolder;
    private boolean flipX;
    private boolean flipY;
    private float lastX;
    private float lastY;
    private Bitmap loadedBitmap;
    /**
     * Scratch matrices for drawRegion's mirrored passes, allocated once in the constructor and
     * refilled on every frame.
     */
    private Matrix regionMatrix;
    private Matrix regionMatrix2;
    private Matrix regionMatrix3;
    private Paint paint;
    private TapListener tapListener;
    private Matrix tempMatrix;

    /**
     * Outer bounds of the side-by-side, stacked and two-by-two grids in view pixels; the loaded
     * overlay and the exported bitmap cover the current one.
     */
    private RectF clipRectA;
    private RectF clipRectB;
    private RectF clipRectC;

    private RectF leftRect;
    private RectF rightRect;

    private RectF topRect;
    private RectF bottomRect;

    private RectF topLeftRect;
    private RectF topRightRect;
    private RectF bottomLeftRect;
    private RectF bottomRightRect;

    private RectF quarterA;
    private RectF quarterB;
    private RectF quarterC;
    private RectF quarterD;

    private RectF mainRect;
    private RectF secondRect;
    private RectF centerRect;

    private RectF centerRectB;

    /**
     * Pan modes picked by the layouts; moveRect pans horizontally for 1, 3 and 6 and vertically
     * for 0, 2 and 5.
     */
    private int sideBySideMode;
    private int stackedMode;
    private int quarterMode;

    /**
     * Index into regions; setCurrentIndex does not check it, so it must stay in 0 to 19.
     */
    private int currentIndex;
    /**
     * Drawn only by renderBitmap, above the texts and stretched over the clip rect.
     */
    private Bitmap overlayBitmap;
    /**
     * Set by loadInBitmap and cleared by selectIndex; drawing of loadedBitmap depends on it.
     */
    private boolean hasLoadedImage;
    /**
     * Size given to the public constructor; selectIndex lays out at it and a touch is split into
     * halves by it.
     */
    private int viewHeight;
    private int viewWidth;

    /**
     * The twenty layouts, filled by createRegions and chosen by currentIndex.
     */
    private Region[] regions;
    boolean ready;

    /**
     * Copies the source into a mutable ARGB_8888 bitmap held by the processor, so the processor
     * works on the copy and not on the caller's bitmap; the sizes are read from that copy.
     */
    private CollageEffectView(Context context, Bitmap sourceBitmap) {
        super(context);

        bitmapHolder = new EffectProcessor(context, sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));

        this.sourceWidth = bitmapHolder.getResultBitmap().getWidth();
        this.sourceHeight = bitmapHolder.getResultBitmap().getHeight();

        viewMatrix = new Matrix();
    }

    /**
     * Must run after resetMatrices and the three layouts, since every Region keeps references to
     * the rects and matrices they just made. Regions built on the same crop rect (mainRect,
     * secondRect, centerRect or centerRectB) share one pan.
     */
    private void createRegions() {
        // Left cell plus its mirror: flipXMatrix maps x to width − x, and leftRect ends on the
        // view's centre line, so the mirrored copy lands exactly on rightRect.
        regions[0] = new Region(Region.HALVES, mainRect, leftRect, leftRect, flipXMatrix, sideBySideMode, clipRectA);
        // layoutPrimary only yields sideBySideMode 1 or 5, so this is 5 or 3. Mode 3 reverses horizontal
        // drags in moveRect.
        regions[1] = new Region(Region.HALVES, mainRect, rightRect, rightRect, flipXMatrix, sideBySideMode == 0 || sideBySideMode == 5 ? sideBySideMode : 3, clipRectA);
        // Top cell plus its vertical mirror; the stacked pair is centred in the view, so
        // flipYMatrix maps topRect onto bottomRect.
        regions[2] = new Region(Region.HALVES, secondRect, topRect, topRect, flipYMatrix, stackedMode, clipRectB);
        // stackedMode is only 0 or 6, so this is 6 or 2. Mode 2 reverses vertical drags.
        regions[3] = new Region(Region.HALVES, secondRect, bottomRect, bottomRect, flipYMatrix, stackedMode == 1 || stackedMode == 6 ? stackedMode : 2, clipRectB);

        // One quadrant drawn as is and then under the X, Y and XY flips, which place mirrored
        // copies in the other three quadrants.
        regions[4] = new Region(Region.QUARTERS, centerRect, topLeftRect, topLeftRect, topLeftRect, topLeftRect, flipXMatrix, flipYMatrix, flipXYMatrix, quarterMode, clipRectC);
        // quarterMode is 0 (vertical pan) or 1 (horizontal pan). The other quadrants swap in 2 or 3, the
        // reversed-drag variants of those.
        regions[5] = new Region(Region.QUARTERS, centerRect, topRightRect, topRightRect, topRightRect, topRightRect, flipXMatrix, flipYMatrix, flipXYMatrix, quarterMode == 0 ? quarterMode : 3, clipRectC);
        regions[6] = new Region(Region.QUARTERS, centerRect, bottomLeftRect, bottomLeftRect, bottomLeftRect, bottomLeftRect, flipXMatrix, flipYMatrix, flipXYMatrix, quarterMode == 1 ? quarterMode : 2, clipRectC);
        regions[7] = new Region(Region.QUARTERS, centerRect, bottomRightRect, bottomRightRect, bottomRightRect, bottomRightRect, flipXMatrix, flipYMatrix, flipXYMatrix, quarterMode == 0 ? 2 : 3, clipRectC);

        // The same crop repeated unmirrored in both cells.
        regions[8] = new Region(Region.HALVES, mainRect, leftRect, rightRect, unitMatrix, sideBySideMode, clipRectA);
        regions[9] = new Region(Region.HALVES, secondRect, topRect, bottomRect, unitMatrix, stackedMode, clipRectB);

        // Under flipXYMatrix the second copy lands on the other cell turned by 180 degrees.
        regions[10] = new Region(Region.HALVES, mainRect, leftRect, leftRect, flipXYMatrix, sideBySideMode, clipRectA);
        regions[11] = new Region(Region.HALVES, secondRect, topRect, topRect, flipXYMatrix, stackedMode, clipRectB);

        // Left column repeated, right column mirrored: topLeftRect under flipXMatrix lands on the
        // top-right quadrant, and bottomLeftRect under viewMatrix stays in place while viewMatrix
        // is the identity set by resetMatrices.
        regions[12] = new Region(Region.QUARTERS, centerRect, topLeftRect, topLeftRect, bottomLeftRect, bottomLeftRect, flipXMatrix, viewMatrix, flipXMatrix, quarterMode, clipRectC);
        regions[13] = new Region(Region.QUARTERS, centerRect, topLeftRect, bottomRightRect, topLeftRect, bottomRightRect, flipXMatrix, flipXMatrix, viewMatrix, quarterMode, clipRectC);
        regions[14] = new Region(Region.QUARTERS, centerRect, bottomLeftRect, topRightRect, bottomLeftRect, topRightRect, flipXMatrix, flipXMatrix, viewMatrix, quarterMode, clipRectC);

        // The half-width crop centerRectB is repeated across four quarter-width strips spanning
        // clipRectA. Pan modes come from sideBySideMode.
        regions[15] = new Region(Region.QUARTERS, centerRectB, quarterA, quarterB, quarterC, quarterD, flipXMatrix, flipXMatrix, viewMatrix, sideBySideMode, clipRectA);
        // clipRectA is centred, so flipXMatrix swaps quarterA with quarterD and quarterB with
        // quarterC; here quarterA and quarterC are drawn plainly and mirrored into quarterD and
        // quarterB.
        regions[16] = new Region(Region.QUARTERS, centerRectB, quarterA, quarterC, quarterC, quarterA, viewMatrix, flipXMatrix, flipXMatrix, sideBySideMode, clipRectA);
        regions[17] = new Region(Region.QUARTERS, centerRectB, quarterB, quarterD, quarterB, quarterD, viewMatrix, flipXMatrix, flipXMatrix, sideBySideMode, clipRectA);
        regions[18] = new Region(Region.QUARTERS, centerRectB, quarterA, quarterB, quarterB, quarterA, viewMatrix, flipXMatrix, flipXMatrix, sideBySideMode, clipRectA);
        regions[19] = new Region(Region.QUARTERS, centerRectB, quarterD, quarterC, quarterC, quarterD, viewMatrix, flipXMatrix, flipXMatrix, sideBySideMode, clipRectA);
    }

    /**
     * Lays out two side-by-side cells, each half the grid width, centred in the view; the grid
     * fills the width unless it would be taller than the view, then it fills the height. Example:
     * 1080×1920 at 16:16 gives 540×1080 cells at y 420.
     */
    private void layoutPrimary(int vWidth, int vHeight) {
        float cscale = 0.5f;
        float width = vWidth * cscale;
        float height = vWidth * (aspectHeight / aspectWidth);
        float startX = 0;
        if (height > vHeight) {
            width = vHeight * cscale * (aspectWidth / aspectHeight);
            // Puts the left cell's right edge on the view's centre line, which the flipXMatrix
            // regions rely on.
            startX += vWidth / 2f - width;
            height = vHeight;
        }
        float startY = 0 + (vHeight - height) / 2f;
        leftRect = new RectF(startX, startY, width + startX, height + startY);
        rightRect = new RectF(leftRect.right, leftRect.top, leftRect.right + width, leftRect.bottom);
        this.clipRectA = new RectF(
                leftRect.left,
                leftRect.top,
                rightRect.right,
                rightRect.bottom
        );

        // area of the source bitmap that is shown, in source pixels
        float srcX = 0;
        float srcY = 0;
        float srcWidth = sourceWidth;
        float srcHeight = sourceHeight;
        sideBySideMode = 1;
        // Crops the source to each cell's aspect (aspectWidth/2 : aspectHeight), centred. It keeps
        // full height when the source is wide enough (sideBySideMode 1, horizontal pan), else full width
        // (sideBySideMode 5, vertical pan). Example: a 1000×800 source at 16:16 crops to 400×800 at x 300.
        if (sourceHeight * aspectWidth <= aspectHeight * 2f * sourceWidth) {
            srcWidth = aspectWidth / aspectHeight * sourceHeight / 2f;
            srcX = (sourceWidth - srcWidth) / 2f;
        } else {
            srcHeight = sourceWidth * 2 * (aspectHeight / aspectWidth);
            srcY = (sourceHeight - srcHeight) / 2f;
            sideBySideMode = 5;
        }
        mainRect = new RectF(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        // Left half of the crop, used by regions 15 to 19.
        centerRectB = new RectF(mainRect.left, mainRect.top, mainRect.left + (mainRect.right - mainRect.left) / 2f, mainRect.bottom);

        // Four strips, each half a cell wide, that together cover clipRectA.
        quarterA = new RectF(startX, startY, startX + width / 2f, startY + height);
        quarterB = new RectF(quarterA.right, quarterA.top, quarterA.right + width / 2f, quarterA.bottom);
        quarterC = new RectF(quarterB.right, quarterB.top, quarterB.right + width / 2f, quarterB.bottom);
        quarterD = new RectF(quarterC.right, quarterC.top, quarterC.right + width / 2f, quarterC.bottom);
    }

    private void layoutVertical(int vWidth, int vHeight) {
        float cscale = 0.5f;
        float width = vWidth * cscale;
        float height = width * (aspectHeight / aspectWidth);
        float startX = 0;
        // The grid is two cells tall: when it would be taller than the view, each cell gets half
        // the height. Example: 1080×1920 at 1:2 gives 480×960 cells at x 60.
        if (height * 2 > vHeight) {
            width = vHeight * cscale * (aspectWidth / aspectHeight);
            height = vHeight * cscale;
            startX += vWidth / 2f - width;
        }
        // Centres the two rows vertically.
        float startY = 0 + (vHeight - height * 2) / 2f;

        topLeftRect = new RectF(startX, startY, startX + width, startY + height);
        topRightRect = new RectF(topLeftRect.right, topLeftRect.top, topLeftRect.right + width, topLeftRect.bottom);
        bottomLeftRect = new RectF(topLeftRect.left, topLeftRect.bottom, topLeftRect.right, topLeftRect.bottom + height);
        bottomRightRect = new RectF(topLeftRect.right, topLeftRect.bottom, topLeftRect.right + width, topLeftRect.bottom + height);

        clipRectC = new RectF(topLeftRect.left, topLeftRect.top, topRightRect.right, bottomRightRect.bottom);

        float maxScale = 1f;
        // Crops the source to aspectWidth:aspectHeight. It keeps full height, centred
        // horizontally, when the source is wider (quarterMode 1, horizontal pan), else full width,
        // centred vertically (quarterMode 0). Example: 1000×800 at 16:16 gives 800×800 at x 100.
        if (sourceHeight * aspectWidth <= 1.0f * sourceWidth * aspectHeight) {
            width = maxScale * sourceHeight * (aspectWidth / aspectHeight);
            startX = (sourceWidth - width) / 2f;
            quarterMode = 1;
            height = maxScale * sourceHeight;
            startY = 0;
        } else {
            height = maxScale * sourceWidth * (aspectHeight / aspectWidth);
            startY = (sourceHeight - height) / 2f;
            startX = 0;
            quarterMode = 0;
            width = maxScale * sourceWidth;
        }
        centerRect = new RectF(startX, startY, startX + width, startY + height);
    }

    private void layoutHorizontal(int vWidth, int vHeight) {
        float cscale = 0.5f;
        float width = vWidth;
        float height = vWidth * cscale * (aspectHeight / aspectWidth);
        float startX = 0;
        // Capped when the pair would be taller than the view: each cell is then half the view
        // tall. Example: 1080×1920 at 1:2 gives 960×960 cells at x 60.
        if (height * 2 > vHeight) {
            width = vHeight * (aspectWidth / aspectHeight);
            height = vHeight * cscale;
            startX += (vWidth - width) / 2f;
        }
        float startY = 0 + (vHeight - height * 2) / 2f;
        topRect = new RectF(startX, startY, startX + width, startY + height);
        bottomRect = new RectF(topRect.left, topRect.bottom, topRect.left + width, topRect.bottom + height);
        clipRectB = new RectF(topRect.left, topRect.top, topRect.right, bottomRect.bottom);

        float l = 0;
        float r = sourceWidth;
        float top = 0;
        float bottom = sourceHeight;
        stackedMode = 0;
        // Crops to the cell aspect 2·aspectWidth:aspectHeight. A narrower source keeps full width
        // and a centred band of height (stackedMode 0, vertical pan); otherwise it keeps full height and
        // a centred band of width (stackedMode 6). Example: 1000×800 at 16:16 gives 1000×500 at y 150.
        if (aspectWidth * 2 * sourceHeight > 1.0f * sourceWidth * aspectHeight) {
            top = (sourceHeight - aspectHeight / aspectWidth * sourceWidth / 2f) / 2f;
            bottom = top + aspectHeight / aspectWidth * sourceWidth / 2f;
        } else {
            l = (sourceWidth - sourceHeight * 2 * (aspectWidth / aspectHeight)) / 2f;
            r = sourceHeight * 2 * (aspectWidth / aspectHeight) + l;
            stackedMode = 6;
        }
        secondRect = new RectF(l, top, r, bottom);
    }


    /**
     * Draws the crop into rect1 under viewMatrix alone, then into rect2 (plus rect3 and rect4 for
     * QUARTERS) under the region matrix followed by viewMatrix. Each pass sits in save/restore
     * so transforms never stack, and the regionMatrix fields are reused instead of allocating.
     */
    private void drawRegion(Canvas canvas, Bitmap bitmap, Region region, Matrix viewMatrix) {
        canvas.save();
        canvas.concat(viewMatrix);
        canvas.drawBitmap(bitmap, region.getRoundedArea(), region.rect1, paint);
        canvas.restore();

        canvas.save();
        // set followed by postConcat applies the mirror first and viewMatrix second, so the
        // picture transform acts on the mirrored result.
        regionMatrix.set(region.matrix1);
        regionMatrix.postConcat(viewMatrix);
        canvas.concat(regionMatrix);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, region.getRoundedArea(), region.rect2, paint);
        }
        canvas.restore();

        // HALVES regions have two copies only; rect3, rect4, matrix2 and matrix3 are unset
        // for them.
        if (region.kind != Region.QUARTERS) return;

        canvas.save();
        regionMatrix2.set(region.matrix2);
        regionMatrix2.postConcat(viewMatrix);
        canvas.concat(regionMatrix2);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, region.getRoundedArea(), region.rect3, paint);
        }
        canvas.restore();

        canvas.save();
        regionMatrix3.set(region.matrix3);
        regionMatrix3.postConcat(viewMatrix);
        canvas.concat(regionMatrix3);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, region.getRoundedArea(), region.rect4, paint);
        }
        canvas.restore();
    }

    /**
     * Draw order sets stacking: background, collage, loaded overlay stretched to the clip rect,
     * then the texts under their own transforms (drawn here, so drawTexts is not called again).
     */
    private void drawContent(Canvas canvas) {
        // Fills the whole canvas first, so nothing from an earlier frame shows around the grid.
        canvas.drawColor(backgroundColor);

        drawRegion(canvas, bitmapHolder.getResultBitmap(), regions[currentIndex], viewMatrix);

        if (hasLoadedImage && loadedBitmap != null && !loadedBitmap.isRecycled()) {

            canvas.save();
            canvas.concat(viewMatrix);
            // A null source rect draws the whole overlay, scaled to the clip rect of the current
            // layout.
            canvas.drawBitmap(loadedBitmap, null, regions[currentIndex].clipRect, paint);
            canvas.restore();

        }

        if (texts != null) {

            Matrix matrix = tempMatrix;
            for (int i = 0; i < texts.size(); i++) {
                canvas.save();
                // Text transform first, then viewMatrix, matching how the collage itself is
                // placed.
                matrix.set(texts.get(i).transform);
                matrix.postConcat(viewMatrix);
                canvas.concat(matrix);
                texts.get(i).draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Resets viewMatrix to the identity and rebuilds the three mirrors about the view's centre
     * lines. Example: at width 1080, flipXMatrix maps x 100 to 980.
     */
    private void resetMatrices(int vWidth, int vHeight) {
        viewMatrix.reset();

        flipXMatrix.reset();
        flipXMatrix.postScale(-1, 1);
        flipXMatrix.postTranslate(vWidth, 0);

        flipYMatrix.reset();
        flipYMatrix.postScale(1, -1);
        flipYMatrix.postTranslate(0, vHeight);

        flipXYMatrix.reset();
        flipXYMatrix.postScale(-1, -1);
        flipXYMatrix.postTranslate(vWidth, vHeight);
    }

    /**
     * Builds a new view from the processed bitmap at the given size; it starts at index 0 with the
     * 16:16 aspect and centred crops, so the pan and the selection are not carried over.
     */
    public CollageEffectView createCopy(int vWidth, int vHeight) {
        return new CollageEffectView(context, bitmapHolder.getResultBitmap(), vWidth, vHeight);
    }

    /**
     * Frees the processor and the loaded overlay; bitmapHolder is null afterwards, so the view
     * must not draw, render or be copied after this.
     */
    public void release(boolean isClose) {
        bitmapHolder.release();
        bitmapHolder = null;
        if (loadedBitmap != null && !loadedBitmap.isRecycled()) loadedBitmap.recycle();
        loadedBitmap = null;
    }

    /**
     * Renders only the clip rect at high resolution by re-laying out so the shorter side becomes
     * LogUtil.dpToPx(context, 2048). Example: a value of 4096 with a 1000×2000 output gives
     * kScale 4.096 and a 4096×8192 layout. The view is left in that layout, so callers must call
     * setSize again.
     */
    public Bitmap renderBitmap(int outWidth, int outHeight) {

        float kScale = LogUtil.dpToPx(context, 2048f) / Math.min(outWidth, outHeight);
        Log.e(TAG, "scale" + kScale);

        int vWidth = Math.round(kScale * outWidth);
        int vHeight = Math.round(kScale * outHeight);

        // The crop is saved first because setSize with newRegions rebuilds every crop centred; it
        // is in source pixels, so setArea can put it back unchanged after scaling.
        RectF area = regions[currentIndex].getArea();

        setSize(vWidth, vHeight, true, false);
        final Region region = regions[currentIndex];
        // The bitmap covers only the clip rect, so the cells are drawn at the enlarged layout's
        // size.
        int bWidth = Math.round(getCurrentRegion().clipRect.width());
        int bHeight = Math.round(getCurrentRegion().clipRect.height());
        LogUtil.v(0, TAG, "getBitmap width " + bWidth + " height " + bHeight);
        Bitmap result = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);

        Matrix viewMatrix = new Matrix();
        // The clip rect is centred in the enlarged view, so this shift moves its corner to the
        // bitmap origin. Example: 4096×8192 at 16:16 in the side-by-side grid gives clip (0, 2048,
        // 4096, 6144), a 4096×4096 bitmap, dw 0 and dh −2048.
        float dw = (bWidth - vWidth) / 2f;
        float dh = (bHeight - vHeight) / 2f;
        viewMatrix.postTranslate(dw, dh);

        region.setArea(area);
        drawRegion(canvas, bitmapHolder.getResultBitmap(), region, viewMatrix);

        if (hasLoadedImage && loadedBitmap != null) {
            canvas.save();
            if (!loadedBitmap.isRecycled()) {

                // On a new canvas setMatrix acts like concat; the overlay gets the same shift as
                // the collage.
                canvas.setMatrix(viewMatrix);
                canvas.drawBitmap(loadedBitmap, null, regions[currentIndex].clipRect, paint);
            }
            canvas.restore();
        }

        if (texts != null) {
            Matrix matrix = new Matrix();
            for (int i = 0; i < texts.size(); i++) {
                canvas.save();
                matrix.set(texts.get(i).transform);
                // Text transforms are scaled by kScale to match the enlarged layout, then given
                // the same shift.
                matrix.postScale(kScale, kScale);
                matrix.postTranslate(dw, dh);
                canvas.setMatrix(matrix);
                texts.get(i).draw(canvas);
                canvas.restore();
            }
        }

        // Drawn last, so it sits above the texts.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.setMatrix(viewMatrix);
            canvas.drawBitmap(overlayBitmap, null, regions[currentIndex].clipRect, paint);
        }

        return result;
    }

    public Region getCurrentRegion() {
        return regions[currentIndex];
    }

    /**
     * Draws the content at the view's current layout into a bitmap of the given size; nothing is
     * scaled, so a size smaller than the view keeps only its top-left part.
     */
    public Bitmap createPreview(int previewWidth, int previewHeight) {
        Bitmap result = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);

        drawContent(canvas);

        return result;
    }

    /**
     * Moves the crop by the drag along the region's pan axis only and clamps it inside the source.
     * Example: a crop from 300 to 700 on a 1000-wide source dragged by +400 gets dx 300 and ends
     * at 600 to 1000.
     */
    void moveRect(RectF rectF, float dx, float dy) {
        // modes 1, 3 and 6 pan horizontally, modes 0, 2 and 5 pan vertically
        if (regions[currentIndex].mode == 1
                || regions[currentIndex].mode == 3
                || regions[currentIndex].mode == 6) {
            if (regions[currentIndex].mode == 3) {
                dx *= -1;
            }
            // flipX means the drag began in the left half and reverses it; mode 6 skips this, and
            // for mode 3 the two reversals cancel.
            if (flipX && regions[currentIndex].mode != 6) dx *= -1;
            if (rectF.left + dx < 0) dx = -rectF.left;
            if (rectF.right + dx >= sourceWidth) dx = sourceWidth - rectF.right;
            rectF.left += dx;
            rectF.right += dx;
        } else if (regions[currentIndex].mode == 0
                || regions[currentIndex].mode == 2
                || regions[currentIndex].mode == 5) {

            if (regions[currentIndex].mode == 2) dy *= -1;

            // Same as for X: a drag begun in the top half is reversed, except in mode 5.
            if (flipY && regions[currentIndex].mode != 5) dy *= -1;
            if (rectF.top + dy < 0) dy = -rectF.top;
            if (rectF.bottom + dy >= sourceHeight) dy = sourceHeight - rectF.bottom;

            rectF.top += dy;
            rectF.bottom += dy;
        }
    }

    /**
     * A size of zero means the current view size. The matrices and all three layouts are rebuilt
     * before createRegions reads them; with newRegions false the regions keep their previous rects
     * and crops, and only the shared matrices change for them.
     */
    public void setSize(int width, int height, boolean newRegions, boolean postInvalidate) {
        if (width == 0) width = getWidth();
        if (height == 0) height = getHeight();

        resetMatrices(width, height);
        layoutPrimary(width, height);
        layoutHorizontal(width, height);
        layoutVertical(width, height);

        if (newRegions) {
            createRegions();
        }

        if (postInvalidate) {
            postInvalidate();
        }
    }

    /**
     * Decodes the drawable into loadedBitmap, reusing its memory when it already exists. On first
     * use it reads only the bounds, allocates a bitmap of that size and then decodes into it
     * through inBitmap; BitmapFactory throws when the bitmap cannot be reused, and the catch then
     * recycles it and decodes a new one.
     */
    public void loadInBitmap(int resId) {
        Log.e(TAG, "loadInBitmap");
        hasLoadedImage = true;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (loadedBitmap == null || loadedBitmap.isRecycled()) {
            options.inJustDecodeBounds = true;
            options.inMutable = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            loadedBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inBitmap = loadedBitmap;

        try {
            loadedBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            if (loadedBitmap != null && !loadedBitmap.isRecycled()) loadedBitmap.recycle();
            loadedBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }

        postInvalidate();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Switches layout, hides the overlay and lays out again at the construction size without
     * rebuilding regions, so each layout keeps its pan; the view is then redrawn.
     */
    public void selectIndex(int index) {
        setCurrentIndex(index);
        hasLoadedImage = false;
        setSize(viewWidth, viewHeight, false, true);
    }

    /**
     * Regions pick up the new aspect only after a setSize with newRegions true.
     */
    public void setAspect(float aspectWidth, float aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public RectF getEffectRectF() {
        return regions[currentIndex].clipRect;
    }

    @Override
    protected EffectProcessor[] getEffectedBitmaps() {
        return new EffectProcessor[]{bitmapHolder};
    }

    /**
     * paint, the regions array and the scratch matrices must exist before setSize, which fills
     * regions through createRegions.
     */
    public CollageEffectView(Context context, Bitmap sourceBitmap, int width, int height) {
        this(context, sourceBitmap);

        this.viewWidth = width;
        this.viewHeight = height;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        backgroundColor = getResources().getColor(R.color.collage_effect_view_background_color);

        regions = new Region[20];
        currentIndex = 0;

        hasLoadedImage = false;
        tempMatrix = new Matrix();
        regionMatrix = new Matrix();
        regionMatrix2 = new Matrix();
        regionMatrix3 = new Matrix();

        setSize(viewWidth, viewHeight, true, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until isReady is true, a touch only reports the tap, and returning false drops the rest
        // of the gesture.
        if (!isReady()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && tapListener != null) tapListener.onTap();

            return false;
        }
        // When the base class takes the event, no pan happens.
        if (super.onTouchEvent(event)) return true;

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records which half the gesture starts in, measured against the construction
                // size; moveRect reverses drags that begin in the left or top half.
                flipX = x < (viewWidth / 2f);
                flipY = y < (viewHeight / 2f);
                lastX = x;
                lastY = y;
                if (tapListener != null) tapListener.onTap();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;

                // The view-pixel delta is applied directly in source pixels.
                moveRect(regions[currentIndex].getArea(), dx, dy);

                lastX = x;
                lastY = y;
                break;
        }
        postInvalidate();
        // Returning true keeps the gesture's move events coming.
        return true;
    }

    @Override
    protected void onReleaseEffect() {
        bitmapHolder.restoreParams();
    }

    @Override
    public String saveImage(int outWidth, int outHeight) {
        // Zero sizes fall back to the view size. The crop is saved before renderBitmap rebuilds
        // the regions; after saving, the view is laid out again at the output size and the crop is
        // put back. Returns null when saveBitmap throws; the prefix passed to it is the current
        // time in milliseconds.
        if (outWidth == 0) outWidth = getWidth();
        if (outHeight == 0) outHeight = getHeight();
        RectF area = regions[currentIndex].getArea();
        Bitmap result = renderBitmap(outWidth, outHeight);
        String prefix = String.valueOf(System.currentTimeMillis());
        String path = null;
        try {
            path = saveBitmap(result, prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.recycle();
        setSize(outWidth, outHeight, true, false);
        regions[currentIndex].setArea(area);
        return path;
    }

    @Override
    protected void onStartEffect() {
        bitmapHolder.saveParams();
    }

    @Override
    protected void onRedraw() {
        postInvalidate();
    }

    /**
     * One collage layout. area is the crop in source pixels, kept by reference, so regions built
     * from the same rect share one pan. roundedArea is an integer copy for drawBitmap, rounded
     * again on each read so a pan made through another region shows too.
     */
    public static class Region {
        /**
         * drawRegion draws four copies for QUARTERS and two for HALVES.
         */
        public static final int HALVES = 2;
        public static final int QUARTERS = 3;
        public Matrix matrix1;
        public int kind;
        public RectF rect1;
        public RectF rect2;
        public RectF rect3;
        public RectF rect4;
        private final RectF area;
        private final Rect roundedArea;
        public Matrix matrix2;
        public Matrix matrix3;
        /**
         * Pan mode read by moveRect.
         */
        public int mode;
        public RectF clipRect;

        /**
         * Two-copy form: rect3, rect4, matrix2 and matrix3 stay null.
         */
        public Region(int kind, RectF area, RectF rect1, RectF rect2, Matrix matrix1, int mode, RectF clipRect) {
            this.kind = kind;
            this.area = area;
            roundedArea = new Rect();
            area.round(roundedArea);

            this.rect1 = rect1;
            this.rect2 = rect2;
            this.matrix1 = matrix1;
            this.mode = mode;
            this.clipRect = clipRect;
        }

        public Rect getRoundedArea() {
            updateRounded();
            return roundedArea;
        }

        public RectF getArea() {
            return area;
        }

        /**
         * Copies the values into the shared rect, so every region built on it moves too.
         */
        public void setArea(RectF area) {
            this.area.set(area);
        }

        public void updateRounded() {
            area.round(roundedArea);
        }

        public Region(int kind, RectF rectAll, RectF rect1, RectF rect2, RectF rect3, RectF rect4, Matrix matrix1, Matrix matrix2, Matrix matrix3, int mode, RectF clipRect) {

            this.kind = kind;

            this.area = rectAll;
            roundedArea = new Rect();
            rectAll.round(roundedArea);

            this.rect1 = rect1;
            this.rect2 = rect2;
            this.rect3 = rect3;
            this.rect4 = rect4;
            this.matrix1 = matrix1;
            this.matrix2 = matrix2;
            this.matrix3 = matrix3;
            this.mode = mode;
            this.clipRect = clipRect;
        }
    }

    public interface TapListener {
        void onTap();
    }
}
