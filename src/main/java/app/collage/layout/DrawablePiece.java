/*
 * Pairs a polygon index with a value, both held in public, unchecked, mutable fields.
 */
package app.collage.layout;

/**
 * A drawable (value, a resource id such as R.drawable.mask_heart) masking the page's polygon at
 * index slot.
 */
public class DrawablePiece {
    public int slot;
    public int value;

    public DrawablePiece(int slot, int value) {
        this.slot = slot;
        this.value = value;
    }
}
