/*
 * Holds one layout page: its paths, a bounds-checked selection index into them, slot values looked
 * up by number, and optional image rows.
 */
package app.collage.layout;

import java.util.ArrayList;
import java.util.List;

public class Page {

    public List points;
    boolean locked;
    List<Overlay> overlays = new ArrayList<>();
    /**
     * -1 means nothing is selected; setSelectedIndex only accepts indexes within points.
     */
    int selectedIndex = -1;

    public List<DrawablePiece> slots = new ArrayList<>();
    int[][] images;

    /**
     * Returns the value of the first piece whose slot matches. It returns 0 when none matches, so
     * a stored 0 looks like a missing slot.
     */
    public int getSlotValue(int slot) {
        for (DrawablePiece drawablePiece: slots) {
            if (drawablePiece.slot == slot) {
                return drawablePiece.value;
            }
        }
        return 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int[] getImageRow(int pageIndex) {

        if (images == null) {
            return null;
        }
        if (pageIndex < 0 || pageIndex >= images.length) {
            return null;
        }
        else {
            return images[pageIndex];
        }
    }

    /**
     * Needs points to be set, since the no-argument constructor leaves it null.
     */
    public void setSelectedIndex(int index) {
        if(index >= 0 && index < points.size()) {
            selectedIndex = index;
        }
    }
    public Page(){

    }

    public Page(List points) {
        this.points = points;
    }
}
