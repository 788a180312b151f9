/*
 * Holds a second table of normalized polygons and converts them to pixel outlines in the same way
 * as PatternMaskLayout, but passes 2 to Layout2 where that class passes defaultCount.
 * computeCellCount divides the table length by getCellsPerTemplate(), and getCellPaths scales one
 * group of consecutive rows by width and height. onCellCreated adds heart, cloud or hexagon mask
 * pieces and a selected index to chosen templates.
 */
package app.collage.layout;

import android.graphics.PointF;

import com.asterplay.photocollage.R;

import java.util.ArrayList;
import java.util.List;

public class ShapeMaskLayout extends Layout2 {
    /**
     * Rows are polygons of (x, y) fractions; most have four vertices, but two have nine and trace
     * a zigzag edge between 0.41667 and 0.5833 of the height. That pair lists the same zigzag
     * points in opposite order, so the two shapes meet along one line.
     */
    private static final float[][][] maskLayouts = {
        {{0,1},{0.5f,1},{0.5f,0},{0,0}},
        {{0.5f,0},{1,0},{1,1},{0.5f,1}},
        {{0,1},{0,0.5f},{1,0.5f},{1,1}},
        {{0,0.5f},{0,0},{1,0},{1,0.5f}},
            //4
        {{0,1},{0.6f,1},{0.6f,0},{0,0}},
        {{0.4f,0},{1,0},{1,1},{0.4f,1}},
        {{0,1},{0,0},{1,0},{1,1}},
        {{0.13f,0.13f},{0.13f,0.87f},{0.87f,0.87f},{0.87f,0.13f}},
            //8
        {{0,1},{0,0.3333333f},{1,0.3333333f},{1,1}},
        {{0,0.3333333f},{0,0},{1,0},{1,0.3333333f}},
        {{0,1},{0,0},{1,0},{1,1}},
        {{0.13f,0.13f},{0.13f,0.87f},{0.87f,0.87f},{0.87f,0.13f}},
            //12
        {{0,1},{0,0.5833f},{0.1667f,0.41667f},{0.333f,0.5833f},{0.5f, 0.41667f},
                {0.6667f,0.5833f},{0.8333f,0.41667f},{1,0.5833f},{1,1}},
        {{0,0.5833f},{0,0},{1,0},{1,0.5833f},{0.8333f,0.41667f},{0.6667f,0.5833f},{0.5f, 0.41667f},
                {0.333f,0.5833f},{0.1667f,0.41667f}},
        {{0,1},{0,0},{1,0},{1,1}},
        {{0.13f,0.13f},{0.13f,0.87f},{0.87f,0.87f},{0.87f,0.13f}},
            //16
        {{0,1},{0,0.5f},{1,0.3333333f},{1,1}},
        {{0,0.5f},{0,0},{1,0},{1,0.3333333f}},
        {{0,1},{0,0.6666667f},{1,0.6666667f},{1,1}},
        {{0,0.6666667f},{0,0},{1,0},{1,0.6666667f}},
            //20
        {{0,1},{0,0.3333333f},{1,0.6666667f},{1,1}},
        {{0,0.3333333f},{0,0},{1,0},{1,0.6666667f}},
            //22
        {{0,1},{0,0},{1,0},{1,1}},
        {{0.6f,0.6f},{0.6f,0.9333333f},{0.9333333f,0.9333333f},{0.9333333f,0.6f}},
            //24
        {{0,1},{0,0},{0.3333333f,0},{0.3333333f,1}},
        {{0.3333333f,0},{1,0},{1,1},{0.3333333f,1}},
        {{0,1},{0,0},{0.3333333f,0},{0.6666667f,1}},
        {{0.3333333f,0},{1,0},{1,1},{0.6666667f,1}},
        {{0,1},{0,0},{0.6666667f,0},{0.6666667f,1}},
        {{0.6666667f,0},{1,0},{1,1},{0.6666667f,1}},
        {{0,1},{0,0},{0.6666667f,0},{0.3333333f,1}},
        {{0.6666667f,0},{1,0},{1,1},{0.3333333f,1}},
    };
    public ShapeMaskLayout(int w, int h) {
        // Passes 2 as the first Layout2 argument, together with the given width and height.
        super(2, w, h);
    }

    @Override
    protected void computeCellCount() {
        cellCount = maskLayouts.length / getCellsPerTemplate();
    }

    @Override
    protected void onCellCreated(int i, Page cell) {
        // Unlisted template indexes get no pieces and no selected index here.
        switch (i) {
            // Template 2 adds a heart piece with index 0 and then falls into case 3, so it ends
            // with hearts at 0 and 1 and index 1 selected.
            case 2:
                cell.slots.add(new DrawablePiece(0, R.drawable.mask_heart));
                // falls through: the second slot gets a heart mask as well
            case 3:
                cell.slots.add(new DrawablePiece(1, R.drawable.mask_heart));
                cell.setSelectedIndex(1);
                break;
            case 5:
                cell.slots.add(new DrawablePiece(1, R.drawable.mask_cloud));
                cell.setSelectedIndex(1);
                break;
            case 7:
                cell.slots.add(new DrawablePiece(1, R.drawable.mask_hexagon));
                cell.setSelectedIndex(1);
                break;
            // Template 11 only selects index 1 and adds no piece.
            case 11:
                cell.setSelectedIndex(1);
                break;
        }
    }

    @Override
    public List<PointF[]> getCellPaths(int cell) {
        // Scaling matches PatternMaskLayout: with width 400 and height 300, the point {0.13f,
        // 0.87f} becomes about (52, 261).
        int width = this.width, height = this.height;
        int start = cell *getCellsPerTemplate();
        List<PointF[]> paths = new ArrayList<>();
        for (int i=0; i<getCellsPerTemplate(); i++) {
            int j=0;
            float[][] dataPath = maskLayouts[start + i];
            // Arrays are sized per row, which keeps the nine-vertex zigzag polygons intact
            // alongside the four-vertex ones.
            PointF[] path = new PointF[dataPath.length];
            for (float[] dataPoint: dataPath)
                path[j++] = new PointF(dataPoint[0]*width, dataPoint[1]*height);
            paths.add(path);
        }
        return paths;
    }
}
