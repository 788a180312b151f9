/*
 * Plain holder of four effect indexes for one photo.
 */
package model;

/**
 * One photo's effect settings: the filter, light overlay and texture indexes and the blur radius.
 * 0 everywhere is the untouched photo.
 */
public class EffectParams {
    public int filter;
    public int overlay;
    public int texture;
    public int blur;

    public EffectParams() {
    }

    /**
     * All fields are ints, so the copy is independent: editing one never changes the other.
     */
    public EffectParams(EffectParams other) {
        this.filter = other.filter;
        this.overlay = other.overlay;
        this.texture = other.texture;
        this.blur = other.blur;
    }

    public void reset() {
        filter = 0;
        overlay = 0;
        texture = 0;
        blur = 0;
    }
}
