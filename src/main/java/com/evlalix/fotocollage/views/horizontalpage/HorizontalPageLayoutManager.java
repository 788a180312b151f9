/*
 * Keeps a single horizontal offset in pixels and, after every layout or scroll, rebuilds the
 * visible views from it. Each page is exactly the view's width wide. Each cell is a fixed slice of
 * the view. The scroll methods report that offset so scrollbars and paging helpers can read the
 * position.
 */
package com.evlalix.fotocollage.views.horizontalpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays items out in pages of rows x cols cells, filled row by row, pages side by side; scrolls
 * horizontally. Only the pages on screen hold views.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private final int rows;
    private final int cols;
    /**
     * Pixels scrolled from the left edge of page 0, kept between 0 and the start of the last page.
     */
    private int offsetX;

    public HorizontalPageLayoutManager(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int pageCount() {
        // Ceiling division, e.g. 13 items in 2x3 pages gives 3 pages; no items gives 0.
        return (getItemCount() + rows * cols - 1) / (rows * cols);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Re-clamps after the item count or size changes; with 0 pages the upper bound is negative
        // and the max pulls it back to 0.
        offsetX = Math.max(0, Math.min(offsetX, (pageCount() - 1) * getWidth()));
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Takes only the part of dx that stays in range, so scrolling stops at the first and last
        // page and the rest is reported unused.
        int consumed = Math.max(-offsetX, Math.min(dx, (pageCount() - 1) * getWidth() - offsetX));
        offsetX += consumed;
        fill(recycler);
        return consumed;
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth();
        int cellWidth = width / cols;
        int cellHeight = getHeight() / rows;
        for (int i = 0; i < getItemCount(); i++) {
            int page = i / (rows * cols);
            // Example: 2x3 pages, item 7 is on page 1, column 7 % 3 = 1, row (7 % 6) / 3 = 0, so
            // left = width - offsetX + cellWidth.
            int left = page * width - offsetX + (i % cols) * cellWidth;
            if (left + cellWidth <= 0 || left >= width) {
                continue;
            }
            int top = (i % (rows * cols)) / cols * cellHeight;
            View child = recycler.getViewForPosition(i);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY));
            layoutDecorated(child, left, top, left + cellWidth, top + cellHeight);
        }
        // Leftover scrap is the views now off screen; a copy is iterated because recycling takes
        // each one out of the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return pageCount() * getWidth();
    }
}
