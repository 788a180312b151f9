/*
 * Records a shape outline as two lists: segments that applyTo replays into an Android Path, and
 * draw operations that hand each edge and corner to a ShadowRenderer. lineTo and addArc add to
 * both lists, move the current point and update a heading angle in degrees. When the next piece
 * starts at a heading different from the current one, appendArcTo inserts a zero-radius arc at the
 * current point so the shadow turns the corner. reset, reached also through moveTo and the
 * constructor, clears both lists and sets the start point and the final heading, and
 * createDrawOperation turns to that final heading before taking a snapshot of the operations.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import shadow.ShadowRenderer;

public class ShapePath {
    /**
     * These public fields are read and written inside the class only through the private accessors
     * below; currentAngle and endAngle hold headings in degrees.
     */
    @Deprecated public float startX;

    @Deprecated public float startY;

    @Deprecated public float currentX;

    @Deprecated public float currentY;

    @Deprecated public float currentAngle;

    @Deprecated public float endAngle;

    /**
     * segments feed only applyTo, and drawOperations feed only createDrawOperation; drawOperations
     * may hold extra zero-size arcs that have no matching segment.
     */
    private final List<Segment> segments = new ArrayList<>();
    private final List<DrawOperation> drawOperations = new ArrayList<>();
    private boolean closed;

    public ShapePath() {
        moveTo(0, 0);
    }

    /**
     * Turns the heading to arcTo by adding a corner shadow of zero radius at the current point.
     * The sweep is the difference modulo 360: from 270 to 0 gives (0 - 270 + 360) % 360 = 90, so
     * an arc is added; from 0 to 270 gives 270, which is over 180, so the method returns without
     * adding an arc or changing the heading.
     */
    private void appendArcTo(float arcTo) {
        if (getCurrentAngle() == arcTo) {
            return;
        }
        float sweep = ((arcTo - getCurrentAngle()) + 360) % 360;
        if (sweep > 180) {
            return;
        }
        float centerX = getCurrentX();
        float centerY = getCurrentY();
        // Left equals right and top equals bottom, so the oval collapses to the current point.
        ArcSegment arcSegment = new ArcSegment(centerX, centerY, centerX, centerY);
        arcSegment.setStartAngle(getCurrentAngle());
        arcSegment.setSweepAngle(sweep);
        drawOperations.add(new ArcDrawOperation(arcSegment));
        setCurrentAngle(arcTo);
    }

    /**
     * The order matters: the gap arc is measured from the heading left by the previous piece, then
     * the piece is added, then its end heading becomes current for the next call.
     */
    private void appendOperation(DrawOperation operation, float startAngle, float endAngle) {
        appendArcTo(startAngle);
        drawOperations.add(operation);
        setCurrentAngle(endAngle);
    }

    private float getCurrentAngle() {
        return currentAngle;
    }

    private float getEndAngle() {
        return endAngle;
    }

    private void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
    }

    private void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    private void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    private void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    private void setStartX(float startX) {
        this.startX = startX;
    }

    private void setStartY(float startY) {
        this.startY = startY;
    }

    public void addArc(
            float left,
            float top,
            float right,
            float bottom,
            float startAngle,
            float sweepAngle) {
        ArcSegment arcSegment = new ArcSegment(left, top, right, bottom);
        arcSegment.setStartAngle(startAngle);
        arcSegment.setSweepAngle(sweepAngle);
        this.segments.add(arcSegment);
        ArcDrawOperation operation = new ArcDrawOperation(arcSegment);
        // Not reduced modulo 360; it is also the angle at which the new current point is taken on
        // the oval.
        float beforeAngle = (startAngle + sweepAngle);
        // For a negative sweep both angles are turned by 180 degrees.
        boolean useComplement = sweepAngle < 0;
        // Example: start 180 with sweep 90 moves the heading from 180 to 270, while start 0 with
        // sweep -90 moves it from 180 to 90.
        float afterAngle =
                (useComplement ? (180 + startAngle) % 360 : startAngle);
        float endAngle = useComplement ? (180 + beforeAngle) % 360 : beforeAngle;
        appendOperation(operation, afterAngle, endAngle);

        // Point on the oval at beforeAngle: for the oval 0,0,10,10 with start 180 and sweep 90,
        // beforeAngle 270 gives cos 0 and sin -1, so the current point becomes (5, 0).
        float newCurrentX = (left + right) * .5f + ((right - left) / 2f) * (float)Math.cos(Math.toRadians(beforeAngle));
        float newCurrentY = (top + bottom) * .5f + ((bottom - top) / 2f) * (float)Math.sin(Math.toRadians(beforeAngle));
        setCurrentX(newCurrentX);
        setCurrentY(newCurrentY);
    }

    /**
     * Each segment maps the path back by the inverse, appends itself and maps forward again, so
     * earlier contents end where they were and each new piece lands at its stored coordinates
     * under transform.
     */
    public void applyTo(Matrix transform, Path path) {
        for (int i = 0, size = this.segments.size(); i < size; i++) {
            this.segments.get(i).transform(transform, path);
        }
    }

    boolean isClosed() {
        return closed;
    }


    @NonNull
    DrawOperation createDrawOperation(Matrix transform) {
        // This changes drawOperations for good: the closing arc toward endAngle stays in the list,
        // so a second call finds the heading already there and adds nothing.
        appendArcTo(getEndAngle());
        // Copying the matrix and the list keeps later reset, lineTo or changes to transform from
        // altering what the returned operation draws; the segment objects inside are still shared.
        final Matrix copy = new Matrix(transform);
        final List<DrawOperation> operations = new ArrayList<>(drawOperations);
        return new DrawOperation() {
            @Override
            public void draw(
                    Matrix ignored, @NonNull ShadowRenderer shadowRenderer, int shadowElevation, @NonNull Canvas canvas) {
                // The matrix passed to draw is ignored; every stored operation gets the copied
                // transform instead.
                for (DrawOperation operation : operations) {
                    operation.draw(copy, shadowRenderer, shadowElevation, canvas);
                }
            }
        };
    }
    float getCurrentX() {
        return currentX;
    }

    float getCurrentY() {
        return currentY;
    }

    float getStartX() {
        return startX;
    }

    float getStartY() {
        return startY;
    }

    public void lineTo(float x, float y) {
        LineSegment lineSegment = new LineSegment();
        lineSegment.endX = x;
        lineSegment.endY = y;
        this.segments.add(lineSegment);
        LineDrawOperation operation =
                new LineDrawOperation(lineSegment, getCurrentX(), getCurrentY());
        // A line uses its angle plus 270 as both its start and end heading: from (0,0) to (10,0)
        // getAngle gives 0, so the heading is 270, the same one that moveTo sets.
        appendOperation(operation, operation.getAngle() + 270, operation.getAngle() + 270);
        setCurrentX(x);
        setCurrentY(y);
    }

    public void moveTo(float x, float y) {
        reset(x, y, 270, 0);
    }

    public void reset(float startX, float startY, float startAngle, float sweepAngle) {
        setStartX(startX);
        setStartY(startY);
        setCurrentX(startX);
        setCurrentY(startY);
        setCurrentAngle(startAngle);
        // Only endAngle is reduced modulo 360: start 270 with sweep 180 gives endAngle 90, while
        // currentAngle is stored unchanged.
        setEndAngle((startAngle + sweepAngle) % 360);
        this.segments.clear();
        this.drawOperations.clear();
        this.closed = false;
    }

    public static class ArcSegment extends Segment {
        /**
         * A single RectF shared by every ArcSegment and overwritten on each transform call.
         */
        private static final RectF rectF = new RectF();

        @Deprecated public float startAngle;

        @Deprecated public float sweepAngle;

        @Deprecated public float left;

        @Deprecated public float top;

        @Deprecated public float right;

        @Deprecated public float bottom;

        public ArcSegment(float left, float top, float right, float bottom) {
            setLeft(left);
            setTop(top);
            setRight(right);
            setBottom(bottom);
        }

        private float getBottom() {
            return bottom;
        }

        private float getLeft() {
            return left;
        }

        private float getRight() {
            return right;
        }

        private float getStartAngle() {
            return startAngle;
        }

        private float getSweepAngle() {
            return sweepAngle;
        }

        private float getTop() {
            return top;
        }

        private void setBottom(float bottom) {
            this.bottom = bottom;
        }

        private void setLeft(float left) {
            this.left = left;
        }

        private void setRight(float right) {
            this.right = right;
        }

        private void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        private void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        private void setTop(float top) {
            this.top = top;
        }

        @Override
        public void transform(@NonNull Matrix matrix, @NonNull Path path) {
            // The segment's own matrix serves as scratch space for the inverse, so repeated calls
            // reuse one Matrix.
            Matrix inverse = this.matrix;
            matrix.invert(inverse);
            path.transform(inverse);
            rectF.set(getLeft(), getTop(), getRight(), getBottom());
            // With forceMoveTo false, the arc starts with a line from the path's current point, so
            // consecutive segments stay joined.
            path.arcTo(rectF, getStartAngle(), getSweepAngle(), false);
            path.transform(matrix);
        }
    } // ArcSegment

    abstract static class DrawOperation {
        static final Matrix IDENTITY_MATRIX = new Matrix();

        public abstract void draw(Matrix transform, ShadowRenderer shadowRenderer, int i, Canvas canvas);

        /**
         * Draws with the shared identity matrix, so the operation's stored coordinates are used as
         * they are.
         */
        public final void drawIdentity(ShadowRenderer canvasOperationProxy, int i, Canvas canvas) {
            draw(IDENTITY_MATRIX, canvasOperationProxy, i, canvas);
        }
    }

    public static class LineSegment extends Segment {
        private float endX;
        private float endY;

        @Override
        public void transform(@NonNull Matrix matrix, @NonNull Path path) {
            Matrix inverse = this.matrix;
            matrix.invert(inverse);
            path.transform(inverse);
            path.lineTo(endX, endY);
            path.transform(matrix);
        }

    }

    static class ArcDrawOperation extends DrawOperation {

        private final ArcSegment arc;

        public ArcDrawOperation(ArcSegment arc) {
            this.arc = arc;
        }

        @Override
        public void draw(
                Matrix matrix, @NonNull ShadowRenderer shadowRenderer, int shadowElevation, @NonNull Canvas canvas) {
            float startAngle = arc.getStartAngle();
            float sweepAngle = arc.getSweepAngle();
            RectF rectF = new RectF(arc.getLeft(), arc.getTop(), arc.getRight(), arc.getBottom());
            shadowRenderer.drawCornerShadow(canvas, matrix, rectF, shadowElevation, startAngle, sweepAngle);
        }

    }
    static class LineDrawOperation extends DrawOperation {

        private final LineSegment segment;
        private final float startX;
        private final float startY;

        public LineDrawOperation(LineSegment segment, float startX, float startY) {
            this.segment = segment;
            this.startX = startX;
            this.startY = startY;
        }

        @Override
        public void draw(Matrix matrix, @NonNull ShadowRenderer shadowRenderer, int shadowElevation, @NonNull Canvas canvas) {
            // The edge is modelled as a zero-height rectangle along x from 0 to the segment
            // length.
            float length = (float) Math.hypot(segment.endY - startY, segment.endX - startX);

            RectF bounds = new RectF(0, 0, length, 0);

            // preTranslate and then preRotate means each point of bounds is rotated by getAngle
            // first, then moved to the start point, then mapped by matrix: for a line from (0,0)
            // to (0,10), the angle is 90 and (10,0) lands on (0,10).
            Matrix newTransform = new Matrix(matrix);
            newTransform.preTranslate(startX, startY);
            newTransform.preRotate(getAngle());

            shadowRenderer.drawEdgeShadow(canvas, newTransform, bounds, shadowElevation);
        }

        float getAngle() {
            // atan of the slope, so the result lies between -90 and 90; for a vertical line dx is
            // 0, the division gives an infinity, and atan returns plus or minus 90.
            return (float) Math.toDegrees(Math.atan((segment.endY - startY) / (segment.endX - startX)));
        }
    }

    public static abstract class Segment {
        /**
         * Scratch matrix owned by each segment, used by transform to hold the inverse.
         */
        protected final Matrix matrix = new Matrix();
        public abstract void transform(Matrix matrix, Path path);
    }
}
