/*
 * Broadcast receiver that handles the "com.jalvatro.push.PUSH_CLICKED" action. It takes the
 * DoPushLoaf from the "update_notification" extra and hands it to the single listener set through
 * setOnClicked. Without a listener the broadcast is ignored, and any exception is caught and
 * printed.
 */
package com.jalvatro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushClickedReceiver extends BroadcastReceiver{

	private String TAG = "PushClickedReceiver";
	private OnPushClicked listener;
	private String UPDATE_NOTIF_BREAD = "update_notification";
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// A null action would make equals throw; the catch below absorbs it.
			if(intent.getAction().equals("com.jalvatro.push.PUSH_CLICKED")&& listener != null){
				Log.v(TAG,"Receive");
				listener.onClicked((DoPushLoaf) intent.getSerializableExtra(UPDATE_NOTIF_BREAD));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Only one listener is held, and each call replaces the previous one. It must be set before
	 * broadcasts arrive for them to have any effect.
	 */
	public void setOnClicked(OnPushClicked opc){
		listener = opc;
	}

}
