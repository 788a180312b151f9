/*
 * Offers one template per entry of DRAWABLE_IDS, each a single rectangle covering the whole area;
 * the type picks which drawable resource onCellCreated attaches to the new cell.
 */
package app.collage.layout;

import android.graphics.PointF;

import com.asterplay.photocollage.R;

import java.util.ArrayList;
import java.util.List;

public class DrawableMask extends Layout2 {
  /**
   * Indexed by type, so there are 12 types; entry 0 holds no resource, so type 0 gets a plain cell
   * with nothing added.
   */
  private static final int[] DRAWABLE_IDS = {
      0,

      R.drawable.mask_butterfly,
      R.drawable.mask_cloud,
      R.drawable.mask_clover,
      R.drawable.mask_leaf,

      R.drawable.mask_left_foot,
      R.drawable.mask_diamond,
      R.drawable.mask_hexagon,
      R.drawable.mask_heart,

      R.drawable.mask_paw,
      R.drawable.mask_circle,
      R.drawable.mask_twitter
  };

  public DrawableMask(int w, int h) {
    super(1, w, h);
  }

  /**
   * Every type uses one cell covering the whole width by height area.
   */
  @Override public List<PointF[]> getCellPaths(int type) {
    int w = this.width;
    int h = this.height;
    List<PointF[]> cells = new ArrayList<>();
    PointF[] points = new PointF[4];
    // Corners run top-left, bottom-left, bottom-right, top-right in screen coordinates.
    points[0] = new PointF(w * 0, h * 0);
    points[1] = new PointF(w * 0, h * 1);
    points[2] = new PointF(w * 1, h * 1);
    points[3] = new PointF(w * 1, h * 0);

    cells.add(points);

    return cells;
  }

  @Override protected void computeCellCount() {
    cellCount = DRAWABLE_IDS.length;
  }

  @Override protected void onCellCreated(int type, Page cell) {
    // A type outside 0 to 11 throws ArrayIndexOutOfBoundsException here.
    if (DRAWABLE_IDS[type] != 0) {
      cell.slots.add(new DrawablePiece(0, DRAWABLE_IDS[type]));
    }
  }
}
