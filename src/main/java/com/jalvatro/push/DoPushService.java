/*
 * Background service that fetches push items for the app and posts them as a status-bar
 * notification. Each start reads the app id from the intent and runs pushEngine, which fetches the
 * list on a worker thread and hands it back through a Handler, so showNotification runs on the
 * thread that created the Handler. Tapping the notification opens DoPushShow with the whole list.
 * onCreate also registers a receiver for the push-clicked broadcast. appId is set by each start
 * and read by the worker thread.
 */
package com.jalvatro.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ibo.tingshu.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DoPushService extends Service {
	private int appId;
	private String TAG ="DoPushService";
	private String MAIN_PUSH="push_what";
	private String PUSH_LIST="push_list";
	private String APP_INFO = "app_id_info";
    @Override
    public IBinder onBind(Intent intent) {
            return null;
    }
    
    @Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "Push Engine Fire");
		// onCreate runs once per service instance, so the receiver is registered once while the
		// service lives, even though onStart can run many times.
		registerPushClick();
	}

	@Override
    public void onStart(Intent intent, int startId) {
         super.onStart(intent, startId); 
         try
		{
        	 // An intent without the extra gives app id 0; a null intent throws
        	 // NullPointerException, caught below, so no fetch runs.
        	 appId = intent.getIntExtra(APP_INFO, 0);
        	 Log.v("PushService","Working...hu...hu...appId:"+appId);
        	 pushEngine();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
 
   public void showNotification(List<DoPushLoaf> list)
   {
	   try
		{
		   // The first item supplies the ticker, title and text; the others travel only inside the
		   // intent extra.
		   DoPushLoaf t =list.get(0);
		   Log.v(TAG, "Show app code:"+t.getCode());
		   list.get(0).setType(t.getCode());
		   NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		   int icon =android.R.drawable.star_big_on;
		   long when = System.currentTimeMillis();
		   Notification notification = new Notification(icon, t.getName(), when);
		   
		   notification.defaults = Notification.DEFAULT_ALL;
		   
		   // ArrayList is Serializable, so putExtra below takes the Serializable overload.
		   ArrayList<DoPushLoaf> listArray =new ArrayList<DoPushLoaf>();
		   for(int i=0;i<list.size();i++)
		   {
			   listArray.add(i,list.get(i));
			   Log.v(TAG, "Show send app name:"+listArray.get(i).getName());
			   Log.v(TAG, "Show send apps code:"+listArray.get(i).getCode());
		   }
		   Intent notificationIntent =new Intent(getApplicationContext(),DoPushShow.class);
		   notificationIntent.putExtra(MAIN_PUSH, listArray);
		   notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		   // extras, and notify id 0 replaces the previous notification, so only the latest push
		   // is shown.
		   PendingIntent pendingIntent = PendingIntent.getActivity(DoPushService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		   
		   notification.setLatestEventInfo(DoPushService.this, t.getName(), t.getRemark(), pendingIntent);  
		   mNotificationManager.notify(0, notification);  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
   }
   /**
	 * 下载推送项的封面图标，失败时返回默认图标
	 * @param item
	 * @return
	 */
	public Bitmap getIconBitmap(DoPushLoaf item)
	{
		// The fallback bitmap is decoded from resources before the download and returned on any
		// exception.
		SoftReference<Bitmap> bitmap =new SoftReference<Bitmap>(BitmapFactory.decodeResource(getResources(), R.drawable.close_press));
		SoftReference<Bitmap> iconBitmap;
		try
		{
			URL myFileUrl = new URL(item.getCover());
			//打开链接
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			//做输入流
			conn.setDoInput(true);
			//开始连接
			conn.connect();
			//连接成功
			InputStream is = conn.getInputStream();
			//构建Option
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize=1;
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 icon takes
			// 20,000 bytes rather than 40,000; sample size 1 keeps full resolution.
			options.inPreferredConfig =Bitmap.Config.RGB_565;
			options.inPurgeable =true;
			options.inInputShareable =true;
			//得到图片
			iconBitmap =new SoftReference<Bitmap>(BitmapFactory.decodeStream(is,null,options));
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return bitmap.get();
		}
        // If decodeStream cannot decode the data it returns null, and that null is returned rather
        // than the fallback.
        return iconBitmap.get();
	}
	/**
	 * 使用URL默认编码
	 * @param gbStr
	 * @return
	 */
	private String toUrlEncode(String gbStr)
	{
		try {
			gbStr = URLEncoder.encode(gbStr, "UTF-8");
		} catch (Exception e) {
			gbStr = null;
		}
		// When encoding failed gbStr is null, replaceAll throws inside this try, the empty catch
		// swallows it, and null is returned.
		try {
			//参数
			gbStr = gbStr.replaceAll("%3A", ":");
			gbStr = gbStr.replaceAll("%2F", "/");
			
		} catch (Exception e) {
			
		}
		return gbStr;
	} 
   public void pushEngine(){
	   //显示推送在status上
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:	
					try
					{
						List<DoPushLoaf> pushList = (List<DoPushLoaf>) msg.obj;
						if(pushList!=null&& pushList.size()>0)
						{
							showNotification(pushList);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		//联网取出消息列表
		Thread thread =  new Thread(){
			
			public void run(){
				try
				{
					Message msg = new Message();
					msg.what =0;
					// The network call stays on the worker thread and sends the version code along
					// with the app id; any exception aborts without sending a message.
					msg.obj = ItemOperate.getPushRandomJson(appId,getVersionNum());
					handler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
     public boolean isConnect(Context context) {     
    	try  
    	{         
        	ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);         
        	if(connManager != null)
        	{
        		NetworkInfo networkinfo = connManager.getActiveNetworkInfo();    
        		// True only with an active network that reports connected; a missing manager or
        		// network, or an exception, gives false.
        		if(networkinfo!=null && networkinfo.isConnected() && networkinfo.getState() == NetworkInfo.State.CONNECTED )
        		{
        			return true;
        		}
        	}
    	 }  
    	 catch(Exception e)  {   
    		 e.printStackTrace();
    	 }
       return false;  
}
	//获得当前应用版本号
	public int getVersionNum()
	{
		int versionNum =0;
		try
		{
			PackageManager pm =getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionNum =info.versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Falls back to 1 when the package lookup fails.
			versionNum =1;
		}
		return versionNum;
	}
	public void registerPushClick(){
		//注册广播接收点击事件
		 PushClickedReceiver mReceiver = new PushClickedReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		// Only broadcasts with this action reach the receiver; its callback just logs.
		mIntentFilter.addAction("com.jalvatro.push.PUSH_CLICKED");
		mReceiver.setOnClicked(new OnPushClicked() {
			
			@Override
			public void onClicked(DoPushLoaf t) {
				Log.v(TAG, "onClick");
			}
		});
		registerReceiver(mReceiver,mIntentFilter);
	}
}
