/*
 * Builds collage templates from a fixed table of quadrilaterals whose corners are fractions of the
 * area. Each template takes the next run of getCellsPerTemplate() rows from PATTERN_TILES, and
 * getCellPaths scales those rows by width and height into PointF corners. computeCellCount derives
 * the number of templates from the table length, so the table size and the per-template count must
 * agree. onCellCreated then changes only template 1, adding ten overlays and clearing its locked
 * flag.
 */
package app.collage.layout;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PatternMask extends Layout2 {

  /**
   * Public and not final, so any code can change it, and the new value reaches only instances
   * constructed afterwards.
   */
  public static int DEFAULT_PIECE_COUNT = 10;

  /**
   * 100 rows of four [x, y] pairs in the range 0 to 1, laid out in ten groups of ten; with 10
   * cells per template, group n is template n. Most rows list corners top-left, top-right,
   * bottom-right, bottom-left in screen coordinates, and some start at another corner but keep
   * that turning order. In the first group the ten rectangles fill the unit square in four
   * horizontal bands, split at x 0.5, at 0.25 and 0.75, again at 0.25 and 0.75, and at 0.5.
   * Inserting or removing a single row shifts every later template.
   */
  private static final float[][][] PATTERN_TILES = {
      { { 0, 0 }, { 0.5f, 0 }, { 0.5f, 0.25f }, { 0, 0.25f } },
      { { 0.5f, 0 }, { 1, 0 }, { 1, 0.25f }, { 0.5f, 0.25f } },
      { { 0, 0.25f }, { 0.25f, 0.25f }, { 0.25f, 0.5f }, { 0, 0.5f } },
      { { 0.25f, 0.25f }, { 0.75f, 0.25f }, { 0.75f, 0.5f }, { 0.25f, 0.5f } },
      { { 0.75f, 0.25f }, { 1, 0.25f }, { 1, 0.5f }, { 0.75f, 0.5f } },
      { { 0, 0.5f }, { 0.25f, 0.5f }, { 0.25f, 0.75f }, { 0, 0.75f } },
      { { 0.25f, 0.5f }, { 0.75f, 0.5f }, { 0.75f, 0.75f }, { 0.25f, 0.75f } },
      { { 0.75f, 0.5f }, { 1, 0.5f }, { 1, 0.75f }, { 0.75f, 0.75f } },
      { { 0, 0.75f }, { 0.5f, 0.75f }, { 0.5f, 1f }, { 0, 1f } },
      { { 0.5f, 0.75f }, { 1, 0.75f }, { 1, 1 }, { 0.5f, 1 } },

      { { 0, 0 }, { 0.5f, 0 }, { 0.5f, 0.5f }, { 0, 0.5f } },
      { { 0, 0.5f }, { 0.5f, 0.5f }, { 0.5f, 1 }, { 0, 1 } },
      { { 0.5f, 0 }, { 0.75f, 0 }, { 0.75f, 0.25f }, { 0.5f, 0.25f } },
      { { 0.75f, 0.25f }, { 0.75f, 0.5f }, { 0.5f, 0.5f }, { 0.5f, 0.25f } },
      { { 0.75f, 0.5f }, { 0.75f, 0.75f }, { 0.5f, 0.75f }, { 0.5f, 0.5f } },
      { { 0.75f, 0.75f }, { 0.75f, 1f }, { 0.5f, 1 }, { 0.5f, 0.75f } },
      { { 0.75f, 0 }, { 1, 0 }, { 1, 0.25f }, { 0.75f, 0.25f } },
      { { 1, 0.25f }, { 1, 0.5f }, { 0.75f, 0.5f }, { 0.75f, 0.25f } },
      { { 0.75f, 0.5f }, { 1, 0.5f }, { 1, 0.75f }, { 0.75f, 0.75f } },
      { { 0.75f, 0.75f }, { 1, 0.75f }, { 1, 1 }, { 0.75f, 1 } },

      { { 0, 0 }, { 0.5f, 0 }, { 0.5f, 0.25f }, { 0, 0.25f } },
      { { 0.5f, 0 }, { 1, 0 }, { 1, 0.25f }, { 0.5f, 0.25f } },
      { { 0, 0.25f }, { 0.25f, 0.25f }, { 0.25f, 0.75f }, { 0, 0.75f } },
      { { 0.25f, 0.25f }, { 0.5f, 0.25f }, { 0.5f, 0.5f }, { 0.25f, 0.5f } },
      { { 0.5f, 0.5f }, { 0.5f, 0.75f }, { 0.25f, 0.75f }, { 0.25f, 0.5f } },
      { { 0.5f, 0.25f }, { 0.75f, 0.25f }, {0.75f, 0.5f }, { 0.5f, 0.5f } },
      { { 0.5f, 0.5f }, { 0.75f, 0.5f }, { 0.75f, 0.75f }, { 0.5f, 0.75f } },
      { { 0.75f, 0.25f }, { 1, 0.25f }, { 1, 0.75f }, { 0.75f, 0.75f } },
      { { 0, 0.75f }, { 0.5f, 0.75f }, { 0.5f, 1 }, { 0, 1 } },
      { { 0.5f, 0.75f }, { 1, 0.75f }, { 1, 1 }, { 0.5f, 1 } },

      { { 0, 0 }, { 0.25f, 0 }, { 0.25f, 0.25f }, { 0, 0.25f } },
      { { 0.25f, 0 }, { 1, 0 }, { 1, 0.25f }, { 0.25f, 0.25f } },
      { { 0, 0.25f }, { 0.25f, 0.25f }, { 0.25f, 0.5f }, { 0, 0.5f } },
      { { 0.25f, 0.25f }, { 0.6666667f, 0.25f }, { 0.6666667f, 0.5f }, { 0.25f, 0.5f } },
      { { 0.6666667f, 0.25f }, { 1f, 0.25f }, { 1, 0.5f }, { 0.6666667f, 0.5f } },
      { { 0, 0.5f }, { 0.25f, 0.5f }, { 0.25f, 0.75f }, { 0, 0.75f } },
      { { 0.25f, 0.5f }, { 0.6666667f, 0.5f }, { 0.6666667f, 0.75f }, { 0.25f, 0.75f } },
      { { 0.6666667f, 0.5f }, { 1, 0.5f }, { 1, 0.75f }, { 0.6666667f, 0.75f } },
      { { 0, 0.75f }, { 0.6666667f, 0.75f }, { 0.6666667f, 1 }, { 0, 1 } },
      { { 0.6666667f, 0.75f }, { 1, 0.75f }, { 1, 1 }, { 0.6666667f, 1 } },

      { { 0, 0 }, { 0.25f, 0 }, { 0.25f, 0.25f }, { 0, 0.25f } },
      { { 0.25f, 0 }, { 1f, 0 }, { 1f, 0.25f }, { 0.25f, 0.25f } },
      { { 0, 0.25f }, { 0.25f, 0.25f }, { 0.25f, 0.5f }, { 0, 0.5f } },
      { { 0.25f, 0.5f }, { 0.25f, 0.75f }, { 0, 0.75f }, { 0, 0.5f } },
      { { 0.25f, 0.25f }, { 0.5f, 0.25f }, { 0.5f, 0.75f }, { 0.25f, 0.75f } },
      { { 0.5f, 0.25f }, { 0.75f, 0.25f }, { 0.75f, 0.75f }, { 0.5f, 0.75f } },
      { { 0.75f, 0.25f }, { 1, 0.25f }, { 1, 0.5f }, { 0.75f, 0.5f } },
      { { 1, 0.5f }, { 1, 0.75f }, { 0.75f, 0.75f }, { 0.75f, 0.5f } },
      { { 0, 0.75f }, { 0.75f, 0.75f }, { 0.75f, 1 }, { 0, 1 } },
      { { 0.75f, 0.75f }, { 1, 0.75f }, { 1, 1 }, { 0.75f, 1 } },

      { { 0, 0 }, { 0.25f, 0 }, { 0.25f, 0.25f }, { 0, 0.25f } },
      { { 0.25f, 0 }, { 0.75f, 0 }, { 0.75f, 0.25f }, { 0.25f, 0.25f } },
      { { 0.75f, 0 }, { 1f, 0 }, { 1f, 0.25f }, { 0.75f, 0.25f } },
      { { 0, 0.25f }, { 0.25f, 0.25f }, { 0.25f, 0.75f }, { 0, 0.75f } },
      { { 0.25f, 0.25f }, { 0.75f, 0.25f }, { 0.75f, 0.5f }, { 0.25f, 0.5f } },
      { { 0.75f, 0.25f }, { 1f, 0.25f }, { 1f, 0.75f }, { 0.75f, 0.75f } },
      { { 0.25f, 0.5f }, { 0.75f, 0.5f }, { 0.75f, 0.75f }, { 0.25f, 0.75f } },
      { { 0, 0.75f }, { 0.25f, 0.75f }, { 0.25f, 1 }, { 0, 1 } },
      { { 0.25f, 0.75f }, { 0.75f, 0.75f }, { 0.75f, 1 }, { 0.25f, 1 } },
      { { 0.75f, 0.75f }, { 1, 0.75f }, { 1, 1 }, { 0.75f, 1 } },

      { { 0, 0 }, { 0.25f, 0 }, { 0.25f, 0.3333333f }, { 0, 0.3333333f } },
      { { 0.25f, 0 }, { 0.75f, 0 }, { 0.75f, 0.3333333f }, { 0.25f, 0.3333333f } },
      { { 0.75f, 0 }, { 1f, 0 }, { 1f, 0.3333333f }, { 0.75f, 0.3333333f } },
      { { 0, 0.3333333f }, { 0.25f, 0.3333333f }, { 0.25f, 0.6666667f }, { 0, 0.6666667f } },
      { { 0.25f, 0.3333333f }, { 0.5f, 0.3333333f }, { 0.5f, 0.6666667f }, { 0.25f, 0.6666667f } },
      { { 0.5f, 0.3333333f }, { 0.75f, 0.3333333f }, { 0.75f, 0.6666667f }, { 0.5f, 0.6666667f } },
      { { 0.75f, 0.3333333f }, { 1f, 0.3333333f }, { 1f, 0.6666667f }, { 0.75f, 0.6666667f } },
      { { 0, 0.6666667f }, { 0.25f, 0.6666667f }, { 0.25f, 1 }, { 0, 1 } },
      { { 0.25f, 0.6666667f }, { 0.75f, 0.6666667f }, { 0.75f, 1 }, { 0.25f, 1 } },
      { { 0.75f, 0.6666667f }, { 1, 0.6666667f }, { 1, 1 }, { 0.75f, 1 } },

      { { 0, 0 }, { 0.5f, 0 }, { 0.5f, 0.5f }, { 0, 0.5f } },
      { { 0.5f, 0 }, { 1, 0 }, { 1, 0.5f }, { 0.5f, 0.5f } },
      { { 0, 0.5f }, { 0.25f, 0.5f }, { 0.25f, 0.75f }, { 0, 0.75f } },
      { { 0.25f, 0.5f }, { 0.5f, 0.5f }, { 0.5f, 0.75f }, { 0.25f, 0.75f } },
      { { 0.5f, 0.5f }, { 0.75f, 0.5f }, { 0.75f, 0.75f }, { 0.5f, 0.75f } },
      { { 0.75f, 0.5f }, { 1f, 0.5f }, { 1f, 0.75f }, { 0.75f, 0.75f } },
      { { 0, 0.75f }, { 0.25f, 0.75f }, { 0.25f, 1 }, { 0, 1 } },
      { { 0.25f, 0.75f }, { 0.5f, 0.75f }, { 0.5f, 1 }, { 0.25f, 1 } },
      { { 0.5f, 0.75f }, { 0.75f, 0.75f }, { 0.75f, 1 }, { 0.5f, 1 } },
      { { 0.75f, 0.75f }, { 1f, 0.75f }, { 1, 1 }, { 0.75f, 1 } },

      { { 0, 0 }, { 0.6666667f, 0 }, { 0.6666667f, 0.3333333f }, { 0, 0.3333333f } },
      { { 0, 0.3333333f }, { 0.6666667f, 0.3333333f }, { 0.6666667f, 0.6666667f }, { 0, 0.6666667f } },
      { { 0, 0.6666667f }, { 0.3333333f, 0.6666667f }, { 0.3333333f, 0.8333333f }, { 0, 0.8333333f } },
      { { 0, 0.8333333f }, { 0.3333333f, 0.8333333f }, { 0.3333333f, 1 }, { 0, 1 } },
      { { 0.3333333f, 0.6666667f }, { 0.6666667f, 0.6666667f }, { 0.6666667f, 1 }, { 0.3333333f, 1 } },
      { { 0.6666667f, 0 }, { 1, 0 }, { 1, 0.3333333f }, { 0.6666667f, 0.3333333f } },
      { { 0.6666667f, 0.3333333f }, { 0.8333333f, 0.3333333f }, { 0.8333333f, 0.6666667f }, { 0.6666667f, 0.6666667f } },
      { { 0.8333333f, 0.3333333f }, { 1, 0.3333333f }, { 1, 0.6666667f }, { 0.8333333f, 0.6666667f } },
      { { 0.6666667f, 0.6666667f }, { 1, 0.6666667f }, { 1, 0.8333333f }, { 0.6666667f, 0.8333333f } },
      { { 0.6666667f, 0.8333333f }, { 1f, 0.8333333f }, { 1f, 1f }, { 0.6666667f, 1f } },

      { { 0, 0 }, { 0.5f, 0 }, { 0.5f, 0.5f }, { 0, 0.5f } },
      { { 0, 0.5f }, { 0.5f, 0.5f }, { 0.5f, 1 }, { 0, 1 } },
      { { 0.5f, 0 }, { 0.75f, 0 }, { 0.75f, 0.25f }, { 0.5f, 0.25f } },
      { { 0.75f, 0.25f }, { 0.75f, 0.5f }, { 0.5f, 0.5f }, { 0.5f, 0.25f } },
      { { 0.75f, 0.5f }, { 0.75f, 0.75f }, { 0.5f, 0.75f }, { 0.5f, 0.5f } },
      { { 0.75f, 0.75f }, { 0.75f, 1f }, { 0.5f, 1 }, { 0.5f, 0.75f } },
      { { 0.75f, 0 }, { 1, 0 }, { 1, 0.25f }, { 0.75f, 0.25f } },
      { { 1, 0.25f }, { 1, 0.5f }, { 0.75f, 0.5f }, { 0.75f, 0.25f } },
      { { 0.75f, 0.5f }, { 1, 0.5f }, { 1, 0.75f }, { 0.75f, 0.75f } },
      { { 0.75f, 0.75f }, { 1, 0.75f }, { 1, 1 }, { 0.75f, 1 } },
  };

  /**
   * w and h are the scale factors that getCellPaths applies to tile coordinates.
   */
  public PatternMask(int w, int h) {
    // DEFAULT_PIECE_COUNT is read at this call, so changing it later leaves an existing instance
    // as it was.
    super(DEFAULT_PIECE_COUNT, w, h);
  }

  /**
   * Returns the quads of template type scaled to width by height. type must be below cellCount, or the
   * table index goes out of bounds. Example: with width 4 and height 8, the corner {0.5f, 0.25f}
   * becomes (2, 2).
   */
  @Override public List<PointF[]> getCellPaths(int type) {
    int w = this.width;
    int h = this.height;
    // Templates sit back to back in the table: with 10 cells per template, type 2 starts at row 20
    // and reads rows 20 to 29.
    int firstTile = type * getCellsPerTemplate();
    List<PointF[]> cells = new ArrayList<>();
    // getCellsPerTemplate() is evaluated again on each pass, so it must return the same value for
    // the whole loop; cells come out in table order.
    for (int i = 0; i < getCellsPerTemplate(); i++) {
      float[][] points = PATTERN_TILES[firstTile + i];
      // Sized from the row, so a row with more or fewer than four pairs would give a polygon with
      // that many corners.
      PointF[] cell = new PointF[points.length];
      int j = 0;
      for (float[] point : points) {
        // Each corner is a new PointF, so callers can change the returned points without touching
        // the table or the results of other calls.
        cell[j] = new PointF(w * point[0], h * point[1]);
        j++;
      }
      cells.add(cell);
    }
    return cells;
  }

  @Override protected void computeCellCount() {
    // Integer division: 100 rows at 10 per template give 10 templates; rows of an incomplete last
    // group would never be counted, and a per-template count of 0 throws ArithmeticException.
    cellCount = PATTERN_TILES.length / getCellsPerTemplate();
  }

  @Override protected void onCellCreated(int type, Page cell) {
    // Only type 1 is handled; every other type returns without touching cell.
    switch (type) {
      case 1:
        // Ten overlays numbered 0 to 9, each built with 0 as its second argument; the count is
        // fixed here rather than taken from getCellsPerTemplate().
        for (int i = 0; i < 10; ++i) {
          cell.overlays.add(new Overlay(i, 0));
        }
        // Sets locked to false for this type only; other types leave the field as it is.
        cell.locked = false;
        break;
    }
  }
}
