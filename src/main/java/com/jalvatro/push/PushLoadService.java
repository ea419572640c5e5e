/*
 * For each start, copies the item's package from its url into the app's external files folder as
 * code.apk on a new thread. It then reports the download with the device's IMEI, MAC and the item
 * as JSON, and opens the installer. Any exception ends the thread at that step, so a failed report
 * also means the installer never opens.
 */
package com.jalvatro.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the package of the item sent under "push_what", reports the download to the push
 * server and opens the system installer on the file.
 */
public class PushLoadService extends Service {
	private String TAG = "PushLoadService";
	private String MAIN_PUSH = "push_what";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The intent must carry a DoPushLoaf under "push_what". Without one, item is null, the
		// thread throws at getCode, and the exception is only printed.
		final DoPushLoaf item = (DoPushLoaf) intent.getSerializableExtra(MAIN_PUSH);
		new Thread() {
			public void run() {
				try {
					// The file is named by code, so downloading the same item again overwrites the
					// file, for example P100.apk.
					File file = new File(getExternalFilesDir(null), item.getCode() + ".apk");
					InputStream is = new URL(item.getUrl()).openStream();
					FileOutputStream os = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
					os.close();
					is.close();
					Log.v(TAG, "downloaded " + file);
					// Runs only after the whole file has been written and closed.
					ItemOperate.updateDownNum(item.getCode(), getImei(), getMac(), new Gson().toJson(item));
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK is required because a service has no task of its own to start an
					// activity in.
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Any failure, such as a missing service or permission, gives "" so the report is still sent
	 * with an empty value.
	 */
	private String getImei() {
		try {
			return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Any failure along this chain also gives "".
	 */
	private String getMac() {
		try {
			return ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}
}
