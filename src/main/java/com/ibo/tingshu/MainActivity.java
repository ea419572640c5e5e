/*
 * On launch, passes this app's push id from resources to the push engine, then gives every
 * offer-wall request its app id and key and registers a listener for offer activations. The id and
 * key must be set before any ServiceRequest builds its address, because getUrl reads both from
 * static fields.
 */
package com.ibo.tingshu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.jalvatro.push.DoPush;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.webservice.ServiceRequest;

/**
 * Launcher: starts the push engine with this app's push id and sets up the offer wall.
 */
public class MainActivity extends Activity {
	private String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoPush.getInstance(this, getResources().getInteger(R.integer.push_app_id));
		ServiceRequest.setAppId(getResources().getInteger(R.integer.dianjin_app_id));
		ServiceRequest.setAppKey(getString(R.string.dianjin_app_key));
		PackageChangedBroadcastReceiver.setListener(new DianJinPlatform.AppActivatedListener() {
			public void onAppActivatedResponse(int code, int money) {
				// The activation result is only logged.
				Log.v(TAG, "offer activated: " + code + ", money " + money);
			}
		});
	}
}
