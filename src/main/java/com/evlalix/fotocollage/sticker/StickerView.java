/*
 * Draws one bitmap through a matrix that maps its pixels to view coordinates, and edits that
 * matrix from touches. The first draw centres the sticker, because only then is the view's size
 * known. A gesture picks a mode in touchMode at ACTION_DOWN, each ACTION_MOVE applies the step
 * from lastX, lastY, and ACTION_UP clears the mode. The cached corners feed both the frame drawing
 * and the icon hit tests.
 */
package com.evlalix.fotocollage.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.asterplay.photocollage.R;

/**
 * One sticker over the collage, laid over its whole parent. In edit it shows a frame with the
 * close icon (top left, deletes) and the move icon (bottom right, scales and rotates about the
 * centre); dragging the sticker moves it. Touches off the sticker pass to the views below.
 */
public class StickerView extends View {
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Bitmap closeIcon;
    private final Bitmap moveIcon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four x, y pairs as mapCorners writes them; refreshed on each down, move and edit draw.
     */
    private final float[] corners = new float[8];
    private boolean inEdit;
    /**
     * False until place() has run with the view's size; setBitmap clears it so a new bitmap is
     * centred afresh.
     */
    private boolean placed;
    /**
     * 0 no gesture, 1 dragging the sticker, 2 scaling and rotating from the move icon.
     */
    private int touchMode;
    private float lastX;
    private float lastY;
    private OnStickerOperationListener operationListener;

    public interface OnStickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        closeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_text_close_normal);
        moveIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_move_normal);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed drops any earlier moves, so the next draw rescales and recentres.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OnStickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** The sticker starts centred at a third of the view's shorter side. */
    private void place() {
        // Example: a 1080x1920 view and a 400x200 bitmap give 360 / 400 = 0.9, so 360x180 on
        // screen, shifted by (360, 870) to sit centred.
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /** The corners on screen: top left, top right, bottom right, bottom left. */
    private void mapCorners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        drawSticker(canvas);
        if (!inEdit) {
            return;
        }
        mapCorners();
        // Each step joins one corner to the next; % 8 wraps the last edge from bottom left back to
        // top left.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
        }
        canvas.drawBitmap(closeIcon, corners[0] - closeIcon.getWidth() / 2f, corners[1] - closeIcon.getHeight() / 2f, null);
        canvas.drawBitmap(moveIcon, corners[4] - moveIcon.getWidth() / 2f, corners[5] - moveIcon.getHeight() / 2f, null);
    }

    /** Draws the sticker alone, without its edit frame and icons, as it stands in this view. */
    public void drawSticker(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (!placed) {
            place();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private boolean onIcon(Bitmap icon, float cx, float cy, float x, float y) {
        // Round hit area with a radius of half the icon's longer side, e.g. 30 px for a 60x60
        // icon.
        return Math.hypot(x - cx, y - cy) <= Math.max(icon.getWidth(), icon.getHeight()) / 2f;
    }

    private boolean onSticker(float x, float y) {
        // Mapping the touch back through the inverse puts it in bitmap pixels, so the plain
        // rectangle test still holds once the sticker is rotated or scaled.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapCorners();
                // The close icon is tested before the move icon and the body, so a tap where they
                // overlap deletes.
                if (inEdit && onIcon(closeIcon, corners[0], corners[1], x, y)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && onIcon(moveIcon, corners[4], corners[5], x, y)) {
                    touchMode = 2;
                } else if (onSticker(x, y)) {
                    touchMode = 1;
                    if (operationListener != null) {
                        operationListener.onTop(this);
                        // onTop fires on every touch of the body; onEdit only for a sticker not
                        // yet in edit.
                        if (!inEdit) {
                            operationListener.onEdit(this);
                        }
                    }
                } else {
                    // Returning false at the down event means this view gets none of the rest of
                    // the gesture, so it goes to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == 2) {
                    // Midpoint of top left and bottom right, which is the sticker's centre, taken
                    // from the corners mapped after the previous step.
                    float cx = (corners[0] + corners[4]) / 2f, cy = (corners[1] + corners[5]) / 2f;
                    // Example: centre (500, 500), last point (600, 500), new point (500, 700):
                    // distances 100 and 200 give scale 2, and angles 0 and 90 degrees give a 90
                    // degree turn.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(angle, cx, cy);
                }
                // Keeps corners in step with the matrix for the next move's centre.
                mapCorners();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the mode stops stray moves acting until the next down event picks a new
                // one.
                touchMode = 0;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
