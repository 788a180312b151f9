/*
 * Builds collage layouts in one of two ways: by mapping a type number to a subclass, or by
 * wrapping one prebuilt page from a template set. The constructor runs initCells, which asks the
 * overridable computeCellCount for a count and then calls getCellPaths and onCellCreated once per
 * index, so subclasses shape the result through those hooks. The template path throws away the
 * cells built in the constructor and installs a single page instead. The static ratio is shared by
 * every instance and is rewritten on each template build.
 */
package app.collage.layout;

import android.graphics.PointF;

import com.asterplay.photocollage.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Layout2 {

    /**
     * Number of pages in cells: set by computeCellCount during construction, or set to the list
     * size after a template build.
     */
    protected int cellCount;
    /**
     * Holds the type passed to the constructor, read back through getCellsPerTemplate; LayoutType9
     * uses it as the number of paths grouped into each page.
     */
    protected int cellsPerTemplate;
    /**
     * width and height are assigned before initCells runs, so the path hooks it calls can scale by
     * them.
     */
    protected int width;
    protected int height;
    /**
     * Either one Page per index produced by initCells, or exactly one page after
     * createFromTemplate.
     */
    public List<Page> cells;
    /**
     * Static, so all layouts share one value; each createFromTemplate call overwrites it with the
     * ratio of the LayoutTemplates it builds.
     */
    public static float ratio=1;
    /**
     * Row r lists the collage_(r+1)_n resource ids in ascending n. Rows differ in length, from 9
     * ids in the last row to 22 in the third, so bound each index by its own row's length.
     */
    public static int[][] imageResIds = new int[][]{
            {R.mipmap.collage_1_0,    R.mipmap.collage_1_1,   R.mipmap.collage_1_2,  R.mipmap.collage_1_3,      R.mipmap.collage_1_4,      R.mipmap.collage_1_5,
                    R.mipmap.collage_1_6, R.mipmap.collage_1_7, R.mipmap.collage_1_8,  R.mipmap.collage_1_9,      R.mipmap.collage_1_10,      R.mipmap.collage_1_11,},
            {R.mipmap.collage_2_0,    R.mipmap.collage_2_1,   R.mipmap.collage_2_2,   R.mipmap.collage_2_3,      R.mipmap.collage_2_4,      R.mipmap.collage_2_5,
                    R.mipmap.collage_2_6, R.mipmap.collage_2_7, R.mipmap.collage_2_8,  R.mipmap.collage_2_9,      R.mipmap.collage_2_10,      R.mipmap.collage_2_11,
                    R.mipmap.collage_2_12, R.mipmap.collage_2_13, R.mipmap.collage_2_14,  R.mipmap.collage_2_15,
                   },
            {R.mipmap.collage_3_0,    R.mipmap.collage_3_1,   R.mipmap.collage_3_2,   R.mipmap.collage_3_3,      R.mipmap.collage_3_4,      R.mipmap.collage_3_5,
                    R.mipmap.collage_3_6, R.mipmap.collage_3_7, R.mipmap.collage_3_8,  R.mipmap.collage_3_9,      R.mipmap.collage_3_10,      R.mipmap.collage_3_11,
                    R.mipmap.collage_3_12, R.mipmap.collage_3_13, R.mipmap.collage_3_14,  R.mipmap.collage_3_15,
                    R.mipmap.collage_3_16, R.mipmap.collage_3_17, R.mipmap.collage_3_18,  R.mipmap.collage_3_19,
                    R.mipmap.collage_3_20,  R.mipmap.collage_3_21},
            {R.mipmap.collage_4_0,    R.mipmap.collage_4_1,   R.mipmap.collage_4_2,   R.mipmap.collage_4_3,      R.mipmap.collage_4_4,      R.mipmap.collage_4_5,
                    R.mipmap.collage_4_6, R.mipmap.collage_4_7, R.mipmap.collage_4_8,  R.mipmap.collage_4_9,      R.mipmap.collage_4_10,      R.mipmap.collage_4_11,
                    R.mipmap.collage_4_12, R.mipmap.collage_4_13, R.mipmap.collage_4_14,  R.mipmap.collage_4_15,
                    R.mipmap.collage_4_16, R.mipmap.collage_4_17},
            {R.mipmap.collage_5_0,    R.mipmap.collage_5_1,   R.mipmap.collage_5_2,   R.mipmap.collage_5_3,      R.mipmap.collage_5_4,      R.mipmap.collage_5_5,
                    R.mipmap.collage_5_6, R.mipmap.collage_5_7, R.mipmap.collage_5_8,  R.mipmap.collage_5_9,      R.mipmap.collage_5_10,      R.mipmap.collage_5_11,
                    R.mipmap.collage_5_12, R.mipmap.collage_5_13, R.mipmap.collage_5_14,  R.mipmap.collage_5_15,
                    R.mipmap.collage_5_16, R.mipmap.collage_5_17, R.mipmap.collage_5_18,  R.mipmap.collage_5_19,
                    R.mipmap.collage_5_20},
            {R.mipmap.collage_6_0,    R.mipmap.collage_6_1,   R.mipmap.collage_6_2,   R.mipmap.collage_6_3,      R.mipmap.collage_6_4,      R.mipmap.collage_6_5,
                    R.mipmap.collage_6_6, R.mipmap.collage_6_7, R.mipmap.collage_6_8,  R.mipmap.collage_6_9,      R.mipmap.collage_6_10,      R.mipmap.collage_6_11,
                    R.mipmap.collage_6_12},
            {R.mipmap.collage_7_0,    R.mipmap.collage_7_1,   R.mipmap.collage_7_2,   R.mipmap.collage_7_3,      R.mipmap.collage_7_4,      R.mipmap.collage_7_5,
                    R.mipmap.collage_7_6, R.mipmap.collage_7_7, R.mipmap.collage_7_8, R.mipmap.collage_7_9},
            {R.mipmap.collage_8_0,    R.mipmap.collage_8_1,   R.mipmap.collage_8_2,   R.mipmap.collage_8_3,      R.mipmap.collage_8_4,      R.mipmap.collage_8_5,
                    R.mipmap.collage_8_6, R.mipmap.collage_8_7, R.mipmap.collage_8_8,  R.mipmap.collage_8_9,      R.mipmap.collage_8_10,      R.mipmap.collage_8_11,
                    R.mipmap.collage_8_12, R.mipmap.collage_8_13, R.mipmap.collage_8_14,  R.mipmap.collage_8_15},

            {R.mipmap.collage_9_0,    R.mipmap.collage_9_1,   R.mipmap.collage_9_2,   R.mipmap.collage_9_3,      R.mipmap.collage_9_4,      R.mipmap.collage_9_5,
                    R.mipmap.collage_9_6, R.mipmap.collage_9_7, R.mipmap.collage_9_8},
    };

  /**
   * With template true, the type is passed to createFromTemplate. Otherwise each type from 1 to 10
   * maps to one subclass constructor, e.g. 9 yields LayoutType9. Types outside 1 to 10 give null
   * on both paths, so callers must check the result.
   */
  public static Layout2 create(int type, int width, int height, boolean template) {

        if (template) {
            return createFromTemplate(type, width, height);
        }
        else {
            if (type < 1 || type > 10) {
                return null;
            } else if (type == 1) {
                return new DrawableMask(width, height);
            } else if (type == 2) {
                return new ShapeMaskLayout(width, height);
            } else if (type == 3) {
                return new PatternMaskLayout(width, height);
            } else if (type == 4) {
                return new PatternTiling(width, height);
            } else if (type == 5) {
                return new PolygonGridLayout(width, height);
            } else if (type == 6) {
                return new SixCellTemplate(width, height);
            } else if (type == 7) {
                return new SevenCellTemplate(width, height);
            } else if (type == 8) {
                return new ShapePattern(width, height);
            } else if (type == 9) {
                return new LayoutType9(width, height);
            } else if (type == 10) {
                return new PatternMask(width, height);
            }
            return null;
        }

    }


    public static Layout2 createFromTemplate(int type, int width, int height) {

        if (type < 1 || type > 10) {
            return null;
        } else {

            // Entry type-1 is the index used for landscape or square sizes, e.g. type 3 reads
            // entry 2 and gets page 3, and type 10 gets page 12.
            int templateRange[] = new int[]{0,1,3,4,5,7,9,10,11,12};

            int templateType = type -1;


            int templateIndex = templateRange[templateType];

            // Portrait shift, taken only when height strictly exceeds width: type 2 moves forward
            // from 1 to 2, type 6 moves back from 7 to 6, and type 7 moves back from 9 to 8.
            if ((type == 2 || type == 6 || type == 7)  && height > width) {
                if (type == 2) {
                    templateIndex = templateIndex + 1;
                }
                else {
                    templateIndex = templateIndex - 1;
                }
            }

            LayoutTemplates templates = new LayoutTemplates(type, width, height);

            ratio = templates.ratio;

            // Passing the type sets cellsPerTemplate to it. The base computeCellCount gives zero,
            // so the constructor leaves cells empty and the next step replaces the list.
            Layout2 layout = new Layout2(type,  width, height);

            layout.cells = new ArrayList<>();

                layout.cells.add(templates.pages.get(templateIndex));


            // Must be set by hand, because construction computed zero before the template page was
            // added; the result here is 1.
            layout.cellCount = layout.cells.size();

            return layout;

        }

    }


    /**
     * LayoutType9 uses this value both as the stride into its point table and as the divisor in
     * computeCellCount.
     */
    protected int getCellsPerTemplate() {
        return cellsPerTemplate;
    }

    /**
     * Hook called after each Page is built and before it is added to cells.
     */
    protected void onCellCreated(int cellIndex, Page cell) { }

    public final int getCellCount() {
        return cellCount;
    }

    /**
     * Base count is zero, so a plain Layout2 builds no pages. This runs inside the Layout2
     * constructor, so an override may rely on static data and Layout2's own fields, but not on
     * subclass instance field initializers, which have not run yet.
     */
    protected void computeCellCount() {
        cellCount = 0;
    }

    public Layout2(int type, int width, int height){
        cellsPerTemplate = type;
        this.width = width;
        this.height = height;

        initCells();
    }

    /**
     * The count must come first because the loop bound reads getCellCount. Each Page then receives
     * getCellPaths(j) as its points.
     */
    protected void initCells() {
        cells = new ArrayList<>();
        computeCellCount();
        for (int j = 0; j < getCellCount(); j++) {
            Page cell = new Page(getCellPaths(j));
            onCellCreated(j, cell);
            cells.add(cell);
        }
    }

    /**
     * The base version returns an empty list, so a page built from it has no paths.
     */
    public List<PointF[]> getCellPaths(int templateIndex) {
        return Collections.emptyList();
    }
}
