/*
 * Listens for the scroll to go idle, then either snaps to the nearest page or, once aligned,
 * reports the page if it changed.
 */
package com.evlalix.fotocollage.views.horizontalpage;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Settles a horizontally paged RecyclerView on the nearest whole page when scrolling stops and
 * reports each new page index.
 */
public class PageSnapHelper extends RecyclerView.OnScrollListener {

    public interface OnPageChangeListener {
        void onPageChange(int index);
    }

    private OnPageChangeListener listener;
    /**
     * Last reported page index; starts at 0.
     */
    private int page;

    public void attachTo(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        int width = recyclerView.getWidth();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || width == 0) {
            return;
        }
        int offset = recyclerView.computeHorizontalScrollOffset();
        int index = Math.round((float) offset / width);
        // Example: width 1000, offset 1400 rounds to page 1, so it scrolls by -400; when that
        // settles, the next idle call finds offset 1000 and reports page 1.
        if (offset != index * width) {
            recyclerView.smoothScrollBy(index * width - offset, 0);
        } else if (index != page) {
            page = index;
            if (listener != null) {
                listener.onPageChange(index);
            }
        }
    }
}
