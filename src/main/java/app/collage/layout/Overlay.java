/*
 * A plain holder of a polygon index and a value, both public and unchecked.
 */
package app.collage.layout;

/**
 * Something drawn over the page's polygon at index slot; value 0 is the plain one.
 */
public class Overlay {
    public int slot;
    public int value;

    public Overlay(int slot, int value) {
        this.slot = slot;
        this.value = value;
    }
}
