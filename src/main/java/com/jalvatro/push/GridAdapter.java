/*
 * Adapter behind the item grid in DoPushShow. Each cell is a 100 px wide block with a 100x100
 * image container and the item's name centred below it. A new cell is built on every getView call.
 * The image is filled by the shared loader, which looks for the view with id 111 and reads the
 * cover stored in its tag.
 */
package com.jalvatro.push;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter{

	private List<DoPushLoaf> list = new ArrayList<DoPushLoaf>();
	private Context context;
	private String TAG = "GridAdapter";
	private PushImageLoader loader;
	public GridAdapter(Context context,List<DoPushLoaf> list,PushImageLoader loader){
		this.context = context;
		// Keeps the caller's list rather than a copy, so the field's initial empty list is
		// discarded.
		this.list = list;
		this.loader = loader;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are simply positions, matching the position passed to the grid's click listener.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; every call builds a new cell and starts a new image load.
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new AbsListView.LayoutParams(100,AbsListView.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout imgLayout = new RelativeLayout(context);
		// The name label is placed below this id (134).
		imgLayout.setId(134);
		imgLayout.setLayoutParams(new AbsListView.LayoutParams(100,100));
		ImageView img = new ImageView(context);
		// Must match the id the loader was configured with in DoPushShow (111).
		img.setId(111);
		img.setTag(list.get(position).getCover());
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(100,100);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgLayout.addView(img,imgParams);
		TextView tv = new TextView(context);
		tv.setText(list.get(position).getName());
		tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		tv.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.BELOW,134);
		
		layout.addView(imgLayout);
		layout.addView(tv,tvParams);
		loader.loadBitmap(imgLayout);
		return layout;
	}

}
