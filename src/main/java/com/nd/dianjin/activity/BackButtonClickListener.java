/*
 * Closes the given activity when its back button is tapped.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.view.View;

public class BackButtonClickListener implements View.OnClickListener {
    private Activity activity;

    public BackButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
