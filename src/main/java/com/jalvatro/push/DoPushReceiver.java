/*
 * Restarts DoPushService on any broadcast it receives, using the app id DoPush saved in
 * "PREFS_PRIVATE". The preference helpers mirror DoPush's but take the Context as an argument,
 * since a receiver holds none of its own.
 */
package com.jalvatro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class DoPushReceiver extends BroadcastReceiver {
	private String TAG = "DoPushReceiver";
	private static String APP_INFO ="app_id_info";

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			Intent pushIntent =new Intent(context,DoPushService.class);
			// The id is stored as text, so it is parsed back; when nothing was saved the empty
			// string makes parseInt throw NumberFormatException, the catch below swallows it, and
			// the service is not started.
			pushIntent.putExtra(APP_INFO,Integer.parseInt(getStringInPreferences(context,APP_INFO)));
			context.startService(pushIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	public void saveStringInPreferences(Context context,String key,String value)
	{
		try
		{
			Log.v(TAG, "save string in Preferences"+value);
			SharedPreferences prefsPrivate = context.getSharedPreferences("PREFS_PRIVATE",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

			prefsPrivateEditor.putString(key, value);
			// commit writes synchronously; its boolean result is only logged.
			boolean result =prefsPrivateEditor.commit();
			Log.v(TAG, "save string result"+result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getStringInPreferences(Context context,String key)
	{
		String value = "";
		try
		{
			SharedPreferences prefsPrivate = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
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
