/*
 * An interactive view that clips a movable, scalable picture to a fixed five-point polygon with
 * rounded corners. init builds the polygon path and an image matrix at 30 percent scale.
 * onTouchEvent changes that matrix when the user drags, and when a touch is released near either
 * edge. onDraw renders the scaled picture into an offscreen bitmap the size of the polygon's
 * bounds. It then composites that bitmap over the filled polygon with the current Porter-Duff
 * mode, which is SRC_IN until setXferMode replaces it.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.asterplay.photocollage.R;

import util.LogUtil;

public class FotoTestView extends View {
    private static final String TAG = FotoTestView.class.getSimpleName();
    private Context context;
    private Bitmap bitmap;
    private Path path;
    private Matrix imageMatrix;
    private Matrix canvasMatrix;
    /**
     * Radius 50 rounds the polygon's corners whenever the path is drawn with this paint.
     */
    private final CornerPathEffect cornerEffect = new CornerPathEffect(50);
    private PorterDuffXfermode xferMode;
    private float lastTouchX;
    private float lastTouchY;

    private Paint paint;

    public FotoTestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        Point[] polygon = { new Point(100, 100), new Point(100, 500), new Point(500, 500),
                new Point(500, 300), new Point(300, 200)};
        path = new Path();
        // The outline does not cross itself, so even-odd filling still fills the whole polygon.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(polygon[0].x, polygon[0].y);
        for(int i = 1; i < 5; i++) {
            path.lineTo(polygon[i].x, polygon[i].y);
        }
        path.lineTo(polygon[0].x, polygon[0].y);
        path.close();

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
        BitmapFactory.decodeResource(getResources(), R.drawable.mask_butterfly);

        imageMatrix = new Matrix();
        imageMatrix.postScale(0.3f, 0.3f);
        // This is the identity matrix, so the concat in onDraw has no effect while it stays
        // unchanged.
        canvasMatrix = new Matrix();
        canvasMatrix.reset();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        canvas.concat(canvasMatrix);
        LogUtil.drawDebug(context, canvas, Color.GREEN);
        LogUtil.log(0, TAG, "onDraw matrix " + imageMatrix.toString());

        // The paint is shared between the two passes. The blend mode left over from the previous
        // frame's bitmap pass must be cleared before the polygon is drawn as the destination.
        paint.setXfermode(null);
        paint.setPathEffect(cornerEffect);
        // For this polygon the bounds run from 100 to 500 on both axes, so the offscreen bitmap
        // below is 400 by 400 pixels.
        RectF pathBoundary = new RectF(0, 0, 0, 0);
        path.computeBounds(pathBoundary, true);

        // build a bitmap where we draw our images. Allocate just the size of the path's
        // boundary
        Bitmap b = Bitmap.createBitmap((int) pathBoundary.width(), (int) pathBoundary.height(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The picture is drawn at the offscreen bitmap's origin. The later drawBitmap maps that
        // origin to the bounds' top-left corner at (100, 100). Any part moved outside the 400 by
        // 400 area is cut off.
        c.drawBitmap(bitmap, imageMatrix, paint);

        // The layer isolates the composite, so the blend mode combines the picture only with the
        // polygon and not with the white background. restore merges the result back.
        canvas.saveLayer(pathBoundary, null);
        canvas.drawPath(path, paint);
        paint.setXfermode(xferMode);
        canvas.drawBitmap(b, null, pathBoundary, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Each delta is measured from the previous move event, not from the down position,
                // and is added to the matrix every time.
                final float dx = event.getX() - lastTouchX;
                final float dy = event.getY() - lastTouchY;

                imageMatrix.postTranslate(dx, dy);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Releasing within 100 pixels of the left edge enlarges by 1.5, and within 100
                // pixels of the right edge shrinks by 0.8. postScale scales about the origin, so a
                // drag offset of 20 becomes 30 after enlarging.
                if (event.getX() < 100) {
                    imageMatrix.postScale(1.5f, 1.5f);
                    postInvalidate();
                } else {
                    if (event.getX() > getWidth() - 100) {
                        imageMatrix.postScale(0.8f, 0.8f);
                        postInvalidate();
                    }
                }
                break;
            }
        }
        // Returning true for every event keeps the move and up events of a gesture coming to this
        // view.
        return true;
    }

    public void setXferMode(PorterDuff.Mode mode) {
        // This only stores the mode. The caller must invalidate the view for it to show.
        this.xferMode = new PorterDuffXfermode(mode);

    }
}
