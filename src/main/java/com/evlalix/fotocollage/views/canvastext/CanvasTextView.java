/*
 * Draws one CanvasTextData as an editable sticker, a tinted box with four corner handle bitmaps
 * transformed by the text's matrix, and turns touches into moves, rotations, scales and listener
 * callbacks. Each touch is mapped through the inverse of textData.matrix into text-local
 * coordinates, hit-tested against textBounds by getHitArea and turned into an action code by
 * mapHandleCode. onTouchEvent rotates and scales for code 2, drags for code 6 and clicks for code
 * 1, then feeds a GestureDetector whose TapListener reports taps. updateMatrices must run after
 * the text, font or data change, since textBounds, boxPadding and the handle matrices come from
 * the layout.
 */
package com.evlalix.fotocollage.views.canvastext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.activities.FotoMainLayout;

import util.LogUtil;

public class CanvasTextView extends View {

    /**
     * Hit-area results of getHitArea; mapHandleCode turns them into separate action codes, so a
     * number can name different corners in the two schemes: 3 is bottom-left in both, but 5 is
     * top-right here and top-left as an action code.
     */
    private static final int NO_HANDLE = 0;
    private static final int BODY_HANDLE = 1;
    private static final int TOP_LEFT_HANDLE = 2;
    private static final int BOTTOM_LEFT_HANDLE = 3;
    private static final int TOP_RIGHT_HANDLE = 5;
    private static final int BOTTOM_RIGHT_HANDLE = 6;

    public interface TextListener {
        void onTextTap(CanvasTextView view);

        void onTopLeftTap(CanvasTextView view);

        void onTopRightTap(CanvasTextView view);

        void onBottomLeftTap(CanvasTextView view);

        void onTouchDown(CanvasTextView view);
    }

    /**
     * Vertical margin added above and below the layout in textBounds.
     */
    float padTop;
    /**
     * Handle radius in pixels (20 dp); the drawn bitmaps are 2*handleSize/1.414 wide and the hit
     * radius is handleSize plus touchSlop.
     */
    float handleSize;
    float touchSlop;
    Paint paint;
    float[] matrixValues;
    /**
     * Cached uniform scale of textData.matrix; the hit tests divide their radius by it and
     * updateMatrices shrinks the handles by it, so it must be refreshed after the matrix changes.
     */
    float scale;
    /**
     * Set as a side effect by whichever corner or body test hits and cleared by TapListener.onDown
     * on a miss; only while true are the box and handles drawn.
     */
    private boolean selected;
    boolean highlighted;
    private boolean topLeftPressed;
    private boolean bottomRightPressed;
    private boolean topRightPressed;
    private boolean bottomLeftPressed;
    private final Matrix topLeftMatrix;
    private final Matrix bottomRightMatrix;
    private final Matrix bottomLeftMatrix;
    private final Matrix topRightMatrix;
    private float downX;
    private float downY;
    PointF downPoint;
    PointF dragStart;
    PointF lastPoint;
    Matrix savedMatrix;
    /**
     * Action code from mapHandleCode (0 none, 1 top-right, 2 bottom-right, 3 bottom-left, 5
     * top-left, 6 body), set on ACTION_DOWN and by TapListener.handleTap, reset on ACTION_UP.
     */
    private int activeHandle;
    /**
     * Negated angle of the last processed touch around the text center, in degrees; each MOVE
     * rotates by the difference from it.
     */
    private double rotation;
    Matrix inverseMatrix;
    /**
     * Shared two-float buffer: it holds the touch in text-local coordinates during hit tests,
     * then, after a handle hit on ACTION_DOWN, the text center in screen coordinates that MOVE
     * rotates and scales around.
     */
    float[] touchPoint;
    CanvasTextData textData;
    Paint fillPaint;
    Paint backgroundPaint;
    /**
     * Horizontal margin of the box, two glyph widths per side.
     */
    float boxPadding;
    private RectF textBounds;
    private int pressedHandle;
    /**
     * Set from outside through setIfResize; while true, MOVE events change nothing, and ACTION_UP
     * clears it.
     */
    private boolean resizing;
    /**
     * Becomes true once a touch travels more than 10 px from its down point; until then onDraw
     * recenters the text horizontally on every frame.
     */
    private boolean moved;
    private boolean interactive = true;
    private TextListener listener;
    private boolean hasCustomColor;
    private boolean hidden;
    private final GestureDetector gestureDetector;

    private final Context context;
    private final Bitmap topLeftBitmap;
    private final Bitmap bottomLeftBitmap;
    private final Bitmap bottomRightBitmap;
    private final Bitmap topRightBitmap;

    private final Bitmap topLeftPressedBitmap;
    private final Bitmap bottomLeftPressedBitmap;
    private final Bitmap bottomRightPressedBitmap;
    private final Bitmap topRightPressedBitmap;

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Repeats the hit test for the tapped point and writes activeHandle, which onTouchEvent's
         * return value then reads. Only action codes 3 and 5 reach the listener, each followed by
         * onTextTap; any other code returns before onTextTap.
         */
        private void handleTap(final MotionEvent e) {
            touchPoint[0] = e.getX();
            touchPoint[1] = e.getY();
            textData.matrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(touchPoint, touchPoint);
            activeHandle = getHandleAt(touchPoint[0], touchPoint[1]);
            switch (activeHandle) {
                case 3:
                    if (listener != null) {
                        listener.onBottomLeftTap(CanvasTextView.this);
                    }
                    break;
                case 5:
                    if (listener != null) {
                        listener.onTopLeftTap(CanvasTextView.this);
                    }
                    break;
                default:
                    return;
            }

            if (listener != null) {
                listener.onTextTap(CanvasTextView.this);
            }
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("CanvasTextView", "Double Tapped at");
            handleTap(e);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // onTouchEvent has already set activeHandle for this ACTION_DOWN, so a touch that hit
            // nothing deselects the text here.
            if (activeHandle != 0) {
                return true;
            }
            Log.d("CanvasTextView", "onDown set textSelected false");
            selected = false;
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("CanvasTextView", "Single Tapped at");
            // ACTION_UP resets activeHandle to 0 before the detector runs, so the return value
            // reflects handleTap's own hit test.
            handleTap(e);
            return activeHandle != 0;
        }
    }

    public CanvasTextView(Context context, String text, int maxWidth, float originX, float originY,
                          CanvasTextData copyOf,
                          Bitmap topRightBitmap,
                          Bitmap bottomRightBitmap,
                          Bitmap bottomLeftBitmap,
                          Bitmap topLeftBitmap,
                          Bitmap topRightPressedBitmap,
                          Bitmap bottomRightPressedBitmap,
                          Bitmap bottomLeftPressedBitmap,
                          Bitmap topLeftPressedBitmap) {
        super(context);
        this.context = context;
        padTop = getResources().getDimension(R.dimen.collage_text_pad_top);

        handleSize = LogUtil.dpToPx(context, 20f);
        // In raw pixels, not dp; it widens the hit radius of every corner.
        touchSlop = 5f;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrixValues = new float[9];
        scale = 1f;
        topLeftMatrix = new Matrix();
        bottomRightMatrix = new Matrix();
        bottomLeftMatrix = new Matrix();
        topRightMatrix = new Matrix();
        downPoint = new PointF();
        dragStart = new PointF();
        lastPoint = new PointF();
        savedMatrix = new Matrix();
        rotation = 0.0;
        inverseMatrix = new Matrix();
        touchPoint = new float[2];

        paint.setFilterBitmap(true);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x77DDDDDD);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.text_background_color));

        // The wrap limit drops by one handle bitmap width (2*handleSize/1.414) so the handles fit
        // beside the text; setText applies the same reduction.
        textData = new CanvasTextData(context, text,
                (int) (maxWidth - (handleSize * 2f / 1.414)), originX, originY, copyOf);

        gestureDetector = new GestureDetector(context, new TapListener());

        this.topLeftBitmap = topLeftBitmap;
        this.bottomLeftBitmap = bottomLeftBitmap;
        this.bottomRightBitmap = bottomRightBitmap;
        this.topRightBitmap = topRightBitmap;

        this.topLeftPressedBitmap = topLeftPressedBitmap;
        this.bottomLeftPressedBitmap = bottomLeftPressedBitmap;
        this.bottomRightPressedBitmap = bottomRightPressedBitmap;
        this.topRightPressedBitmap = topRightPressedBitmap;

        // Needs textData and the bitmaps assigned above, since it measures the layout and divides
        // by the bitmap widths.
        updateMatrices();
    }

    private void refresh() {
        updateMatrices();
    }

    private int getHandleAt(float x, float y) {
        // Every non-zero hit area is passed on, so the result is 0 only when getHitArea found
        // nothing.
        int hitArea = getHitArea(x, y);
        if (hitArea == BODY_HANDLE || hitArea == BOTTOM_LEFT_HANDLE || hitArea == TOP_RIGHT_HANDLE || hitArea == BOTTOM_RIGHT_HANDLE || hitArea == TOP_LEFT_HANDLE) {
            return mapHandleCode(hitArea);
        }
        return 0;
    }

    private int getHitArea(float x, float y) {

        // Corners are tested before the body, so a touch near a corner but inside the box counts
        // as that corner; the first test that hits also sets selected.
        if (isInBottomLeftHandle(x, y))
            return BOTTOM_LEFT_HANDLE;

        else if (isInTopLeftHandle(x, y))
            return TOP_LEFT_HANDLE;
        else if (isInBottomRightHandle(x, y))
            return BOTTOM_RIGHT_HANDLE;
        else if (isInTopRightHandle(x, y))
            return TOP_RIGHT_HANDLE;
        else if (isInsideBounds(x, y))
            return BODY_HANDLE;
        else
            return NO_HANDLE;
    }

    public static float measureTextWidth(Context context, String text) {
        // Width a new text needs: one default-size glyph (the first character, or "H") plus two
        // handle insets. Example: 20 dp at density 2 is 40 px, giving an inset of 28 after
        // truncation; a 30 px glyph yields 86.
        int touchWidth = (int) (LogUtil.dpToPx(context, 20f) / 1.414);
        float textWidth = CanvasTextData.measureTextWidth(context, context.getResources().getDimension(R.dimen.collage_text_default_size), null, text);
        return textWidth + touchWidth * 2;
    }

    /**
     * Angle of point 1 around point 2 in screen coordinates with y down, clockwise from the +x
     * axis in the range 0 to 360, each quadrant using its own arctangent. Example: point 1 at
     * +10,+10 from point 2 gives 45, directly below gives 90, directly above 270. Coincident
     * points match no branch and throw IllegalArgumentException.
     */
    private int angleBetween(float x1, float y1, float x2, float y2) {
        if (x1 >= x2 && y1 < y2)
            return (int) Math.toDegrees(Math.atan((double) (x1 - x2) / (y2 - y1))) + 270;
        else if (x1 > x2 && y1 >= y2)
            return (int) Math.toDegrees(Math.atan((double) (y1 - y2) / (x1 - x2)));
        else if (x1 <= x2 && y1 > y2)
            return (int) Math.toDegrees(Math.atan((double) (x2 - x1) / (y1 - y2))) + 90;
        else if (x1 < x2 && y1 <= y2)
            return (int) Math.toDegrees(Math.atan((double) (y2 - y1) / (x2 - x1))) + 180;
        else
            throw new IllegalArgumentException();
    }

    private void setHandlePressed(int hitArea, boolean pressed) {

        // Only the four corners have pressed bitmaps; BODY_HANDLE and NO_HANDLE fall to the
        // default and change nothing.
        switch (hitArea){
            case TOP_LEFT_HANDLE:
                topLeftPressed = pressed;
                break;
            case BOTTOM_RIGHT_HANDLE:
                bottomRightPressed = pressed;
                break;
            case BOTTOM_LEFT_HANDLE:
                bottomLeftPressed = pressed;
                break;
            case TOP_RIGHT_HANDLE:
                topRightPressed = pressed;
                break;
            default:
                break;
        }
    }

    private void updateMatrices() {
        // textBounds is the layout rectangle at the fixed origin, widened by boxPadding on each
        // side and by padTop above and below, all in text-local coordinates.
        boxPadding = textData.getMeasuredWidth() * 2;
        textBounds = new RectF(
                textData.getOriginX() - boxPadding,
                textData.getOriginY() - padTop,
                textData.getOriginX() + textData.getLayoutWidth() + boxPadding,
                textData.getOriginY() + textData.getLayoutHeight() + padTop);
        topLeftMatrix.reset();
        bottomRightMatrix.reset();
        bottomLeftMatrix.reset();
        topRightMatrix.reset();
        scale = getScale();
        // Each bitmap is scaled to 2*distance wide and its top-left moved distance up and left of
        // its corner, which centers it on the corner. Example: handleSize 40 and a 64 px bitmap
        // give distance 28.28 and a scale of 0.884. The last scale by 1/scale about the corner
        // cancels the text matrix's zoom so handles keep their screen size.
        float distance = (float)(handleSize / 1.414);
        RectF rect = textBounds;
        float calcHandleScale = (float) ((handleSize * 2f) / topLeftBitmap.getWidth() / 1.414);
        topLeftMatrix.postScale(calcHandleScale, calcHandleScale);
        topLeftMatrix.postTranslate(rect.left - distance, rect.top - distance);
        topLeftMatrix.postScale(1f / scale, 1f / scale, rect.left, rect.top);
        calcHandleScale = (float) ((handleSize * 2f) / bottomLeftBitmap.getWidth() / 1.414);
        bottomLeftMatrix.postScale(calcHandleScale, calcHandleScale);
        bottomLeftMatrix.postTranslate(rect.left - distance, rect.bottom - distance);
        bottomLeftMatrix.postScale(1f / scale, 1f / scale, rect.left, rect.bottom);
        calcHandleScale = (float) ((handleSize * 2f) / bottomRightBitmap.getWidth() / 1.414);
        bottomRightMatrix.postScale(calcHandleScale, calcHandleScale);
        bottomRightMatrix.postTranslate(rect.right - distance, rect.bottom - distance);
        bottomRightMatrix.postScale(1f / scale, 1f / scale, rect.right, rect.bottom);
        calcHandleScale = (float) ((handleSize * 2f) / topRightBitmap.getWidth() / 1.414);
        topRightMatrix.postScale(calcHandleScale, calcHandleScale);
        topRightMatrix.postTranslate(rect.right - distance, rect.top - distance);
        topRightMatrix.postScale(1f / scale, 1f / scale, rect.right, rect.top);
    }

    public void alignCenter() {
        RectF rectF = new RectF();
        View parent = (View) getParent();
        int parentWidth = parent.getWidth();
        // Maps textBounds to screen and shifts horizontally so its center lands at half the parent
        // width. Example: parent 1080 with mapped left 100 and right 500 gives a shift of 240,
        // putting the center at 540.
        textData.matrix.mapRect(rectF, textBounds);
        textData.matrix.postTranslate(-(rectF.left - parentWidth / 2 + (rectF.right - rectF.left) / 2), 0);
        LogUtil.v(0, "CanvasTextView", "alignCenter width " + parentWidth);
    }

    public float getCenterX() {
        return textData.getCenterX();
    }

    public float getCenterY() {
        return textData.getCenterY();
    }

    public String getMessage() {
        return textData.getText();
    }

    public int getMessageWidth() {
        return textData.getWrapWidth();
    }

    /**
     * Length of the matrix's transformed x unit vector, which gives the zoom whatever the
     * rotation. Example: scale 2 rotated 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
     */
    float getScale() {
        textData.matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MSCALE_X];
        float y = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(x * x + y * y);
    }

    public int getTextAlign() {
        // LEFT and any value other than CENTER or RIGHT map to Gravity.LEFT; setTextAlign does the
        // reverse mapping.
        Paint.Align align = textData.getAlignment();
        if (align == Paint.Align.CENTER) {
            return Gravity.CENTER;
        } else if (align == Paint.Align.RIGHT) {
            return Gravity.RIGHT;
        }
        return Gravity.LEFT;
    }

    public int getTextColor() {
        return textData.getTextColor();
    }

    public CanvasTextData getTextData() {
        return textData;
    }

    public String getTextFont() {
        return textData.getFontName();
    }

    public boolean getTextSelected() {
        return selected;
    }

    public boolean hasCustomColorSet() {
        return hasCustomColor;
    }

    /**
     * Reached from ACTION_UP for action code 1, the top-right corner.
     */
    public void onHandleClick(View view) {
        if (listener != null) {
            listener.onTopRightTap(this);
        }
    }

    /**
     * Tests the left-bottom corner of textBounds. The tests compare
     * squared distances, so no square root is taken.
     */
    boolean isInBottomLeftHandle(float pointX, float pointY) {
        float distanceX = textBounds.left - pointX;
        float distanceY = textBounds.bottom - pointY;
        float distToBottomLeft = distanceX * distanceX + distanceY * distanceY;
        // The radius handleSize + touchSlop is in screen pixels; dividing its square by scale
        // squared converts it to text-local units. Example: handleSize 40, slop 5 and scale 2 give
        // a local radius of 22.5, which is still 45 px on screen.
        float padding =
                (handleSize + touchSlop) *
                        (handleSize + touchSlop) / (scale * scale);
        if (distToBottomLeft >= padding) {
            return false;
        }
        selected = true;
        return true;
    }

    boolean isInTopLeftHandle(float pointX, float pointY) {
        float distanceX = textBounds.left - pointX;
        float distanceY = textBounds.top - pointY;
        float distToTopLeft = distanceX * distanceX + distanceY * distanceY;
        float padding =
                (handleSize + touchSlop) *
                        (handleSize + touchSlop) / (scale * scale);
        if (distToTopLeft >= padding) {
            return false;
        }
        selected = true;
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (hidden) {
            return;
        }
        // The parent must be a FotoMainLayout; the clip keeps the text inside its effect area.
        canvas.clipRect(((FotoMainLayout) getParent()).getEffectRectF());
        // Until the user drags past 10 px, the text stays horizontally centered in the parent on
        // every frame.
        if (!moved) {
            alignCenter();
        }
        // Box, handles and text all draw in text-local coordinates after this concat.
        canvas.concat(textData.matrix);
        LogUtil.drawDebugRect(canvas, textBounds, "m_rect", Color.RED);

        if (selected) {
            // While a finger is down the box uses backgroundPaint, otherwise the translucent grey
            // fillPaint.
            if (highlighted) {
                canvas.drawRect(textBounds, backgroundPaint);
            }else{
                canvas.drawRect(textBounds, fillPaint);
            }

            // Each pressed flag is paired with the bitmap drawn at the corner its hit test checks.
            if(bottomRightPressed){
                canvas.drawBitmap(bottomRightPressedBitmap, bottomRightMatrix, paint);
            } else {
                canvas.drawBitmap(bottomRightBitmap, bottomRightMatrix, paint);
            }

            if(topRightPressed){
                canvas.drawBitmap(topRightPressedBitmap, topRightMatrix, paint);
            } else {
                canvas.drawBitmap(topRightBitmap, topRightMatrix, paint);
            }

            if(bottomLeftPressed){
                canvas.drawBitmap(bottomLeftPressedBitmap, bottomLeftMatrix, paint);
            } else {
                canvas.drawBitmap(bottomLeftBitmap, bottomLeftMatrix, paint);
            }

            if(topLeftPressed){
                canvas.drawBitmap(topLeftPressedBitmap, topLeftMatrix, paint);
            }else {
                canvas.drawBitmap(topLeftBitmap, topLeftMatrix, paint);
            }

        }
        // Drawn last because CanvasTextData.draw leaves its translation on the canvas.
        textData.draw(canvas);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // A non-interactive view reports no touch as handled and changes no state.
        if (!interactive) {
            return false;
        }
        float dx, dy, distance;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                highlighted = true;
                downX = x;
                downY = y;
                touchPoint[0] = x;
                touchPoint[1] = y;
                textData.matrix.invert(inverseMatrix);
                inverseMatrix.mapPoints(touchPoint, touchPoint);
                // pressedHandle keeps the raw hit area so ACTION_UP can clear the same pressed
                // flag after activeHandle has been reset.
                pressedHandle = getHitArea(touchPoint[0], touchPoint[1]);
                setHandlePressed(pressedHandle, true);
                activeHandle = getHandleAt(touchPoint[0], touchPoint[1]);
                if (activeHandle != 0) {
                    downPoint.set(x, y);
                    dragStart.set(x, y);
                    lastPoint.set(x, y);
                    // touchPoint now becomes the box center mapped to screen, the pivot for MOVE
                    // rotation and scaling; a touch exactly on that center makes angleBetween
                    // throw.
                    touchPoint[0] = textBounds.centerX();
                    touchPoint[1] = textBounds.centerY();
                    textData.matrix.mapPoints(touchPoint, touchPoint);
                    rotation = -angleBetween(x, y, touchPoint[0], touchPoint[1]);
                    // savedMatrix is the starting point that a body drag offsets.
                    savedMatrix.set(textData.matrix);

                    if (listener != null) {
                        listener.onTouchDown(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dx = x - downX;
                dy = y - downY;
                distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance > 10) {
                    moved = true;
                }
                if (resizing) {
                    break;
                }
                LogUtil.v(0, "CanvasTextView", "MotionEvent.ACTION_MOVE x " + x + " y " + y + " distance " + distance);
                // Rotate and scale around the text center
                if (activeHandle == 2) {
                    float nextAngle = angleBetween(x, y, touchPoint[0], touchPoint[1]);
                    nextAngle = -nextAngle;
                    // Rotates by the change in angle since the last event. Example: a down at 45
                    // degrees stores rotation -45; a move to 60 gives nextAngle -60 and a 15
                    // degree rotation.
                    textData.matrix.postRotate((float) (rotation - nextAngle), touchPoint[0], touchPoint[1]);
                    rotation = nextAngle;
                    float distToNew = (float) Math.sqrt(
                            (x - touchPoint[0]) * (x - touchPoint[0]) +
                                    (y - touchPoint[1]) * (y - touchPoint[1])
                    );
                    float distToPrevious = (float) Math.sqrt(
                            (lastPoint.x - touchPoint[0]) * (lastPoint.x - touchPoint[0]) +
                                    (lastPoint.y - touchPoint[1]) * (lastPoint.y - touchPoint[1])
                    );
                    // Zoom is relative to lastPoint, the last point at which a scale was applied,
                    // so scaling compounds step by step.
                    float zoomFactor = distToNew / distToPrevious;
                    scale = getScale();
                    // Below 0.8 only enlarging is allowed: scale 0.75 with zoom 0.9 stops here,
                    // with zoom 1.1 it goes on. Stopping skips the lastPoint update, so the next
                    // zoom is measured from the older point, while the rotation above is already
                    // applied.
                    if (!(scale >= 0.8f || scale < 0.8f && zoomFactor > 1.0f)) {
                        break;
                    }
                    textData.matrix.postScale(zoomFactor, zoomFactor, touchPoint[0], touchPoint[1]);
                    lastPoint.set(x, y);
                    scale = getScale();
                    // The handle matrices shrink by the inverse zoom so their bitmaps keep their
                    // on-screen size without a full updateMatrices.
                    float inverseScale = 1f / zoomFactor;
                    bottomRightMatrix.postScale(inverseScale, inverseScale, textBounds.right, textBounds.bottom);
                    topLeftMatrix.postScale(inverseScale, inverseScale, textBounds.left, textBounds.top);
                    topRightMatrix.postScale(inverseScale, inverseScale, textBounds.right, textBounds.top);
                    bottomLeftMatrix.postScale(inverseScale, inverseScale, textBounds.left, textBounds.bottom);
                    break;
                }
                // Drag the whole text
                if (activeHandle == 6) {
                    // Restoring savedMatrix and adding the total offset from dragStart makes the
                    // text follow the finger's whole travel from the down point instead of summing
                    // per-event deltas.
                    textData.matrix.set(savedMatrix);
                    textData.matrix.postTranslate(x - dragStart.x, y - dragStart.y);
                    break;
                }
                break;

            case MotionEvent.ACTION_UP:
                highlighted = false;
                resizing = false;
                // Clears the pressed flag recorded at ACTION_DOWN.
                setHandlePressed(pressedHandle, false);

                // Code 1 is the right-top corner. Taps on the left-bottom (3) and left-top (5)
                // corners reach the listener once, through the gesture detector's handleTap.
                // Codes 2 and 6 only act during MOVE.
                switch (activeHandle) {
                    case 1:
                        onHandleClick(this);
                        break;
                }
                activeHandle = 0;
                break;
        }
        // Fed after the switch, so onDown sees the handle this touch hit.
        gestureDetector.onTouchEvent(event);
        postInvalidate();
        // Read after the gesture detector, which may have set activeHandle again through
        // handleTap.
        return activeHandle != 0;
    }

    boolean isInBottomRightHandle(float pointX, float pointY) {
        float distanceX = textBounds.right - pointX;
        float distanceY = textBounds.bottom - pointY;
        float distToBottomRight = distanceX * distanceX + distanceY * distanceY;
        float padding =
                (handleSize + touchSlop) *
                        (handleSize + touchSlop) / (scale * scale);
        if (distToBottomRight >= padding) {
            return false;
        }
        selected = true;
        return true;
    }

    boolean isInTopRightHandle(float pointX, float pointY) {
        float distanceX = textBounds.right - pointX;
        float distanceY = textBounds.top - pointY;
        float distToTopRight = distanceX * distanceX + distanceY * distanceY;
        float padding =
                (handleSize + touchSlop) *
                        (handleSize + touchSlop) / (scale * scale);
        if (distToTopRight >= padding) {
            return false;
        }
        selected = true;
        return true;
    }

    boolean isInsideBounds(float x, float y) {
        // Only strictly interior points count; points on an edge are outside.
        if (!(
                x <= textBounds.left ||
                        x >= textBounds.right ||
                        y <= textBounds.top ||
                        y >= textBounds.bottom
        )) {
            selected = true;
            return true;
        }
        return false;
    }

    public void setIfHide(boolean ifHide) {
        hidden = ifHide;
        postInvalidate();
    }

    public void setIfResize(boolean ifResize) {
        resizing = ifResize;
    }

    public void setInteractive(boolean mode) {
        interactive = mode;
    }

    public void setIsMoved(boolean isMoved) {
        moved = isMoved;
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the matrix reference itself, so later gestures edit the given matrix; only scale is
     * refreshed here, not the handle matrices.
     */
    public void setMatrix(CanvasTextData.TextMatrix matrix) {
        textData.matrix = matrix;
        scale = getScale();
    }

    public void setNewTextData(CanvasTextData textData) {
        this.textData = textData;
        // Recomputes textBounds and the handle matrices from the new data's layout.
        refresh();
        postInvalidate();
    }

    public void setTextAlign(int align) {
        // Gravity values other than CENTER and RIGHT fall back to LEFT.
        Paint.Align alignment = Paint.Align.LEFT;
        switch (align) {
            case Gravity.CENTER:
                alignment = Paint.Align.CENTER;
                break;
            case Gravity.RIGHT:
                alignment = Paint.Align.RIGHT;
        }
        textData.setAlignment(alignment);
        postInvalidate();
    }

    public void setTextFont(String fontName) {
        textData.setFontName(fontName);
        // The new typeface can change the layout width, so textBounds and the handles are rebuilt.
        refresh();
        postInvalidate();
    }

    public void setTextSelected(boolean selected) {
        this.selected = selected;
        postInvalidate();
    }

    public void setText(CharSequence text, int maxWidth) {
        // Reduced by one handle width as in the constructor. Empty text leaves the layout
        // unchanged, though refresh still runs.
        maxWidth = (int) (maxWidth - handleSize * 2f / 1.414);

        if (text.length() != 0) {
            textData.setLayoutText(text.toString(), maxWidth, true);
        }
        refresh();
        postInvalidate();
    }

    public void setTextColor(int color, boolean custom) {
        textData.setTextColor(color);
        hasCustomColor = custom;
        postInvalidate();
    }

    // Maps a hit area to the action code used by the touch handling
    private int mapHandleCode(int hitArea){

        // TOP_LEFT→5, BOTTOM_RIGHT→2, BOTTOM_LEFT→3, TOP_RIGHT→1, BODY→6. onTouchEvent and
        // TapListener switch on these values.
        switch (hitArea){
            case NO_HANDLE:
                return 0;
            case TOP_LEFT_HANDLE:
                return 5;
            case BOTTOM_RIGHT_HANDLE:
                return 2;
            case BOTTOM_LEFT_HANDLE:
                return 3;
            case TOP_RIGHT_HANDLE:
                return 1;
            case BODY_HANDLE:
                return 6;

        }
        return 0;
    }
}
