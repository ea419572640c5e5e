/*
 * An activity that shows one push item in detail with a grid of all the items it received. It
 * reads a list from the "push_what" extra and picks the item whose type equals its code. It then
 * builds the whole view tree in code: a header with the item's icon, name and three labelled
 * fields, a scrolling body with its remark, a second image and the item grid, and a bottom bar
 * with download and cancel buttons. One PushImageLoader is shared by the header, the body and the
 * grid adapter to fill image views that have id 111.
 */
package com.jalvatro.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DoPushShow extends Activity{
	
	private String TAG = "DoPushShow";
	/**
	 * Extra key used for the incoming list, the item handed to PushLoadService and the list passed
	 * on when a grid cell is clicked.
	 */
	private String MAIN_PUSH = "push_what";
	private String PUSH_LIST = "push_list";
	/**
	 * The item this screen describes; set in onCreate before init runs, and init reads it
	 * throughout.
	 */
	private DoPushLoaf dpl;
	private List<DoPushLoaf> appList;
	private RelativeLayout root;
	private DisplayMetrics dm;
	private Handler picHandler = new Handler();
	private PushImageLoader loader;
	/**
	 * Id given both to the loader and to every image view it should fill. The header icon and the
	 * body image each sit in their own container, so the same id can be looked up inside each one.
	 */
	private int imageId = 111;
	private String UPDATE_NOTIF_BREAD = "update_notification";
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		try{
			// Unchecked cast: the extra must be a serialized List of DoPushLoaf, such as the
			// ArrayList sent by a grid click.
			appList = (List<DoPushLoaf>) getIntent().getSerializableExtra(MAIN_PUSH);
			for(int i=0; i<appList.size(); i++){
				Log.v(TAG, "Show app name:" + appList.get(i).getName());
				Log.v(TAG, "Show app code:" + appList.get(i).getCode());
				Log.v(TAG, "Show app type:" + appList.get(i).getType());
				// Selection rule: an item whose type equals its code is the one to show. If
				// several match, the last one wins. If none match, dpl stays null, init throws at
				// its first dpl access, and the catch below only prints the trace, so no content
				// view is set.
				if(appList.get(i).getType().equals(appList.get(i).getCode())){
					dpl = appList.get(i);
				}
			}
			init();
			// root exists only after init has run, so init must come before this call.
			setContentView(root);
			//--设置背景
			root.setBackgroundDrawable(new ShapeDrawable(getMainBackground(root, Color.YELLOW, Color.WHITE)));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void init(){
		// The loader is created before any loadBitmap call below; the grid adapter receives the
		// same instance.
		loader = new PushImageLoader(picHandler, DoPushShow.this);
		loader.setSampleSize(1);
		loader.setImgViewID(imageId);
		root = new RelativeLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));		

		RelativeLayout topLayout = new RelativeLayout(this);
		topLayout.setBackgroundColor(Color.rgb(80, 152, 190));
		topLayout.setId(2004);
		RelativeLayout iconLayout = new RelativeLayout(this);
		iconLayout.setId(2005);
		ImageView icon = new ImageView(this);
		icon.setBackgroundColor(Color.TRANSPARENT);
		icon.setId(imageId);
		// The tag carries the image source for the loader. Concatenating with "" turns a null
		// cover into the text "null".
		icon.setTag(dpl.getCover()+"");
		// Sizes passed to LayoutParams are raw pixels, not density-scaled.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(70,70);
		iconLayout.addView(icon,iconParams);
		loader.loadBitmap(iconLayout);

		RelativeLayout.LayoutParams icLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		icLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		icLayoutParams.setMargins(10, 0, 10, 0);
		topLayout.addView(iconLayout,icLayoutParams);

		TextView title = new TextView(this);
		title.setTextColor(Color.rgb(214, 255, 75));
		title.setText(dpl.getName()+"");
		title.setTextSize(18);
		title.setId(2006);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The text rows are laid out against these ids: the title sits to the right of the icon
		// container (2005), the next row goes below the title (2006), and the last row goes below
		// 2007. In that row, version and size sit side by side, because size is placed to the
		// right of version (2008).
		titleParams.addRule(RelativeLayout.RIGHT_OF, 2005);
		topLayout.addView(title,titleParams);	

		TextView type = new TextView(this);
		type.setText("类型："+dpl.getStatus());
		type.setTextColor(Color.WHITE);
		type.setId(2007);
		RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		typeParams.addRule(RelativeLayout.BELOW,2006);
		typeParams.addRule(RelativeLayout.RIGHT_OF, 2005);
		topLayout.addView(type,typeParams);	

		TextView version = new TextView(this);
		version.setTextColor(Color.WHITE);
		version.setText("版本："+dpl.getAuthor());
		version.setId(2008); 
		RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		versionParams.addRule(RelativeLayout.BELOW,2007);
		versionParams.addRule(RelativeLayout.RIGHT_OF,2005);
		topLayout.addView(version,versionParams);
		
		TextView size = new TextView(this);
		size.setText("大小："+dpl.getBroadcaster());
		size.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		sizeParams.addRule(RelativeLayout.BELOW,2007);
		sizeParams.addRule(RelativeLayout.RIGHT_OF, 2008);
		topLayout.addView(size, sizeParams);

		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		//--设置背景
		topLayout.setBackgroundDrawable(new ShapeDrawable(getMainBackground(topLayout, Color.YELLOW, Color.rgb(80, 152, 190))));
		root.addView(topLayout,topParams);
		
		ScrollView sv = new ScrollView(this);
		sv.setId(2010);
		RelativeLayout contentLayout = new RelativeLayout(this);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT));
		TextView briefText = new TextView(this);
		briefText.setId(2009);
		briefText.setText(""+dpl.getRemark());
		briefText.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams briefParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		briefParams.setMargins(10, 10, 10, 10);
		briefParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayout.addView(briefText,briefParams);
		
		RelativeLayout cgLayout = new RelativeLayout(this);
		cgLayout.setId(2012);
		ImageView cgImag = new ImageView(this);
		// Same id 111 as the header icon, so the loader can find this view inside cgLayout.
		cgImag.setId(imageId);
		cgImag.setTag(""+dpl.getPath());
		RelativeLayout.LayoutParams cgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cgLayout.addView(cgImag,cgParams);
		loader.loadBitmap(cgLayout);
		RelativeLayout.LayoutParams cgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cgLayoutParams.addRule(RelativeLayout.BELOW, 2009);
		cgLayoutParams.setMargins(20, 0, 20, 0);
		contentLayout.addView(cgLayout,cgLayoutParams);
		
		TextView appTitle = new TextView(this);
		appTitle.setId(2013);
		appTitle.setTextSize(18);
		appTitle.setText("精品推荐");
		appTitle.setTextColor(Color.RED);
		RelativeLayout.LayoutParams aTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		aTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		aTitleParams.addRule(RelativeLayout.BELOW, 2012);
		contentLayout.addView(appTitle,aTitleParams);
		
		// The grid block is 320 px wide, centred under the "recommended" title (2013).
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(320,ViewGroup.LayoutParams.WRAP_CONTENT);
		gridParams.addRule(RelativeLayout.BELOW,2013);
		gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayout.addView(getGridView(appList),gridParams);

		sv.addView(contentLayout);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.BELOW,2004);
		// The scroll view is pinned between the header (2004) and the bottom bar (2011). The bar
		// is added later, but RelativeLayout resolves these rules by id at layout time.
		contentParams.addRule(RelativeLayout.ABOVE,2011);
		contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		root.addView(sv,contentParams);
		
		RelativeLayout bottomLayout = new RelativeLayout(this);
		bottomLayout.setId(2011);
		Button download = new Button(this);
		download.setText("  下载  ");
		download.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) { 
				Intent intent = new Intent(DoPushShow.this, PushLoadService.class);
				// The whole selected item is sent to PushLoadService as a Serializable extra.
				intent.putExtra(MAIN_PUSH, dpl);
				startService(intent);
			}
		});
		Button cancel = new Button(this);
		cancel.setText("  取消  ");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.addView(download);
		buttonLayout.addView(cancel);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bottomLayout.addView(buttonLayout,linearParams);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom bar uses the same border and fill as the header.
		bottomLayout.setBackgroundDrawable(new ShapeDrawable(getMainBackground(bottomLayout, Color.YELLOW, Color.rgb(80, 152, 190))));
		root.addView(bottomLayout,bottomParams);
	}
	
	public View getGridView(List<DoPushLoaf> list) {
		
		RelativeLayout layout = new RelativeLayout(this);
		// The height depends on the item count, as computed by getGridHeight.
		layout.setLayoutParams(new ViewGroup.LayoutParams(300, getGridHeight(list.size())));
		GridView homeGrid = new GridView(this);
		homeGrid.setNumColumns(3);
		homeGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		homeGrid.setHorizontalSpacing(10);
		homeGrid.setVerticalSpacing(10);
		homeGrid.setGravity(Gravity.CENTER_HORIZONTAL);
		homeGrid.setVerticalScrollBarEnabled(false);
		
		// The adapter shares this activity's list and loader, so grid cells load images through
		// the same loader as the header.
		GridAdapter ga = new GridAdapter(this, list, loader);
		homeGrid.setAdapter(ga);
		homeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// mark only the clicked item as the one to show
				for (int i = 0; i < appList.size(); i++) {
					if(i==position){
						appList.get(i).setType(appList.get(i).getCode());
					}else{
						appList.get(i).setType("");
					}
				}
				Intent clickIntent = new Intent("com.jalvatro.push.Notifi");
				// The cast to ArrayList is needed to reach the Serializable overload of putExtra,
				// because List itself is not Serializable.
				clickIntent.putExtra(MAIN_PUSH, (ArrayList<DoPushLoaf>)appList);
				// The activity is started by action name rather than class, with NEW_TASK set.
				clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(clickIntent);
				// Closes this screen, so only the new instance showing the clicked item remains.
				finish();
			}
		});
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(homeGrid,gridParams);
		return layout;
	}

	/**
	 * Gives 60 px for each started group of six items, with a minimum of 60. Examples: 0 to 6
	 * items give 60, 7 gives 60*(1+1)=120, 13 gives 60*(2+1)=180.
	 */
	public int getGridHeight(int num) {
		int i;
		if(num/6 == 0){
			i = 60;
		}else{
			i=0;
			if((num%6) > 0){
				i=1;
			}
			i = 60*(num / 6 + i);
		}
		
		return i;
	}
	
	//设置View的背景及边框
	public Shape getMainBackground(final View v,final int borderColor,final int bgColor){
		Shape mShape = new Shape() {
			// Strokes a 5 px border in borderColor around the clip bounds. It then fills a
			// rectangle inset 1 px from the view's current size with bgColor. The fill is drawn
			// second, so it covers the inner part of the stroke. The view's size is read at draw
			// time, so the fill follows the laid-out size.
			public void draw(Canvas canvas, Paint paint) {
				Rect rec = canvas.getClipBounds();
               	paint.setColor(borderColor);
               	paint.setStyle(Paint.Style.STROKE);
               	paint.setStrokeWidth(5);
               	canvas.drawRect(rec,paint);

               	canvas.save();
               	Rect rec2 = new Rect(1, 1, v.getWidth() - 1, v.getHeight() - 1);
               	paint.setColor(bgColor);
               	paint.setStyle(Paint.Style.FILL);
               	canvas.drawRect(rec2, paint);
               	canvas.save();
			}
		};
		return mShape;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
