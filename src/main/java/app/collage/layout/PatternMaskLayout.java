/*
 * Describes a set of collage templates as polygons in unit coordinates and turns them into pixel
 * outlines for a Layout2 base. All polygons sit in one flat table. computeCellCount divides the
 * table's length by getCellsPerTemplate() to get the number of templates. getCellPaths reads that
 * many consecutive rows for one template and scales each point by the layout's width and height.
 * onCellCreated adds mask drawables and a selected index to particular templates, chosen by their
 * index.
 */
package app.collage.layout;

import android.graphics.PointF;

import com.asterplay.photocollage.R;

import java.util.ArrayList;
import java.util.List;

public class PatternMaskLayout extends Layout2 {

    public static int defaultCount = 3;
    /**
     * Each row is one polygon given as (x, y) pairs between 0 and 1, later multiplied by width and
     * height. Rows are read in fixed-size consecutive groups, so inserting or removing a row
     * shifts every later template. Leftover rows that do not fill a whole group are dropped by the
     * integer division in computeCellCount.
     */
    private static final float[][][] cellLayouts = {
        {{0.3333333f,1},{0.3333333f,0},{0.6666667f,0},{0.6666667f,1}},
        {{0,1},{0.3333333f,1},{0.3333333f,0},{0,0}},
        {{0.6666667f,1},{1,1},{1,0},{0.6666667f,0}},
        {{0,0},{0,0.5f},{1,0.5f},{1,0}},
        {{0,0.5f},{0,1},{1,1},{1,0.5f}},
        {{0.2f,0.2f},{0.2f,0.8f},{0.8f,0.8f},{0.8f, 0.2f}},
            //6
        {{0,0},{0,0.5f},{0.58f,0.5f},{0.58f,0}},
        {{0.0f,0.5f},{0,1},{0.58f,1},{0.58f,0.5f}},
        {{0.42f,0.25f},{0.42f,0.75f},{1,0.75f},{1,0.25f}},
            //9
        {{0,0},{0,1},{0.5f,1},{0.5f,0}},
        {{0.5f,0},{0.5f,1},{1,1},{1,0}},
        {{0.25f, 0.5f},{0.5f,0.75f},{0.75f,0.5f},{0.5f,0.25f}},
        {{0,0},{0,0.5f},{1,0.5f},{1,0}},
        {{0,0.5f},{0,1},{1,1},{1,0.5f}},
        {{0.2f,0.2f},{0.2f,0.8f},{0.8f,0.8f},{0.8f, 0.2f}},
            //15
        {{0.5f,1},{1,1},{1,0},{0.5f,0}},
        {{0,1},{0.5f,1},{0.5f,0.5f},{0,0.5f}},
        {{0,0.5f},{0,0},{0.5f,0},{0.5f,0.5f}},
        {{0,0},{0,1},{0.5f,1},{0.5f,0}},
        {{0.5f,0},{0.5f,1},{1,1},{1,0}},
        {{0.2f,0.2f},{0.2f,0.8f},{0.8f,0.8f},{0.8f, 0.2f}},
            //21
        {{0.3333333f,1},{1,1},{1,0},{0.3333333f,0}},
        {{0,1},{0.3333333f,1},{0.3333333f,0.5f},{0,0.5f}},
        {{0,0.5f},{0,0},{0.3333333f,0},{0.3333333f,0.5f}},
        {{0,0},{0,1},{0.5f,1},{0.5f,0}},
        {{0.5f,0},{0.5f,1},{1,1},{1,0}},
        {{0.2f,0.2f},{0.2f,0.8f},{0.8f,0.8f},{0.8f, 0.2f}},
            //27
        {{0.5f,1},{1,1},{1,0},{0.5f,0}},
        {{0,1},{0.5f,1},{0.5f,0.6666667f},{0,0.6666667f}},
        {{0,0.6666667f},{0,0},{0.5f,0},{0.5f,0.6666667f}},
        {{0,0},{0,0.5f},{1,0.5f},{1,0}},
        {{0,0.5f},{0,1},{1,1},{1,0.5f}},
        {{0.2f,0.25f},{0.2f,0.75f},{0.8f,0.75f},{0.8f,0.25f}},
            //33
        {{0.6666667f,1},{1,1},{1,0},{0.6666667f,0}},
        {{0,1},{0.6666667f,1},{0.6666667f,0.5f},{0,0.5f}},
        {{0,0.5f},{0,0},{0.6666667f,0},{0.6666667f,0.5f}},
        {{0,1},{0.5f,1},{0.5f,0},{0,0}},
        {{0.5f,0},{0.5f,0.5f},{1,0.5f},{1,0}},
        {{0.5f,0.5f},{0.5f,1},{1,1},{1,0.5f}},
        {{0,0},{0,1},{0.5f,1},{0.5f,0}},
        {{0.5f,0},{0.5f,1},{1,1},{1,0}},
        {{0.2f,0.25f},{0.2f,0.75f},{0.8f,0.75f},{0.8f,0.25f}},
        {{0,1},{0.3333333f,1},{0.3333333f,0},{0,0}},
        {{0.3333333f,0},{0.3333333f,0.5f},{1,0.5f},{1,0}},
        {{0.3333333f,0.5f},{0.3333333f,1},{1,1},{1,0.5f}},
        {{0,1},{0.6666667f,1},{0.6666667f,0},{0,0}},
        {{0.6666667f,0},{0.6666667f,0.5f},{1,0.5f},{1,0}},
        {{0.6666667f,0.5f},{0.6666667f,1},{1,1},{1,0.5f}},
        {{0,0.3333333f},{1,0.3333333f},{1,0},{0,0}},
        {{0,0.6666667f},{0,0.3333333f},{1,0.3333333f},{1,0.6666667f}},
        {{0,1},{0,0.6666667f},{1,0.6666667f},{1,1}},
        {{0,0.3333333f},{1,0.3333333f},{1,0},{0,0}},
        {{0,1},{0.5f,1},{0.5f,0.3333333f},{0,0.3333333f}},
        {{0.5f,1},{1,1},{1,0.3333333f},{0.5f,0.3333333f}},
        {{0,1},{1,1},{1,0.5f},{0,0.5f}},
        {{0,0.5f},{0,0},{0.5f,0},{0.5f,0.5f}},
        {{0.5f,0},{1,0},{1,0.5f},{0.5f,0.5f}},
        {{0,0.25f},{1,0.25f},{1,0},{0,0}},
        {{0,0.75f},{0,0.25f},{1,0.25f},{1,0.75f}},
        {{0,1},{0,0.75f},{1,0.75f},{1,1}},
        {{0,1},{1,1},{1,0.6666667f},{0,0.6666667f}},
        {{0,0.6666667f},{0,0},{0.5f,0},{0.5f,0.6666667f}},
        {{0.5f,0},{1,0},{1,0.6666667f},{0.5f,0.6666667f}},
        {{0,1},{1,1},{1,0.3333333f},{0,0.3333333f}},
        {{0,0.3333333f},{0,0},{0.5f,0},{0.5f,0.3333333f}},
        {{0.5f,0},{1,0},{1,0.3333333f},{0.5f,0.3333333f}},

    };
    /**
     * Passes defaultCount to the Layout2 constructor together with the given width and height.
     */
    public PatternMaskLayout(int w, int h) {
        super(defaultCount, w, h);
    }

    @Override
    protected void computeCellCount() {
        cellCount = cellLayouts.length / getCellsPerTemplate();
    }

    @Override
    protected void onCellCreated(int i, Page cell) {
        // Keys on the template index i; indexes without a case get neither pieces nor a selected
        // index here.
        switch (i) {
            // Template 2 gets hexagon mask pieces with indexes 0, 1 and 2, and no selected index
            // is set for it here.
            case 2:
                cell.slots.add(new DrawablePiece(0, R.drawable.mask_hexagon));
                cell.slots.add(new DrawablePiece(1, R.drawable.mask_hexagon));
                cell.slots.add(new DrawablePiece(2, R.drawable.mask_hexagon));
                break;
            case 8:
            // Templates 1 and 8 add a circle mask piece with index 2, then fall through to the
            // shared selection of index 2 below.
            case 1:
                cell.slots.add(new DrawablePiece(2, R.drawable.mask_circle));
                // falls through: the third slot is selected as well
            case 3:
            // Templates 3, 10 and 13 only select index 2 and add no piece.
            case 10:
            case 13:
                cell.setSelectedIndex(2);
                break;
            // Templates 4 and 6 each add one piece at index 2 (a heart or a hexagon) and select
            // it.
            case 4:
                cell.slots.add(new DrawablePiece(2, R.drawable.mask_heart));
                cell.setSelectedIndex(2);
                break;
            case 6:
                cell.slots.add(new DrawablePiece(2, R.drawable.mask_hexagon));
                cell.setSelectedIndex(2);
                break;
        }
    }

    @Override
    public List<PointF[]> getCellPaths(int cell) {
        // Copies the pixel size into locals that scale every normalized point, so with width 300
        // and height 200 the pair {0.3333333f, 1} becomes roughly (100, 200).
        int width = this.width, height = this.height;
        // Template cell starts at row cell * getCellsPerTemplate(); a negative index, or one whose
        // group runs past the table, throws ArrayIndexOutOfBoundsException.
        int start = cell *getCellsPerTemplate();
        List<PointF[]> paths = new ArrayList<>();
        for (int i=0; i<getCellsPerTemplate(); i++) {
            int j=0;
            float[][] dataPath = cellLayouts[start + i];
            // Each output array is sized from its own row, so polygons keep whatever vertex count
            // the table gives them.
            PointF[] path = new PointF[dataPath.length];
            for (float[] dataPoint: dataPath)
                path[j++] = new PointF(dataPoint[0]*width, dataPoint[1]*height);
            // Paths are appended in table order, and the returned list keeps that order.
            paths.add(path);
        }
        return paths;
    }
}
