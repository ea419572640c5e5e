/*
 * Decides what the list shows after a page request. A failure re-enables the more button, new
 * offers update the total and show another page, and a page with nothing new removes the footer.
 */
package com.nd.dianjin.activity;

import com.nd.dianjin.webservice.DataModel;
import com.nd.dianjin.webservice.WebServiceListener;

/**
 * Answer to OfferAppActivity's request for more offers.
 */
public class AppListCallback implements WebServiceListener<Integer> {
    private OfferAppActivity activity;

    public AppListCallback(OfferAppActivity activity) {
        this.activity = activity;
    }

    public void onResponse(int result, Integer total) {
        if (result != 0) {
            activity.moreButton.setEnabled(true);
        } else if (DataModel.allAppInfoList.size() > activity.loadedCount) {
            OfferAppActivity.totalCount = total;
            activity.loadMore();
        } else {
            activity.listView.removeFooterView(activity.footerLayout);
        }
    }
}
