/*
 * Keeps paging state across scroll callbacks. The loading flag stays true from each request until
 * the adapter's item count grows. Only then can scrolling near the end call onLoadMore again with
 * the next page number.
 */
package com.valrano.piadasdeaudio.Libs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page as the list is scrolled near its end. The owner asks for page 1 itself;
 * this listener then asks for pages 2, 3 and so on, each once, and only after the item count has
 * grown since its last ask, so an empty last page ends the asking.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // How many rows may remain below the last visible one before the next page is asked for.
    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the owner's own page 1 request counts as pending. The first scroll after its
     * rows arrive clears the flag.
     */
    private boolean loading = true;
    private LinearLayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();

        // The page asked for last has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Example: with 10 rows, a last visible position of 5 gives 5 + 5 >= 10, so page 2 is
        // asked for. At position 4 the sum is 9, and nothing is asked.
        if (!loading && mLayoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
