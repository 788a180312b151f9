/*
 * Bean for one sticker asset and whether it is picked.
 */
package stickers;

import java.io.Serializable;

/**
 * One sticker file under assets/sticker/, kept as "category/file". Serializable so a picked list
 * travels in the "imgSticker" result extra.
 */
public class StickerItem implements Serializable {
    private String path;
    /**
     * Whether the user has picked this sticker in the chooser.
     */
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
