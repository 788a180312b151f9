/*
 * Keeps one block of text with its paint, a wrapped StaticLayout and a TextMatrix that places it.
 * The constructor copies style from another instance or sets defaults, builds the layout with
 * setLayoutText, then positions it so the given point is its center and fixes that top-left corner
 * as originX/originY. setFontName rebuilds the layout through setLayoutText and then reapplies
 * setAlignment, which shifts xPos from the fixed origin. draw translates to the current corner and
 * paints the layout, and updateTransform relates the text matrix to a root matrix.
 */
package com.evlalix.fotocollage.views.canvastext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.asterplay.photocollage.R;

import java.io.Serializable;

import utils.FontUtil;
import util.LogUtil;

public class CanvasTextData implements Serializable {
    private static final String LOG_TAG = CanvasTextData.class.getName();

    /**
     * Written only by updateTransform.
     */
    public TextMatrix transform;
    public StylePaint paint;
    private final Context context;
    private StaticLayout layout;
    private String text;
    private int maxWidth;
    private int wrapWidth;
    private float xPos;
    private float yPos;
    /**
     * Top-left corner fixed at construction; centers, alignment shifts and the box CanvasTextView
     * draws are all measured from it, while xPos moves with alignment.
     */
    private final float originX;
    private final float originY;
    private String fontName;
    private float textSize;
    /**
     * Placement of the text on screen, edited by CanvasTextView's gestures; a copy gets its own
     * TextMatrix built from the source's values, so editing one leaves the other alone.
     */
    public TextMatrix matrix;

    public CanvasTextData(Context context,
                          String text,
                          int maxWidth,
                          float x,
                          float y,
                          CanvasTextData copyOf) {
        this.context = context;
        // setFontName runs while text is still null, so here it only sets the typeface and the
        // layout is built once by setLayoutText below.
        if (copyOf != null) {
            matrix = new CanvasTextData.TextMatrix(copyOf.matrix);
            textSize = copyOf.textSize;
            paint = new CanvasTextData.StylePaint(copyOf.paint);
            setFontName(copyOf.fontName);
        } else {
            matrix = new CanvasTextData.TextMatrix();
            textSize = context.getResources().getDimension(R.dimen.collage_text_default_size);
            paint = new CanvasTextData.StylePaint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.create("Roboto Bold", Typeface.BOLD));
        }
        // The layout must exist before the centering below, which reads its width and height.
        // Example: x 300, y 400 and a 200 by 60 layout give a corner at 200, 370.
        setLayoutText(text, maxWidth, false);
        xPos = x - getLayoutWidth() / 2.0f;
        yPos = y - getLayoutHeight() / 2.0f;
        originX = xPos;
        originY = yPos;
        LogUtil.v(0, LOG_TAG, "TextView Created xPos " + xPos + " yPos " + yPos);
    }

    /**
     * A null or empty text measures "H". Only the first character is measured, which yields a
     * glyph width and not a string width.
     */
    public static int measureTextWidth(Context context, float textSize, String textFont, String text) {
        Typeface typeface = null;
        if (text == null || text.isEmpty()) {
            text = "H";
        }
        if (textFont != null) {
            typeface = FontUtil.loadTypeface(context, textFont);
        }
        return measureGlyphWidth(textSize, typeface, text, 1);
    }

    /**
     * Measures the tight ink bounds of the first count characters, not the advance width; a size
     * of zero or less keeps Paint's default size. count must not exceed the string length, which
     * measureTextWidth keeps by supplying "H" for empty text.
     */
    public static int measureGlyphWidth(float textSize, Typeface typeface, String string, int count) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (textSize > 0f) {
            paint.setTextSize(textSize);
        }
        Rect bounds = new Rect();
        paint.getTextBounds(string, 0, count, bounds);
        return bounds.width();
    }

    public void draw(Canvas canvas) {
        // The translation is not undone here, so CanvasTextView.onDraw calls this last, after its
        // box and handles.
        canvas.translate(xPos, yPos);
        layout.draw(canvas);
        LogUtil.v(0, LOG_TAG, "draw StaticLayout width " + layout.getWidth() + " height " + layout.getHeight() + " x " + xPos + " y " + yPos);
    }

    /**
     * Uses the fixed originX with the current layout width, so after a rewrap the center follows
     * the new width from the same left edge.
     */
    public float getCenterX() {
        return originX + getLayoutWidth() / 2.0f;
    }

    public float getCenterY() {
        return originY + getLayoutHeight() / 2.0f;
    }

    public String getFontName() {
        return fontName;
    }

    public float getLayoutHeight() {
        return layout.getHeight();
    }

    public String getText() {
        return text;
    }

    public int getWrapWidth() {
        return wrapWidth;
    }

    public Paint.Align getAlignment() {
        return paint.getTextAlign();
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public int getMeasuredWidth(){
        return measureTextWidth(context, textSize, fontName, text);
    }

    public float getLayoutWidth() {
        return layout.getWidth();
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    /**
     * The copy of rootMatrix only serves as storage for invert's result; preConcat then puts the
     * text matrix first, so transform maps a point through matrix and then through the inverse of
     * rootMatrix.
     */
    public void updateTransform(Matrix rootMatrix) {
        TextMatrix inverseMatrix = new CanvasTextData.TextMatrix(rootMatrix);
        rootMatrix.invert(inverseMatrix);
        inverseMatrix.preConcat(matrix);
        transform = inverseMatrix;
    }

    public void setLayoutText(String newText, int maxWidth, boolean loadTypeface) {
        this.maxWidth = maxWidth;
        // Measures the text held before this call, not newText; on the constructor's first call
        // text is still null, so a glyph of "H" is used. The cap subtracts four glyph widths,
        // matching the two-glyph boxPadding CanvasTextView adds on each side.
        int widthCap = maxWidth - measureTextWidth(context, textSize, fontName, text) * 2 * 2;
        // Truncating and adding 1 gives a width at least as large as the measured one.
        int layoutWidth = (int) StaticLayout.getDesiredWidth(newText, paint) + 1;
        this.wrapWidth = layoutWidth;
        // A cap of zero or less means lines wrap only at their own breaks. Example: maxWidth 600 and
        // glyph 20 cap a 700 px line at 520.
        if (widthCap > 0 && layoutWidth > widthCap) {
            this.wrapWidth = widthCap;
        }
        // Only setText passes true; the typeface comes from fontName, and a null result leaves the
        // paint's current typeface.
        if (loadTypeface) {
            Typeface typeface = FontUtil.loadTypeface(context, fontName);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }
        text = newText;
        // Lines wrap at wrapWidth with normal alignment; horizontal alignment is handled through
        // the paint and xPos in setAlignment, not here.
        layout = new StaticLayout(this.text, paint, this.wrapWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        LogUtil.v(0, LOG_TAG, "create StaticLayout width " + layout.getWidth() + " height " + layout.getHeight());
    }

    /**
     * Shifts the draw corner from the fixed originX. Example: a 200 px layout at originX 50 gives
     * 50 for LEFT, 150 for CENTER and 250 for RIGHT. Any other value keeps xPos and only sets the
     * paint.
     */
    public void setAlignment(Paint.Align alignment) {
        if (alignment == Paint.Align.LEFT) {
            xPos = originX;
        } else if (alignment == Paint.Align.CENTER) {
            xPos = originX + layout.getWidth() / 2.0f;
        } else if (alignment == Paint.Align.RIGHT) {
            xPos = originX + layout.getWidth();
        }
        paint.setTextAlign(alignment);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setFontName(String name) {
        fontName = name;
        // Falls back to bold Roboto when no name is given or loading returns null.
        Typeface typeface = name != null ? FontUtil.loadTypeface(context, name) : null;
        if (typeface != null) {
            paint.setTypeface(typeface);
        } else {
            paint.setTypeface(Typeface.create("Roboto Bold", Typeface.BOLD));
        }
        // Rebuilds the layout for the new typeface within the same width cap, then reapplies
        // alignment because the layout width may have changed.
        if (text != null) {
            setLayoutText(text, maxWidth, false);
            setAlignment(getAlignment());
        }
    }

    /**
     * TextPaint that always turns anti-aliasing on; the copy constructor copies the source's paint
     * settings through TextPaint and also its two extra fields.
     */
    public static class StylePaint extends TextPaint implements Serializable {
        private int extraFlags;
        private float extraSize;

        public StylePaint() {
            super.setAntiAlias(true);
        }

        public StylePaint(StylePaint stylePaint) {
            super(stylePaint);
            super.setAntiAlias(true);
            extraFlags = stylePaint.extraFlags;
            extraSize = stylePaint.extraSize;
        }
    }

    /**
     * Matrix subclass declared Serializable so the matrix fields of CanvasTextData have a
     * Serializable type; the one-argument form starts from the source's values.
     */
    public static class TextMatrix extends Matrix implements Serializable {
        public TextMatrix(Matrix matrix) {
            super(matrix);
        }

        public TextMatrix() {
        }
    }
}
