/*
 * Stores the topmost visible row into the activity's initialPosition on every scroll callback.
 */
package com.nd.dianjin.activity;

import android.widget.AbsListView;

/**
 * Keeps the first visible row, so that OfferAppActivity.onResume returns to it.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
    private OfferAppActivity activity;

    public ListScrollListener(OfferAppActivity activity) {
        this.activity = activity;
    }

    /**
     * Changes of scroll state need no action, because the position comes from onScroll.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.initialPosition = firstVisibleItem;
    }
}
