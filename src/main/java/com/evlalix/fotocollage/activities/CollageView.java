/*
 * Turns a set of photos into pages of clipped, placed photos and keeps them editable. setOffset
 * fixes the frame rectangle and buildLayouts makes one ShapeLayout per page. updatePaths turns
 * each polygon into a clip path, and placePhoto gives each shape a bitmap-to-frame matrix. onDraw
 * and render both go through drawCollage, the first translated to the frame's place in the view,
 * the second scaled to the output size. Touches and applyCollageAction edit only the selected
 * shape's matrix on the current page. Any change to photo count, ratio or view size rebuilds every
 * page and resets those matrices.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.evlalix.fotocollage.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import app.collage.layout.Layout2;
import app.collage.layout.Page;
import util.LogUtil;

/**
 * The collage canvas. Each page of Layout2.create(photo count) becomes a ShapeLayout whose shapes
 * are the page's polygons; photo i is drawn in shape i of every layout, clipped to the polygon
 * (inset by the outer border on the frame's edges and half the inner spacing elsewhere, corners
 * rounded by the radius), masked where the page names a mask. The frame is the largest rect of
 * the ratio that fits the view, moved by the offset; borders, spacing and radius are in 1/500 of
 * the frame's shorter side, so previews and saved images look the same at any size. In scrapbook
 * mode the photos are free: each is placed in its cell of page 0 and moved, scaled, rotated and
 * deleted by touch and by its move and close icons.
 */
@SuppressLint("ViewConstructor")
public class CollageView extends EffectView {
    private static final String TAG = "CollageView";
    /**
     * Border, spacing and radius are counted in 1/500 of the frame's shorter side: on a 1000 x 800
     * frame one unit is 1.6 px, so an outer border of 10 is 16 px.
     */
    private static final float UNIT = 500f;
    /**
     * Zoom limits as multiples of the fill scale (the largest) and the fit scale (the smallest);
     * see applyCollageAction.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float MIN_ZOOM = 0.25f;

    /** Maps frame coordinates to the view; texts use it as their matrix. */
    public final Matrix matrix = new Matrix();
    /** The StickerViews standing over the canvas, drawn into the saved picture above the texts. */
    public List<View> stickers = new ArrayList<>();
    /**
     * When processors is set, each photo is read through its processor's result so effects show;
     * swap and delete keep both arrays in the same order.
     */
    private Bitmap[] bitmaps;
    private EffectProcessor[] processors;
    private final boolean isScrapbook;
    private final boolean decorated;
    private final List<ShapeLayout> layouts = new ArrayList<>();
    private final RectF frame = new RectF();
    private int viewWidth;
    private int viewHeight;
    private int currentCollageIndex;
    /**
     * -1 means no photo is selected; the value indexes both the current page's shapes and the
     * photo arrays.
     */
    private int shapeIndex = -1;
    private float ratioWidth = 1;
    private float ratioHeight = 1;
    private int offsetX;
    private int offsetY;
    /**
     * In unit() steps; the spacing is split, each neighbour giving up half.
     */
    private int outerSize;
    private int innerSize;
    private int cornerRadius;
    private int backgroundMode;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * A small copy of the first photo, drawn stretched behind the photos when backgroundMode is 1.
     */
    private Bitmap blurBitmap;
    private boolean swapMode;
    private boolean interactive = true;
    private Bitmap closeIcon;
    private Bitmap moveIcon;
    private NinePatchDrawable shadow;
    private OnStatusChangedListener listener;
    /**
     * Masks are decoded once per resource id and reused by every later draw.
     */
    private final SparseArray<Bitmap> masks = new SparseArray<>();
    /**
     * 0 none, 1 one-finger drag, 2 two-finger scale, 3 dragging the scrapbook move icon.
     */
    private int touchMode;
    /**
     * Last event position in frame coordinates; every event stores it, so each move applies only
     * the change since the previous event.
     */
    private float lastX;
    private float lastY;
    private float lastDistance;
    /**
     * Scratch pair reused by every point mapping; its value lasts only until the next mapping.
     */
    private final float[] point = new float[2];

    public interface OnStatusChangedListener {
        void onTextApplied();

        int getOuterNumber();

        void onSelectBitmap(int index);

        void onDeleteBitmap(int remainNum);

        void onSwapBitmap();
    }

    /** One polygon of a page, with the matrix that places its photo (bitmap to frame). */
    public static class Shape {
        public PointF[] points;
        /**
         * path is the clip in frame coordinates and bounds its bounding box, both rebuilt by
         * updatePaths; matrix is set by placePhoto and changed by edits and touches.
         */
        public final Path path = new Path();
        public final RectF bounds = new RectF();
        public final Matrix matrix = new Matrix();
        /**
         * 0 for none, else a drawable resource id decoded by getMask.
         */
        public int mask;
    }

    /** One page of the layout; the top shape (the page's inset polygon, or -1) is drawn last. */
    public static class ShapeLayout {
        public Shape[] shapes;
        public int top;

        /** The number of photos the page holds. */
        public int getLayoutType() {
            return shapes.length;
        }
    }

    /**
     * decorated draws the scrapbook shadow and icons once setContextIcons gave them; editable
     * wraps each photo in an EffectProcessor so the effect panel can change it.
     */
    public CollageView(Context context, int width, int height, Bitmap[] bitmaps, boolean isScrapbook, boolean decorated, boolean editable) {
        super(context);
        this.bitmaps = bitmaps;
        this.isScrapbook = isScrapbook;
        this.decorated = decorated;
        // Without editable, processors stays null and the raw bitmaps are drawn;
        // getEffectedBitmaps then offers nothing.
        if (editable) {
            processors = new EffectProcessor[bitmaps.length];
            for (int i = 0; i < bitmaps.length; i++) {
                processors[i] = new EffectProcessor(context, bitmaps[i]);
            }
        }
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(0xFF2196F3);
        selectPaint.setStrokeWidth(LogUtil.dpToPx(context, 2));
        // DST_IN keeps the photo's pixels only where the mask is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        backgroundPaint.setColor(Color.WHITE);
        viewWidth = width;
        viewHeight = height;
        // Lays out the frame and builds the pages straight away from the passed size, before any
        // layout pass.
        setOffset(0, 0);
    }

    private Bitmap getBitmap(int index) {
        // With processors the effect result is returned, so drawing, placing and hit testing all
        // see effects applied.
        return processors != null ? processors[index].getResultBitmap() : bitmaps[index];
    }

    private float unit() {
        return Math.min(frame.width(), frame.height()) / UNIT;
    }

    /** Takes effect at the next setOffset. */
    public void setRatio(float width, float height) {
        ratioWidth = width;
        ratioHeight = height;
    }

    /**
     * Lays the frame out again for the ratio, centred in the view and moved by the offset, and
     * rebuilds the pages at its size; the photos go back to filling their cells.
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        float w = viewWidth;
        // Start from the full width; if the ratio's height then overflows, fit the height instead.
        // A 1080 x 1500 view with a 4:3 ratio gets a 1080 x 810 frame, 345 px from the top before
        // the offset.
        float h = w * ratioHeight / ratioWidth;
        if (h > viewHeight) {
            h = viewHeight;
            w = h * ratioWidth / ratioHeight;
        }
        float left = (viewWidth - w) / 2f + offsetX;
        float top = (viewHeight - h) / 2f + offsetY;
        frame.set(left, top, left + w, top + h);
        // Frame coordinates start at the frame's top-left, so the view matrix is only this
        // translation.
        matrix.setTranslate(left, top);
        buildLayouts();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The guard means a layout pass at an unchanged size keeps the photos where they are,
        // since setOffset places every photo afresh.
        if (w != viewWidth || h != viewHeight) {
            viewWidth = w;
            viewHeight = h;
            setOffset(offsetX, offsetY);
        }
    }

    private void buildLayouts() {
        layouts.clear();
        // Sizes are rounded to whole pixels for Layout2; a null layout leaves no pages, and
        // drawCollage then paints only the background.
        Layout2 layout = Layout2.create(bitmaps.length, Math.round(frame.width()), Math.round(frame.height()), false);
        if (layout == null) {
            return;
        }
        for (Page page : layout.cells) {
            ShapeLayout shapeLayout = new ShapeLayout();
            List<?> points = page.points;
            shapeLayout.shapes = new Shape[points.size()];
            shapeLayout.top = page.getSelectedIndex();
            for (int i = 0; i < shapeLayout.shapes.length; i++) {
                Shape shape = new Shape();
                shape.points = (PointF[]) points.get(i);
                // The page's slot value is read as a mask resource id; 0 means unmasked.
                shape.mask = page.getSlotValue(i);
                shapeLayout.shapes[i] = shape;
            }
            layouts.add(shapeLayout);
            // Paths come first because placePhoto centres each photo on its shape's bounds.
            updatePaths(shapeLayout);
            for (int i = 0; i < shapeLayout.shapes.length; i++) {
                placePhoto(shapeLayout.shapes[i], i, 0);
            }
        }
        // Keeps the shown page if the new layout still has it, else falls back to its last page.
        currentCollageIndex = Math.min(currentCollageIndex, layouts.size() - 1);
    }

    /**
     * action 0 fills the cell (or, in scrapbook mode, sits tilted in it at 90%), 1 fits it whole.
     */
    private void placePhoto(Shape shape, int index, int action) {
        Bitmap bitmap = getBitmap(index);
        RectF cell = shape.bounds;
        float sx = cell.width() / bitmap.getWidth();
        float sy = cell.height() / bitmap.getHeight();
        // Fill takes the larger scale so the cell is covered, fit the smaller so the photo shows
        // whole: a 2000 x 1000 photo in a 400 x 400 cell scales by 0.4 to fill and 0.2 to fit.
        // Scrapbook always uses fit.
        float scale = action == 0 && !isScrapbook ? Math.max(sx, sy) : Math.min(sx, sy);
        // Centring the bitmap on the origin makes the scale and tilt act about its middle before
        // the move to the cell centre.
        shape.matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        shape.matrix.postScale(scale, scale);
        if (isScrapbook && action == 0) {
            shape.matrix.postScale(0.9f, 0.9f);
            // Tilts photos 0, 1 and 2 by -8, 0 and 8 degrees, repeating every three.
            shape.matrix.postRotate((index % 3 - 1) * 8);
        }
        shape.matrix.postTranslate(cell.centerX(), cell.centerY());
    }

    /** Recomputes each shape's clip path from its polygon, the borders and the radius. */
    private void updatePaths(ShapeLayout shapeLayout) {
        float unit = unit();
        for (int i = 0; i < shapeLayout.shapes.length; i++) {
            Shape shape = shapeLayout.shapes[i];
            // Half the spacing on each side, so two neighbouring cells end up a full spacing
            // apart.
            Path path = insetPath(shape.points, outerSize * unit, innerSize * unit / 2f, frame.width(), frame.height());
            shape.path.reset();
            if (cornerRadius > 0) {
                // The shared paint lends its path effect to getFillPath, which rounds the corners
                // into shape.path; clearing it afterwards keeps it off later drawing with the same
                // paint.
                paint.setPathEffect(new CornerPathEffect(cornerRadius * unit));
                paint.getFillPath(path, shape.path);
                paint.setPathEffect(null);
            } else {
                shape.path.set(path);
            }
            // placePhoto, mask drawing and hit testing read bounds, so it must follow every path
            // change.
            shape.path.computeBounds(shape.bounds, true);
        }
    }

    /**
     * Moves each edge inwards, by outer where it lies on the frame's edge and by inner elsewhere,
     * and joins the moved edges where they cross. Negative values move them outwards.
     */
    private static Path insetPath(PointF[] points, float outer, float inner, float width, float height) {
        int n = points.length;
        // Shoelace sum: its sign gives the winding, and side flips the normal so that positive
        // distances always move edges inwards.
        float area = 0;
        for (int i = 0; i < n; i++) {
            PointF a = points[i], b = points[(i + 1) % n];
            area += a.x * b.y - b.x * a.y;
        }
        float side = Math.signum(area);
        // each moved edge as a point and a unit direction
        float[] px = new float[n], py = new float[n], dx = new float[n], dy = new float[n];
        for (int i = 0; i < n; i++) {
            PointF a = points[i], b = points[(i + 1) % n];
            float len = (float) Math.hypot(b.x - a.x, b.y - a.y);
            dx[i] = len == 0 ? 0 : (b.x - a.x) / len;
            dy[i] = len == 0 ? 0 : (b.y - a.y) / len;
            // An edge counts as lying on the frame only if both of its ends are within half a
            // pixel of the same frame side.
            boolean onFrame = (near(a.x, 0) && near(b.x, 0)) || (near(a.x, width) && near(b.x, width))
                    || (near(a.y, 0) && near(b.y, 0)) || (near(a.y, height) && near(b.y, height));
            float d = onFrame ? outer : inner;
            // The normal is (-dy, dx) times side: for a square from (0,0) to (100,100) the area
            // sum is +20000, and its top edge moves from y = 0 down to y = d.
            px[i] = a.x - dy[i] * d * side;
            py[i] = a.y + dx[i] * d * side;
        }
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            int p = (i + n - 1) % n;
            // Neighbouring moved edges meet where the line through the previous one crosses the
            // line through this one; t is the distance along the previous edge to that point.
            float cross = dx[p] * dy[i] - dy[p] * dx[i];
            float x = px[i], y = py[i];
            // Near-parallel edges would divide by almost zero, so the moved edge's start point is
            // used as it is.
            if (Math.abs(cross) > 1e-4f) {
                float t = ((px[i] - px[p]) * dy[i] - (py[i] - py[p]) * dx[i]) / cross;
                x = px[p] + dx[p] * t;
                y = py[p] + dy[p] * t;
            }
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    private static boolean near(float a, float b) {
        return Math.abs(a - b) < 0.5f;
    }

    private Bitmap getMask(int resId) {
        Bitmap mask = masks.get(resId);
        if (mask == null) {
            mask = BitmapFactory.decodeResource(getResources(), resId);
            masks.put(resId, mask);
        }
        return mask;
    }

    /** Draws the frame's background and photos in frame coordinates. */
    private void drawCollage(Canvas canvas, boolean decorations) {
        RectF area = new RectF(0, 0, frame.width(), frame.height());
        // The blur is scaled to cover the frame and centred, then clipped to the frame; without a
        // blur bitmap, mode 1 falls back to the colour or pattern.
        if (backgroundMode == 1 && blurBitmap != null) {
            float scale = Math.max(area.width() / blurBitmap.getWidth(), area.height() / blurBitmap.getHeight());
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            m.postTranslate((area.width() - blurBitmap.getWidth() * scale) / 2f, (area.height() - blurBitmap.getHeight() * scale) / 2f);
            canvas.save();
            canvas.clipRect(area);
            canvas.drawBitmap(blurBitmap, m, paint);
            canvas.restore();
        } else {
            canvas.drawRect(area, backgroundPaint);
        }
        if (layouts.isEmpty()) {
            return;
        }
        ShapeLayout shapeLayout = layouts.get(currentCollageIndex);
        Shape[] shapes = shapeLayout.shapes;
        // Scrapbook photos are drawn in index order with no clip, so later ones lie over earlier
        // ones.
        if (isScrapbook) {
            for (int i = 0; i < shapes.length; i++) {
                drawFreePhoto(canvas, shapes[i], getBitmap(i), decorations && i == shapeIndex);
            }
            return;
        }
        // an unmasked top shape is cut out of the others with a gap of the inner spacing; a
        // masked one is just drawn over them
        Path gap = null;
        if (shapeLayout.top >= 0 && shapes[shapeLayout.top].mask == 0) {
            // Outer 0 and a negative inner grow the top polygon by half the spacing away from the
            // frame's edges: with spacing 10 and a 1.6 px unit, the other photos lose an 8 px band
            // around it.
            gap = insetPath(shapes[shapeLayout.top].points, 0, -innerSize * unit() / 2f, frame.width(), frame.height());
        }
        for (int i = 0; i < shapes.length; i++) {
            if (i != shapeLayout.top) {
                drawPhoto(canvas, shapes[i], getBitmap(i), gap);
            }
        }
        if (shapeLayout.top >= 0) {
            // Drawn last and without the gap clip, so it sits over everything else.
            drawPhoto(canvas, shapes[shapeLayout.top], getBitmap(shapeLayout.top), null);
        }
        if (decorations && shapeIndex >= 0) {
            canvas.drawPath(shapes[shapeIndex].path, selectPaint);
        }
    }

    private void drawPhoto(Canvas canvas, Shape shape, Bitmap bitmap, Path gap) {
        int count = canvas.save();
        if (gap != null) {
            // DIFFERENCE removes the gap area from what this photo may paint.
            canvas.clipPath(gap, Region.Op.DIFFERENCE);
        }
        if (shape.mask != 0) {
            // A masked photo goes into its own layer over its bounds, so DST_IN trims only this
            // photo and not what lies under it; restoreToCount merges the layer back.
            canvas.saveLayer(shape.bounds, null);
        }
        canvas.clipPath(shape.path);
        canvas.drawBitmap(bitmap, shape.matrix, paint);
        if (shape.mask != 0) {
            // The mask is stretched over the shape's bounds.
            canvas.drawBitmap(getMask(shape.mask), null, shape.bounds, maskPaint);
        }
        canvas.restoreToCount(count);
    }

    private void drawFreePhoto(Canvas canvas, Shape shape, Bitmap bitmap, boolean selected) {
        canvas.save();
        // Drawing through the matrix puts the shadow and bitmap in bitmap coordinates; the shadow
        // reaches 4% of the longer bitmap side past each edge.
        canvas.concat(shape.matrix);
        if (decorated && shadow != null) {
            int pad = Math.round(Math.max(bitmap.getWidth(), bitmap.getHeight()) * 0.04f);
            shadow.setBounds(-pad, -pad, bitmap.getWidth() + pad, bitmap.getHeight() + pad);
            shadow.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        // Icons are drawn after the restore, so they keep their own size and angle; the close icon
        // sits on the bitmap's top-left corner and the move icon on its bottom-right, wherever the
        // matrix maps them.
        if (selected && decorated && closeIcon != null) {
            drawIcon(canvas, shape, bitmap, closeIcon, 0, 0);
            drawIcon(canvas, shape, bitmap, moveIcon, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private void drawIcon(Canvas canvas, Shape shape, Bitmap bitmap, Bitmap icon, float x, float y) {
        point[0] = x;
        point[1] = y;
        shape.matrix.mapPoints(point);
        canvas.drawBitmap(icon, point[0] - icon.getWidth() / 2f, point[1] - icon.getHeight() / 2f, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(matrix);
        drawCollage(canvas, interactive);
        canvas.restore();
        // Texts are drawn in view coordinates, with the frame as their area.
        drawTexts(canvas, frame);
    }

    /** Draws the collage with its texts and stickers, stretched to width x height. */
    private Bitmap render(int width, int height, boolean texts) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Stretches frame coordinates to the output; an output with a different aspect from the
        // frame distorts the picture.
        canvas.scale(width / frame.width(), height / frame.height());
        drawCollage(canvas, false);
        if (texts) {
            // Texts and stickers use view coordinates, so the frame's origin is first shifted to
            // the output's corner.
            canvas.translate(-frame.left, -frame.top);
            drawTexts(canvas, frame);
            for (View sticker : stickers) {
                ((StickerView) sticker).drawSticker(canvas);
            }
        }
        return result;
    }

    /** A preview of the current page, for the layout list. */
    public Bitmap createBitmap(int width, int height) {
        return render(width, height, false);
    }

    /** Renders the collage with its texts and stickers at width x height (0 for the frame's size) to a file; null if saving fails. */
    @Override
    public String saveImage(int width, int height) {
        // The file is named by the current time in milliseconds; the rendered bitmap is recycled
        // whether or not saving worked.
        Bitmap result = render(width == 0 ? Math.round(frame.width()) : width, height == 0 ? Math.round(frame.height()) : height, true);
        String path = null;
        try {
            path = saveBitmap(result, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            LogUtil.log(2, TAG, "saveImage " + e);
        }
        result.recycle();
        return path;
    }

    public void setContextIcons(Bitmap close, Bitmap move, NinePatchDrawable shadow) {
        this.closeIcon = close;
        this.moveIcon = move;
        this.shadow = shadow;
        invalidate();
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
    }

    public void setCurrentCollageIndex(int index) {
        if (index < 0 || index >= layouts.size()) {
            return;
        }
        currentCollageIndex = index;
        // Paths are refreshed here because border and radius changes only touch the page shown at
        // the time.
        updatePaths(layouts.get(index));
        invalidate();
    }

    public int getCurrentCollageIndex() {
        return currentCollageIndex;
    }

    public List<ShapeLayout> getShapeLayouts() {
        return layouts;
    }

    public int getBitmapListLength() {
        return bitmaps.length;
    }

    /** The photos as they are drawn now, effects included. */
    public Bitmap[] getCurrentBitmaps() {
        Bitmap[] result = new Bitmap[bitmaps.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = getBitmap(i);
        }
        return result;
    }

    public void setCurrentShapeIndex(int index) {
        shapeIndex = index;
        invalidate();
    }

    public int getCurrentShapeIndex() {
        return shapeIndex;
    }

    public void setSwapMode(boolean swapMode) {
        this.swapMode = swapMode;
    }

    /** An inactive view takes no touches until it is laid out again. */
    public void setActive(boolean active) {
        ready = active;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        invalidate();
    }

    public void cancelSelection() {
        shapeIndex = -1;
        swapMode = false;
        if (listener != null) {
            listener.onSelectBitmap(-1);
        }
        invalidate();
    }

    /** Swaps two photos; both refill their cells in every layout. */
    public void swapCells(int a, int b) {
        // Only the photos move while the shapes stay put, so each photo is placed afresh to fill
        // the cell it now sits in, losing any zoom or move.
        Bitmap bitmap = bitmaps[a];
        bitmaps[a] = bitmaps[b];
        bitmaps[b] = bitmap;
        if (processors != null) {
            EffectProcessor processor = processors[a];
            processors[a] = processors[b];
            processors[b] = processor;
        }
        for (ShapeLayout shapeLayout : layouts) {
            placePhoto(shapeLayout.shapes[a], a, 0);
            placePhoto(shapeLayout.shapes[b], b, 0);
        }
        if (listener != null) {
            listener.onSwapBitmap();
        }
        invalidate();
    }

    /**
     * Drops photo index and rebuilds the layouts for the rest at width x height (0 keeps the
     * frame's size), starting over at page 0. The last photo is never deleted.
     */
    public void deleteShape(int index, int width, int height) {
        // Out-of-range indexes are ignored too.
        if (index < 0 || index >= bitmaps.length || bitmaps.length <= 1) {
            return;
        }
        Bitmap[] rest = new Bitmap[bitmaps.length - 1];
        EffectProcessor[] restProcessors = processors == null ? null : new EffectProcessor[rest.length];
        // Copies every other photo in order, so photos after index move down by one; the dropped
        // photo's processor is released.
        for (int i = 0, j = 0; i < bitmaps.length; i++) {
            if (i == index) {
                if (processors != null) {
                    processors[i].release();
                }
                continue;
            }
            rest[j] = bitmaps[i];
            if (processors != null) {
                restProcessors[j] = processors[i];
            }
            j++;
        }
        bitmaps = rest;
        processors = restProcessors;
        shapeIndex = -1;
        currentCollageIndex = 0;
        if (width > 0 && height > 0) {
            viewWidth = width;
            viewHeight = height;
        }
        if (listener != null) {
            // The listener hears the new count before outerSize is read back from it, and then
            // hears that the selection is cleared.
            listener.onDeleteBitmap(rest.length);
            outerSize = listener.getOuterNumber();
            listener.onSelectBitmap(-1);
        }
        // Rebuilds every page for the smaller count and places each photo afresh.
        setOffset(offsetX, offsetY);
    }

    /**
     * Acts on the selected photo: 0 fill, 1 fit, 2 rotate 90 right, 4/5 flip horizontal or
     * vertical, 6/7 rotate 10 degrees left/right, 8/9 zoom in/out, 10-13 move left, right, up,
     * down. Returns 1 (max zoom), 2 (min zoom), 3 (left), 4 (right), 5 (top), 6 (bottom) when the
     * photo reached that limit, else 0.
     */
    public int applyCollageAction(int action) {
        // With no page or no selection nothing changes and 0 is returned.
        if (layouts.isEmpty() || shapeIndex < 0) {
            return 0;
        }
        Shape shape = layouts.get(currentCollageIndex).shapes[shapeIndex];
        Bitmap bitmap = getBitmap(shapeIndex);
        // Scrapbook photos are bounded by the whole frame, the others by their cell's bounds.
        RectF cell = isScrapbook ? new RectF(0, 0, frame.width(), frame.height()) : shape.bounds;
        RectF photo = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shape.matrix.mapRect(photo);
        float cx = photo.centerX(), cy = photo.centerY();
        // Each step is 5% of the shorter side: 15 px for a 400 x 300 cell.
        float step = Math.min(cell.width(), cell.height()) * 0.05f;
        // mapRadius gives the matrix's current scale, apart from rotation and flips.
        float scale = shape.matrix.mapRadius(1f);
        float fill = Math.max(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
        float fit = Math.min(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
        int code = 0;
        switch (action) {
            case 0:
            case 1:
                // Resets the matrix to fill or fit, dropping every earlier edit.
                placePhoto(shape, shapeIndex, action);
                break;
            case 2:
                shape.matrix.postRotate(90, cx, cy);
                break;
            case 4:
            case 5:
                // Flips about the photo's centre, -1 on x mirroring it left to right and -1 on y
                // top to bottom.
                shape.matrix.postScale(action == 4 ? -1 : 1, action == 5 ? -1 : 1, cx, cy);
                break;
            case 6:
            case 7:
                shape.matrix.postRotate(action == 6 ? -10 : 10, cx, cy);
                break;
            case 8:
            case 9: {
                // Each step is 10%, clamped: with fill 0.5 the largest scale is 2, so zooming in
                // from 2 returns code 1 and scales by 1. The smallest is a quarter of the fit
                // scale.
                float target = action == 8 ? scale * 1.1f : scale / 1.1f;
                if (target >= fill * MAX_ZOOM) {
                    target = fill * MAX_ZOOM;
                    code = 1;
                } else if (target <= fit * MIN_ZOOM) {
                    target = fit * MIN_ZOOM;
                    code = 2;
                }
                shape.matrix.postScale(target / scale, target / scale, cx, cy);
                break;
            }
            case 10:
            case 11: {
                // A photo wider than the cell may move left while its right edge stays past the
                // cell's; a narrower one may while its left edge stays inside the cell. The move
                // is capped by that room and is never negative.
                boolean wide = photo.width() >= cell.width();
                float room = action == 10 ? (wide ? photo.right - cell.right : photo.left - cell.left)
                        : (wide ? cell.left - photo.left : cell.right - photo.right);
                float move = Math.max(0, Math.min(step, room));
                shape.matrix.postTranslate(action == 10 ? -move : move, 0);
                // A short move means an edge was reached, and actions 10 to 13 give codes 3 to 6:
                // with a 15 px step and 10 px of room it moves 10 and returns 3.
                code = move < step ? action - 7 : 0;
                break;
            }
            case 12:
            case 13: {
                boolean tall = photo.height() >= cell.height();
                float room = action == 12 ? (tall ? photo.bottom - cell.bottom : photo.top - cell.top)
                        : (tall ? cell.top - photo.top : cell.bottom - photo.bottom);
                float move = Math.max(0, Math.min(step, room));
                shape.matrix.postTranslate(0, action == 12 ? -move : move);
                code = move < step ? action - 7 : 0;
                break;
            }
        }
        invalidate();
        return code;
    }

    /** Inner spacing for the layout at index; the others take it when they are shown. */
    public void setInnerSpacing(int index, int value) {
        innerSize = value;
        if (index >= 0 && index < layouts.size()) {
            updatePaths(layouts.get(index));
        }
        invalidate();
    }

    /** The outer border. */
    public void setCollageSize(int value) {
        outerSize = value;
        if (!layouts.isEmpty()) {
            updatePaths(layouts.get(currentCollageIndex));
        }
        invalidate();
    }

    public void setCornerRadius(int value) {
        cornerRadius = value;
        if (!layouts.isEmpty()) {
            updatePaths(layouts.get(currentCollageIndex));
        }
        invalidate();
    }

    /** A pattern resource tiled behind the photos; -1 is none (white). */
    public void setPatternPaint(int resId) {
        // Reset first so a shader from an earlier pattern never outlives a switch back to white.
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(Color.WHITE);
        if (resId != -1) {
            // The decoded pattern tiles from the canvas origin in both directions.
            Bitmap pattern = BitmapFactory.decodeResource(getResources(), resId);
            backgroundPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        invalidate();
    }

    public void setPatternPaintColor(int color) {
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(color);
        invalidate();
    }

    /** 0 draws the colour or pattern behind the photos, 1 the blurred first photo. */
    public void setBackgroundMode(int mode) {
        backgroundMode = mode;
        invalidate();
    }

    /** Shows the first photo blurred behind the photos, at the blur radius last set (default 0). */
    public void prepareBlur() {
        backgroundMode = 1;
        if (blurBitmap == null) {
            // Radius 0 shrinks the photo by 4.
            setBlurRadius(0, false);
        }
        invalidate();
    }

    /**
     * Blurs the first photo by shrinking it 4 * (radius + 1) times; it is stretched back with
     * filtering when drawn.
     */
    public void setBlurRadius(int radius, boolean postInvalidate) {
        Bitmap source = getBitmap(0);
        // The +1 keeps radius 0 from dividing by zero: a 4000 x 3000 photo gives 1000 x 750 at
        // radius 0 and 200 x 150 at radius 4, and at least 1 x 1 is kept.
        int w = Math.max(1, source.getWidth() / (radius + 1) / 4);
        int h = Math.max(1, source.getHeight() / (radius + 1) / 4);
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        blurBitmap = Bitmap.createScaledBitmap(source, w, h, true);
        // postInvalidate lets a caller off the UI thread ask for the redraw.
        if (postInvalidate) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    public void release(boolean isClose) {
        // With processors, each one is released and the raw bitmaps are left alone; without them,
        // the raw bitmaps are recycled only when closing.
        if (processors != null) {
            for (EffectProcessor processor : processors) {
                processor.release();
            }
        } else if (isClose) {
            for (Bitmap bitmap : bitmaps) {
                if (LogUtil.isValid(bitmap)) {
                    bitmap.recycle();
                }
            }
        }
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    @Override
    public RectF getEffectRectF() {
        return frame;
    }

    /** The selected photo's processor, or every photo's when none is selected. */
    @Override
    protected EffectProcessor[] getEffectedBitmaps() {
        if (processors == null) {
            return new EffectProcessor[0];
        }
        if (shapeIndex >= 0) {
            return new EffectProcessor[]{processors[shapeIndex]};
        }
        return processors;
    }

    /** The shape under x, y (frame coordinates): the top shape first, then from the last. */
    private int findShape(float x, float y) {
        if (layouts.isEmpty()) {
            return -1;
        }
        ShapeLayout shapeLayout = layouts.get(currentCollageIndex);
        // The top shape is checked first because it is drawn over the rest; after it, later shapes
        // win, matching the draw order.
        if (shapeLayout.top >= 0 && contains(shapeLayout.shapes[shapeLayout.top], shapeLayout.top, x, y)) {
            return shapeLayout.top;
        }
        for (int i = shapeLayout.shapes.length - 1; i >= 0; i--) {
            if (contains(shapeLayout.shapes[i], i, x, y)) {
                return i;
            }
        }
        return -1;
    }

    private boolean contains(Shape shape, int index, float x, float y) {
        if (isScrapbook) {
            // A free photo is hit when the point, mapped back into bitmap coordinates, falls
            // inside the bitmap, so its tilt and scale count.
            Matrix inverse = new Matrix();
            shape.matrix.invert(inverse);
            point[0] = x;
            point[1] = y;
            inverse.mapPoints(point);
            Bitmap bitmap = getBitmap(index);
            return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
        }
        Region region = new Region();
        // The clip region is the path's bounds rounded outwards, so edge pixels are kept; the
        // touch point is truncated to whole pixels.
        region.setPath(shape.path, new Region((int) shape.bounds.left, (int) shape.bounds.top, (int) Math.ceil(shape.bounds.right), (int) Math.ceil(shape.bounds.bottom)));
        return region.contains((int) x, (int) y);
    }

    /** Whether x, y is on the selected free photo's icon at bitmap point ix, iy. */
    private boolean onIcon(Bitmap icon, float ix, float iy, float x, float y) {
        if (icon == null || shapeIndex < 0) {
            return false;
        }
        point[0] = ix;
        point[1] = iy;
        layouts.get(currentCollageIndex).shapes[shapeIndex].matrix.mapPoints(point);
        // A touch within half the icon's larger side of its mapped position counts as a hit.
        return Math.hypot(x - point[0], y - point[1]) <= Math.max(icon.getWidth(), icon.getHeight()) / 2f;
    }

    /**
     * Moves the selected photo with one finger and scales it with two; in scrapbook mode its
     * close icon deletes it and its move icon scales and rotates it about its centre.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No touches while non-interactive or before setActive(true); returning false leaves the
        // event to others.
        if (!interactive || !ready) {
            return false;
        }
        // Frame coordinates, since the frame matrix is only a translation.
        float x = event.getX() - frame.left;
        float y = event.getY() - frame.top;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    listener.onTextApplied();
                }
                touchMode = 0;
                if (isScrapbook && shapeIndex >= 0) {
                    Bitmap bitmap = getBitmap(shapeIndex);
                    // Touching the close icon deletes the selected photo at once and ends the
                    // handling of this touch.
                    if (onIcon(closeIcon, 0, 0, x, y)) {
                        deleteShape(shapeIndex, 0, 0);
                        return true;
                    }
                    if (onIcon(moveIcon, bitmap.getWidth(), bitmap.getHeight(), x, y)) {
                        touchMode = 3;
                    }
                }
                if (touchMode == 0) {
                    int hit = findShape(x, y);
                    if (hit < 0) {
                        cancelSelection();
                        return true;
                    }
                    // In swap mode a second photo trades places with the selected one; otherwise
                    // the touched photo becomes selected, and the selected one stays selected. In
                    // every case the finger then drags.
                    if (swapMode && shapeIndex >= 0 && hit != shapeIndex) {
                        swapMode = false;
                        swapCells(shapeIndex, hit);
                    } else if (hit != shapeIndex) {
                        shapeIndex = hit;
                        if (listener != null) {
                            listener.onSelectBitmap(hit);
                        }
                    }
                    touchMode = 1;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a drag switches to scaling, starting from the fingers'
                // current distance.
                if (touchMode == 1 && event.getPointerCount() == 2) {
                    touchMode = 2;
                    lastDistance = distance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == 0 || shapeIndex < 0) {
                    break;
                }
                Shape shape = layouts.get(currentCollageIndex).shapes[shapeIndex];
                if (touchMode == 1) {
                    shape.matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == 2 && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float mx = (event.getX(0) + event.getX(1)) / 2f - frame.left;
                    float my = (event.getY(0) + event.getY(1)) / 2f - frame.top;
                    // Scales by the change in finger distance about their midpoint: fingers going
                    // from 200 to 300 px apart scale the photo by 1.5.
                    shape.matrix.postScale(d / lastDistance, d / lastDistance, mx, my);
                    lastDistance = d;
                } else if (touchMode == 3) {
                    Bitmap bitmap = getBitmap(shapeIndex);
                    point[0] = bitmap.getWidth() / 2f;
                    point[1] = bitmap.getHeight() / 2f;
                    shape.matrix.mapPoints(point);
                    float cx = point[0], cy = point[1];
                    // Scale and angle come from the finger's position relative to the photo's
                    // centre: moving from 100 to 150 px away scales by 1.5, and the change in
                    // bearing is the rotation.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    shape.matrix.postScale(scale, scale, cx, cy);
                    shape.matrix.postRotate(angle, cx, cy);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture; a drag does not resume with the finger that
                // is left.
                touchMode = 0;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private static float distance(MotionEvent event) {
        // Floored at 1 px so the scale ratio in ACTION_MOVE never divides by zero.
        return (float) Math.max(1, Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));
    }
}
