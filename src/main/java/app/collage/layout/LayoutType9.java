/*
 * Turns a fixed table of relative corner coordinates into page outlines scaled to the layout size.
 * Layout2's constructor calls computeCellCount, which splits the table into groups of nine, and
 * then calls getCellPaths once per group. The result is nine pages, each holding nine four-point
 * paths. Coordinates run from 0 to 1 on each axis and are multiplied by width and height, so one
 * table fits any canvas.
 */
package app.collage.layout;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * cellPoints holds 81 entries in nine consecutive groups of nine, and group g at entries 9g to
 * 9g+8 describes page g. For example, the first group splits the canvas at 0.25 and 0.75 on both
 * axes into four corner squares, four edge strips and a central square. The seventh group uses
 * five columns at steps of 0.2: its first column spans the full height, and the other four are
 * split at half height. The corner order differs between entries, and the code passes it through
 * unchanged.
 */
public class LayoutType9 extends Layout2 {


    /**
     * Passed to Layout2 as the type, so it becomes cellsPerTemplate, the group size used both to
     * slice the table and to count pages. Because it is public, static and non-final, changing it
     * before construction changes that grouping.
     */
    public static int layoutType=9;

    // nine cells per template, each cell given by four relative corner points
    private static final float[][][] cellPoints = new float[][][]{
            {{0.0f, 0.25f}, {0.0f, 0.0f}, {0.25f, 0.0f}, {0.25f, 0.25f}},
            {{0.25f, 0.25f}, {0.75f, 0.25f}, {0.75f, 0.0f}, {0.25f, 0.0f}},
            {{0.75f, 0.0f}, {1.0f, 0.0f}, {1.0f, 0.25f}, {0.75f, 0.25f}},
            {{0.0f, 0.75f}, {0.0f, 0.25f}, {0.25f, 0.25f}, {0.25f, 0.75f}},
            {{0.0f, 1.0f}, {0.0f, 0.75f}, {0.25f, 0.75f}, {0.25f, 1.0f}},
            {{0.25f, 0.75f}, {0.75f, 0.75f}, {0.75f, 1.0f}, {0.25f, 1.0f}},
            {{0.75f, 0.75f}, {1.0f, 0.75f}, {1.0f, 1.0f}, {0.75f, 1.0f}},
            {{0.75f, 0.75f}, {0.75f, 0.25f}, {1.0f, 0.25f}, {1.0f, 0.75f}},
            {{0.75f, 0.75f}, {0.75f, 0.25f}, {0.25f, 0.25f}, {0.25f, 0.75f}},

            {{0.0f, 0.3333333f}, {0.0f, 0.0f}, {0.3333333f, 0.0f}, {0.3333333f, 0.3333333f}},
            {{0.3333333f, 0.3333333f}, {0.6666667f, 0.3333333f}, {0.6666667f, 0.0f}, {0.3333333f, 0.0f}},
            {{0.6666667f, 0.0f}, {1.0f, 0.0f}, {1.0f, 0.3333333f}, {0.6666667f, 0.3333333f}},
            {{0.0f, 0.6666667f}, {0.0f, 0.3333333f}, {0.3333333f, 0.3333333f}, {0.3333333f, 0.6666667f}},
            {{0.0f, 1.0f}, {0.0f, 0.6666667f}, {0.3333333f, 0.6666667f}, {0.3333333f, 1.0f}},
            {{0.3333333f, 0.6666667f}, {0.6666667f, 0.6666667f}, {0.6666667f, 1.0f}, {0.3333333f, 1.0f}},
            {{0.6666667f, 0.6666667f}, {1.0f, 0.6666667f}, {1.0f, 1.0f}, {0.6666667f, 1.0f}},
            {{0.6666667f, 0.6666667f}, {0.6666667f, 0.3333333f}, {1.0f, 0.3333333f}, {1.0f, 0.6666667f}},
            {{0.6666667f, 0.6666667f}, {0.6666667f, 0.3333333f}, {0.3333333f, 0.3333333f}, {0.3333333f, 0.6666667f}},

            {{0.0f, 0.25f}, {0.0f, 0.0f}, {0.5f, 0.0f}, {0.5f, 0.25f}},
            {{0.5f, 0.0f}, {1.0f, 0.0f}, {1.0f, 0.25f}, {0.5f, 0.25f}},
            {{0.0f, 0.5f}, {0.0f, 0.25f}, {0.5f, 0.25f}, {0.5f, 0.5f}},
            {{0.5f, 0.5f}, {0.5f, 0.25f}, {1.0f, 0.25f}, {1.0f, 0.5f}},
            {{0.0f, 0.75f}, {0.0f, 0.5f}, {0.5f, 0.5f}, {0.5f, 0.75f}},
            {{0.5f, 0.75f}, {0.5f, 0.5f}, {1.0f, 0.5f}, {1.0f, 0.75f}},
            {{0.0f, 1.0f}, {0.0f, 0.75f}, {0.3333333f, 0.75f}, {0.3333333f, 1.0f}},
            {{0.3333333f, 1.0f}, {0.6666667f, 1.0f}, {0.6666667f, 0.75f}, {0.3333333f, 0.75f}},
            {{0.6666667f, 1.0f}, {0.6666667f, 0.75f}, {1.0f, 0.75f}, {1.0f, 1.0f}},

            {{0.0f, 0.375f}, {0.0f, 0.0f}, {0.25f, 0.0f}, {0.25f, 0.375f}},
            {{0.0f, 0.75f}, {0.0f, 0.375f}, {0.25f, 0.375f}, {0.25f, 0.75f}},
            {{0.0f, 1.0f}, {0.0f, 0.75f}, {0.375f, 0.75f}, {0.375f, 1.0f}},
            {{0.25f, 0.25f}, {0.625f, 0.25f}, {0.625f, 0.0f}, {0.25f, 0.0f}},
            {{0.625f, 0.25f}, {1.0f, 0.25f}, {1.0f, 0.0f}, {0.625f, 0.0f}},
            {{0.375f, 0.75f}, {0.75f, 0.75f}, {0.75f, 1.0f}, {0.375f, 1.0f}},
            {{0.25f, 0.75f}, {0.25f, 0.25f}, {0.75f, 0.25f}, {0.75f, 0.75f}},
            {{1.0f, 0.25f}, {0.75f, 0.25f}, {0.75f, 0.625f}, {1.0f, 0.625f}},
            {{0.75f, 1.0f}, {1.0f, 1.0f}, {1.0f, 0.625f}, {0.75f, 0.625f}},

            {{0.0f, 1.0f}, {0.0f, 0.3333333f}, {0.25f, 0.3333333f}, {0.25f, 1.0f}},
            {{0.0f, 0.3333333f}, {0.0f, 0.0f}, {0.3333333f, 0.0f}, {0.3333333f, 0.3333333f}},
            {{0.3333333f, 0.3333333f}, {1.0f, 0.3333333f}, {1.0f, 0.0f}, {0.3333333f, 0.0f}},
            {{0.25f, 0.3333333f}, {0.5f, 0.3333333f}, {0.5f, 0.6666667f}, {0.25f, 0.6666667f}},
            {{0.5f, 0.6666667f}, {0.5f, 0.3333333f}, {0.75f, 0.3333333f}, {0.75f, 0.6666667f}},
            {{0.75f, 0.6666667f}, {0.75f, 0.3333333f}, {1.0f, 0.3333333f}, {1.0f, 0.6666667f}},
            {{0.25f, 1.0f}, {0.5f, 1.0f}, {0.5f, 0.6666667f}, {0.25f, 0.6666667f}},
            {{0.5f, 1.0f}, {0.75f, 1.0f}, {0.75f, 0.6666667f}, {0.5f, 0.6666667f}},
            {{0.75f, 1.0f}, {1.0f, 1.0f}, {1.0f, 0.6666667f}, {0.75f, 0.6666667f}},

            {{0.0f, 0.25f}, {0.0f, 0.0f}, {0.3333333f, 0.0f}, {0.3333333f, 0.25f}},
            {{0.3333333f, 0.0f}, {0.6666667f, 0.0f}, {0.6666667f, 0.25f}, {0.3333333f, 0.25f}},
            {{0.6666667f, 0.25f}, {0.6666667f, 0.0f}, {1.0f, 0.0f}, {1.0f, 0.25f}},
            {{0.0f, 0.5f}, {0.0f, 0.25f}, {0.3333333f, 0.25f}, {0.3333333f, 0.5f}},
            {{0.3333333f, 0.5f}, {0.6666667f, 0.5f}, {0.6666667f, 0.25f}, {0.3333333f, 0.25f}},
            {{0.6666667f, 0.5f}, {1.0f, 0.5f}, {1.0f, 0.25f}, {0.6666667f, 0.25f}},
            {{0.0f, 1.0f}, {0.0f, 0.5f}, {0.6666667f, 0.5f}, {0.6666667f, 1.0f}},
            {{1.0f, 0.5f}, {0.6666667f, 0.5f}, {0.6666667f, 0.75f}, {1.0f, 0.75f}},
            {{0.6666667f, 1.0f}, {0.6666667f, 0.75f}, {1.0f, 0.75f}, {1.0f, 1.0f}},

            {{0.0f, 0.0f}, {0.0f, 1.0f}, {0.2f, 1.0f}, {0.2f, 0.0f}},
            {{0.4f, 0.0f}, {0.2f, 0.0f}, {0.2f, 0.5f}, {0.4f, 0.5f}},
            {{0.6f, 0.0f}, {0.4f, 0.0f}, {0.4f, 0.5f}, {0.6f, 0.5f}},
            {{0.8f, 0.0f}, {0.6f, 0.0f}, {0.6f, 0.5f}, {0.8f, 0.5f}},
            {{0.8f, 0.0f}, {1.0f, 0.0f}, {1.0f, 0.5f}, {0.8f, 0.5f}},
            {{0.2f, 1.0f}, {0.4f, 1.0f}, {0.4f, 0.5f}, {0.2f, 0.5f}},
            {{0.4f, 1.0f}, {0.6f, 1.0f}, {0.6f, 0.5f}, {0.4f, 0.5f}},
            {{0.6f, 1.0f}, {0.8f, 1.0f}, {0.8f, 0.5f}, {0.6f, 0.5f}},
            {{0.8f, 1.0f}, {1.0f, 1.0f}, {1.0f, 0.5f}, {0.8f, 0.5f}},

            {{0.0f, 0.3333333f}, {0.0f, 0.0f}, {0.25f, 0.0f}, {0.25f, 0.3333333f}},
            {{0.25f, 0.3333333f}, {0.5f, 0.3333333f}, {0.5f, 0.0f}, {0.25f, 0.0f}},
            {{0.5f, 0.3333333f}, {0.75f, 0.3333333f}, {0.75f, 0.0f}, {0.5f, 0.0f}},
            {{0.75f, 0.3333333f}, {1.0f, 0.3333333f}, {1.0f, 0.0f}, {0.75f, 0.0f}},
            {{0.0f, 0.6666667f}, {0.0f, 0.3333333f}, {0.5f, 0.3333333f}, {0.5f, 0.6666667f}},
            {{0.5f, 0.6666667f}, {1.0f, 0.6666667f}, {1.0f, 0.3333333f}, {0.5f, 0.3333333f}},
            {{0.0f, 1.0f}, {0.0f, 0.6666667f}, {0.3333333f, 0.6666667f}, {0.3333333f, 1.0f}},
            {{0.3333333f, 1.0f}, {0.6666667f, 1.0f}, {0.6666667f, 0.6666667f}, {0.3333333f, 0.6666667f}},
            {{0.6666667f, 1.0f}, {1.0f, 1.0f}, {1.0f, 0.6666667f}, {0.6666667f, 0.6666667f}},

            {{0.0f, 0.3333333f}, {0.0f, 0.0f}, {0.25f, 0.0f}, {0.25f, 0.3333333f}},
            {{0.25f, 0.3333333f}, {0.5f, 0.3333333f}, {0.5f, 0.0f}, {0.25f, 0.0f}},
            {{0.5f, 0.3333333f}, {0.75f, 0.3333333f}, {0.75f, 0.0f}, {0.5f, 0.0f}},
            {{0.75f, 0.3333333f}, {1.0f, 0.3333333f}, {1.0f, 0.0f}, {0.75f, 0.0f}},
            {{0.0f, 0.6666667f}, {0.0f, 0.3333333f}, {0.3333333f, 0.3333333f}, {0.3333333f, 0.6666667f}},
            {{0.3333333f, 0.6666667f}, {0.6666667f, 0.6666667f}, {0.6666667f, 0.3333333f}, {0.3333333f, 0.3333333f}},
            {{0.6666667f, 0.6666667f}, {1.0f, 0.6666667f}, {1.0f, 0.3333333f}, {0.6666667f, 0.3333333f}},
            {{0.0f, 1.0f}, {0.0f, 0.6666667f}, {0.5f, 0.6666667f}, {0.5f, 1.0f}},
            {{0.5f, 1.0f}, {1.0f, 1.0f}, {1.0f, 0.6666667f}, {0.5f, 0.6666667f}},

    };
    /**
     * The whole table is converted into pages during this super call, through the computeCellCount
     * and getCellPaths overrides.
     */
    public LayoutType9(int width, int height) {
        super(layoutType, width, height);
    }

    @Override
    public List<PointF[]> getCellPaths(int templateIndex) {
        // Both sizes were set by Layout2 before initCells called this method, so they hold the
        // constructor's arguments here.
        final int w = width, h = height;
        // With nine entries per group, page 2 starts at entry 18. templateIndex must stay within 0
        // to 8, or the table read below throws ArrayIndexOutOfBoundsException.
        int cellBase = templateIndex * getCellsPerTemplate();
        List<PointF[]> paths = new ArrayList<>();
        for (int cell = 0; cell < getCellsPerTemplate(); cell++) {
            float[][] cellPath = cellPoints[cellBase + cell];
            // The array length follows each entry; every entry in the current table has four
            // points.
            PointF[] path = new PointF[cellPath.length];
            int k = 0;
            for (float[] p : cellPath) {
                // Worked example: with width 1000, height 800 and templateIndex 1, the first
                // entry's points {0,0.3333333}, {0,0} and {0.3333333,0} become (0, 266.66664), (0,
                // 0) and (333.3333, 0).
                path[k++] = new PointF(w * p[0], h * p[1]);
            }
            // Paths keep table order, so path i of a page comes from entry cellBase+i.
            paths.add(path);
        }
        return paths;
    }

    @Override
    protected void computeCellCount() {
        // 81 entries divided by 9 gives 9 pages. Integer division would drop any trailing partial
        // group.
        cellCount = cellPoints.length / getCellsPerTemplate();
    }

}
