/*
 * Builds the whole offer-list screen in code: a title bar with a back button, a logo and a title,
 * above a ListView of ads whose footer holds a "more" button. Rows come from the shared static
 * DataModel.allAppInfoList, which loadMore reveals ten at a time through the adapter's count. Once
 * every cached entry is shown, it asks RequestAppListGateway for the next page, and
 * AppListCallback gets the reply. The app id and key are saved with the instance state and put
 * back into ServiceRequest's statics when the activity is recreated. onCreate must create
 * footerLayout, moreButton, listView and listAppAdapter before it calls loadMore, because loadMore
 * uses all four.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.r.ResourceHelper;
import com.nd.dianjin.utility.AppManager;
import com.nd.dianjin.webservice.DataModel;
import com.nd.dianjin.webservice.RequestAppListGateway;
import com.nd.dianjin.webservice.ServiceRequest;

/**
 * Activity for download the list of ads.
 */

public class OfferAppActivity extends Activity{
    /**
     * Number of ad layout has been downloaded at the present time
     */
    int loadedCount = 0;

    /**
     * footerview which is used to download more ads
     */
    LinearLayout footerLayout;


    /**
     * Adapter over the shared DataModel.allAppInfoList; setCount caps how many of its entries
     * appear as rows.
     */
    public OfferAppAdapter listAppAdapter;
    Button moreButton;
    ListView listView;
    /**
     * Static, so every instance shares it; loadMore removes the footer once loadedCount equals it.
     */
    static int totalCount;

    /**
     * Row that onResume scrolls to on every resume, whatever the earlier scroll position was.
     */
    int initialPosition = 10;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore ServiceRequest's static app id and key when the system
        // recreates this activity.
        outState.putInt("AppId", ServiceRequest.getAppId());
        outState.putString("AppKey", ServiceRequest.getAppKey());
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the next page of cached ads, or requests more ads when all cached ones are shown.
     */
    final void loadMore() {
        //load cached ads
        int totalAppCount = DataModel.allAppInfoList.size();
        // An empty shared list resets the shown count to 0, so paging starts again from the first
        // entry.
        loadedCount = totalAppCount == 0 ? 0 : loadedCount;

        if (loadedCount < totalAppCount) {
            // Advances by at most ten, capped at the cache size: with 25 cached and 20 shown it
            // becomes 25; with 40 cached and 20 shown it becomes 30.
            loadedCount = loadedCount + 10 <= totalAppCount ? loadedCount + 10 : totalAppCount;

            // With every expected entry shown, the footer is dropped, so no further page can be
            // asked for.
            if (loadedCount == totalCount) {
                listView.removeFooterView(footerLayout);
            }

            listAppAdapter.setCount(loadedCount);
            listAppAdapter.notifyDataSetChanged();
            // Turns the button from its disabled "loading" state set in onCreate into an enabled
            // "see more" button.
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setEnabled(true);
            moreButton.setText("查看更多");
        } else {
            // Every cached entry is already shown, or nothing is cached yet. A page of 10 is
            // requested starting at offset loadedCount, and AppListCallback handles the reply.
            RequestAppListGateway.getAppList(this, loadedCount, 10, new AppListCallback(this));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-null only on recreation, when the values stored by onSaveInstanceState are put back.
        if (savedInstanceState != null) {
            ServiceRequest.setAppId(savedInstanceState.getInt("AppId", 0));
            ServiceRequest.setAppKey(savedInstanceState.getString("AppKey"));
        }

        //set up orientation of screen
        int ori = getIntent().getIntExtra("oriention", 0);
        if (ori == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (ori == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Must run before setContentView further down; Android rejects window feature requests
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set up root view
        final LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        //set up title bar
        RelativeLayout titleLayout = new RelativeLayout(this);
        // 50dp converted to pixels, used both as the title bar height and as the side of the
        // square logo.
        int titleHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics()));
        titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, titleHeight));

        titleLayout.setBackgroundDrawable(ResourceHelper.getDrawable("/res/drawable/dianjin_backnavigationbg.png"));

        //set up back button
        Button titleButton = new Button(this);
        titleButton.setGravity(Gravity.CENTER);
        titleButton.setText("返回");
        titleButton.setTextColor(Color.WHITE);
        titleButton.setTextSize(14);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, ResourceHelper.getDrawable("/res/drawable/dianjin_back_press.png"));
        stateListDrawable.addState(new int[]{}, ResourceHelper.getDrawable("/res/drawable/dianjin_back_normal.png"));
        titleButton.setBackgroundDrawable(stateListDrawable);

        int buttonWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, this.getResources().getDisplayMetrics()));
        int buttonHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, this.getResources().getDisplayMetrics()));
        // These params, with the 8dp margins, are the ones passed to addView below, so they
        // replace the params set on the button just before.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));

        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getResources().getDisplayMetrics()));
        layoutParams.setMargins(margin, margin, margin, margin);
        titleButton.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));
        titleButton.setOnClickListener(new BackButtonClickListener(this));
        titleLayout.addView(titleButton, layoutParams);

        //set up app webclient logo
        ImageView webClientImageView = new ImageView(this);
        webClientImageView.setBackgroundDrawable(ResourceHelper.getDrawable("/res/drawable/dianjin_logo.png"));
        // Square logo sized to the bar height, pinned to the right edge, centred vertically, with
        // an 8dp right margin.
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(titleHeight,
                titleHeight);
        imageViewParams.setMargins(0,
                0, margin, 0);
        imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(webClientImageView, imageViewParams);

        TextView titleTextView = new TextView(this);
        titleTextView.setText("精品软件推荐");

        int textViewHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, this.getResources().getDisplayMetrics()));
        // Full-width 45dp title centred in the bar, pushed down by the same 8dp margin.
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, textViewHeight));
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        textViewParams.topMargin = margin;
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setLayoutParams(textViewParams);
        titleLayout.addView(titleTextView);

        rootLayout.addView(titleLayout);

        // set up list view
        final ListView listApp = new ListView(this);

        int itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, this.getResources().getDisplayMetrics()));
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        listViewParams.gravity = Gravity.CENTER;

        listApp.setLayoutParams(listViewParams);
        listApp.setBackgroundDrawable(ResourceHelper.getDrawable("/res/drawable/dianjin_listviewbackground.png"));
        listApp.setDivider(ResourceHelper.getDrawable("/res/drawable/dianjin_line.png"));
        int lineheight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.4f, this.getResources().getDisplayMetrics()));
        // 153 of 255 leaves the divider image at about 60% opacity.
        listApp.getDivider().setAlpha(153);
        listApp.setDividerHeight(lineheight);
        // A transparent cache hint keeps the background image from being painted over with a solid
        // colour while scrolling.
        listApp.setCacheColorHint(Color.TRANSPARENT);
        listApp.setHorizontalFadingEdgeEnabled(false);
        listApp.setVerticalFadingEdgeEnabled(false);
        listApp.setFadingEdgeLength(0);
        listApp.setOnScrollListener(new ListScrollListener(this));

        //set up footerview
        footerLayout = new LinearLayout(this);
        moreButton = new Button(this);
        // Starts disabled with loading text; loadMore enables it once cached rows are shown.
        moreButton.setText("正在加载中...");

        StateListDrawable bgListDrawable = new StateListDrawable();
        bgListDrawable.addState(new int[]{android.R.attr.state_pressed}, ResourceHelper.getDrawable("/res/drawable/dianjin_more_press.png"));
        bgListDrawable.addState(new int[]{}, ResourceHelper.getDrawable("/res/drawable/dianjin_more_normal.png"));
        moreButton.setBackgroundDrawable(bgListDrawable);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setEnabled(false);
        int moreButtonheight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics()));
        footerLayout.addView(moreButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, moreButtonheight));
        footerLayout.setGravity(Gravity.CENTER);
        // Added before setAdapter, as ListView requires for footers on older Android versions.
        listApp.addFooterView(footerLayout);
        moreButton.setOnClickListener(new MoreButtonClickListener(this));

        //set up adapter
        listAppAdapter = new OfferAppAdapter(this, DataModel.allAppInfoList);
        loadedCount = 0;

        listApp.setAdapter(listAppAdapter);
        listView = listApp;
        rootLayout.addView(listView);

        setContentView(rootLayout);

        //load more ads
        loadMore();

    }

    @Override
    protected void onDestroy() {
        // Clears the page position so it does not carry into the next loadMore call.
        loadedCount = 0;
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clears AppManager.packageList and sets the adapter again, so the list rebuilds its rows
        // each time the activity returns to the front.
        AppManager.packageList = null;
        listView.setAdapter(listAppAdapter);
        listView.setSelection(initialPosition);
    }
}
