/*
 * Asks OfferAppActivity for another page when the more button is tapped, after first disabling the
 * button.
 */
package com.nd.dianjin.activity;

import android.view.View;

public class MoreButtonClickListener implements View.OnClickListener {
    private OfferAppActivity activity;

    public MoreButtonClickListener(OfferAppActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // enabled again once the page is shown, or the request fails
        v.setEnabled(false);
        activity.loadMore();
    }
}
