/*
 * Keeps one process-wide push object that records the host app id and starts DoPushService.
 * getInstance builds the object once, storing the id as text in the "PREFS_PRIVATE" preferences
 * under APP_INFO, then on every call starts the service with that id as an int extra.
 * DoPushReceiver reads the same key back later to restart the service.
 */
package com.jalvatro.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class DoPush {
	private static DoPush pushObject = null;
	private static String APP_INFO ="app_id_info";
	private String TAG = "DoPush";
	private static int doId;
	private Context context;
	private DoPush(Context context,int appId){
		// Static so getInstance can read it after construction; it keeps the first appId because
		// the constructor runs only once.
		doId =appId;
		this.context  =context;
		saveStringInPreferences(APP_INFO, doId+"");
	}
	public static DoPush getInstance(Context context,int appId){
		if(pushObject==null){
			Log.v("DoPush","getInstance");
			pushObject = new DoPush( context,appId);
		}
		// Runs on every call, not just the first; an appId passed on a later call is ignored and
		// the first stored id is sent.
		Intent intent =new Intent(context,DoPushService.class);
		intent.putExtra(APP_INFO, doId);
		context.startService(intent);
		return pushObject;
	}
	public void saveStringInPreferences(String key,String value)
	{
		try
		{
			Log.v(TAG, "save string in Preferences"+value);
			SharedPreferences prefsPrivate = context.getSharedPreferences("PREFS_PRIVATE",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

			prefsPrivateEditor.putString(key, value);
			// commit writes synchronously and returns whether the write succeeded; the result is
			// only logged.
			boolean result =prefsPrivateEditor.commit();
			Log.v(TAG, "save string result"+result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getStringInPreferences(String key)
	{
		String value = "";
		try
		{
			SharedPreferences prefsPrivate = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
			// A missing key or any exception yields the empty string.
			value = prefsPrivate.getString(key, "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.v(TAG, "get key"+value);
		return value;
	}
	
	
}
