/*
 * Holds one gallery image's id, path and orientation, plus a pick count, and decodes a small
 * upright thumbnail on demand.
 */
package media;

import android.content.Context;
import android.graphics.Bitmap;

import com.asterplay.photocollage.R;

import util.BitmapUtils;

/**
 * One MediaStore image: its id, file path, orientation in degrees, and how many times it is
 * picked in the gallery.
 */
public class PhotoInfo {
    private final long id;
    private final String path;
    private int orientation;
    /**
     * Times this image is picked; 0 until setCount is called.
     */
    private int count;

    public PhotoInfo(long id, String path, int orientation) {
        this.id = id;
        this.path = path;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** A new bitmap each call, small enough for a layout preview, turned upright; null if the file can't be read. */
    public Bitmap getThumbnail(Context context) {
        // The gallery item width is the size cap for the thumbnail's longer side.
        int size = (int) context.getResources().getDimension(R.dimen.collage_gallery_item_width);
        // Not the scrapbook size, so the full cap applies; each call decodes again, so the caller
        // owns the bitmap.
        return BitmapUtils.decodeFile(path, orientation, size, false);
    }
}
