/*
 * Bean for one sticker category read from the assets folder.
 */
package stickers;

import java.util.ArrayList;

/**
 * One folder under assets/sticker/: its name, its icon file and its stickers.
 */
public class StickerCategory {
    private String name;
    private String iconPath;
    private ArrayList<StickerItem> stickers = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public ArrayList<StickerItem> getStickers() {
        // The live list, not a copy, so adding to it changes the category.
        return stickers;
    }

    public void setStickers(ArrayList<StickerItem> stickers) {
        // Replaces the list reference; the caller's list is kept, not copied.
        this.stickers = stickers;
    }
}
