/*
 * Turns a table of fractional polygons into pixel polygons at the layout's size, one page of
 * getCellsPerTemplate() polygons at a time.
 */
package app.collage.layout;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose pages come from a static table: each row one polygon, its corners fractions of
 * the width and height, getCellsPerTemplate() rows to a page. The table is handed over by a method
 * because the Layout2 constructor builds the pages before the subclass's fields are set.
 */
abstract class TableLayout extends Layout2 {

    TableLayout(int type, int width, int height) {
        super(type, width, height);
    }

    protected abstract float[][][] cellTable();

    @Override
    protected void computeCellCount() {
        // Integer division: with 3 polygons per page, a 10-row table gives 3 pages and the last
        // row is never used.
        cellCount = cellTable().length / getCellsPerTemplate();
    }

    @Override
    public List<PointF[]> getCellPaths(int cell) {
        int width = this.width, height = this.height;
        // A page's rows start at the page index times the per-page count, so page 2 with 3 per
        // page reads rows 6, 7 and 8.
        int start = cell * getCellsPerTemplate();
        List<PointF[]> paths = new ArrayList<>();
        for (int i = 0; i < getCellsPerTemplate(); i++) {
            int j = 0;
            float[][] dataPath = cellTable()[start + i];
            PointF[] path = new PointF[dataPath.length];
            for (float[] dataPoint : dataPath)
                path[j++] = new PointF(dataPoint[0] * width, dataPoint[1] * height);
            paths.add(path);
        }
        return paths;
    }
}
