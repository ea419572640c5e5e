/*
 * Sets up and schedules a repeating push broadcast to AdReceiver through AlarmManager, keeping its
 * settings in two preference files: "dydCfgPref" for ad type, push flag and app id, and
 * "dydTimePref" for alarm times. getInstance creates the singleton, calling d.a(context) and f.a()
 * once; initConfig or restoreFromPreferences seed the settings from arguments or the file.
 * receiveMessage passes settings on and posts task six seconds later, while startAlarm,
 * scheduleAlarm and cancel arm or disarm the alarm. The alarm intent is always built with the same
 * component, action and request code 0, so each new alarm replaces the last and cancel can match
 * it.
 */
package com.weltevex.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DydsAdPush {
	Context context;
	
	public static DydsAdPush instance = null;
	
	private Runnable task = new x(this);

	public static DydsAdPush getInstance(Context context){
		// A null context yields a fresh instance that is not kept and has no context; only the
		// first non-null call creates the shared one, and later calls ignore their context.
		if(context == null) return new DydsAdPush();
		
		if(instance == null){
			instance = new DydsAdPush();
			d.a(context);
			f.a();
			instance.context = context;
		}
		return instance;
	}
	
	/**
	 * reload the saved configuration and restart the push
	 */
	final void restoreFromPreferences(){
		SharedPreferences settings = context.getSharedPreferences("dydCfgPref",Context.MODE_PRIVATE);
		// These defaults (type 2, push on, no id) apply when the file lacks a key.
		int adType = 2;
		boolean pushFlag = true;
		String appid = null;
		if(settings != null){
			adType = settings.getInt("adType", 2);
			pushFlag = settings.getBoolean("pushFlag",true);
			appid = settings.getString("appid", null);
			
			f.b.a(pushFlag);
		}
		
		// If m.c(appid) holds and d.a exists, the id from d.a.a() is used instead; receiveMessage
		// runs only when m.c(appid) is false for the final id.
		if(m.c(appid) && (d.a != null)){
			appid = d.a.a();
		}

		if(m.c(appid) == false)
			receiveMessage(appid,adType);
	}
	
	/**
	 * store configuration to preference file
	 */
	private static void saveConfig(Context context,int adType,boolean pushFlag,String appid){
		SharedPreferences settings = context.getSharedPreferences("dydCfgPref",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("adType", adType);
		editor.putBoolean("pushFlag", pushFlag);
		editor.putString("appid", appid);
		// commit writes synchronously, so the values are on disk before the alarm that carries
		// them is set.
		editor.commit();
	}

	static void initConfig(Context context,String appid,boolean pushFlag,int adType){
		// Does nothing once both d.a and f.b exist. A null appid loads all three values from the
		// file; if the id is still null, nothing is set or saved.
		if((d.a == null) || (f.b == null) ) {
			SharedPreferences settings = context.getSharedPreferences("dydCfgPref",Context.MODE_PRIVATE);
			if(appid == null && settings != null){
				adType = settings.getInt("adType", 2);
				pushFlag = settings.getBoolean("pushFlag",true);
				appid = settings.getString("appid", null);
			}
			
			if(appid != null){
				d.a(context);
				f.a();
				d.a.a(appid);
				f.b.a(adType);
				f.b.a(pushFlag);
				saveConfig(context,adType,pushFlag,appid);
			}
		}
	}

	static void scheduleAlarm(Context context,String next,int interval){
		long timeDelay = 0,intervalTime = 0;
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
	    // next is read as wall-clock time at UTC+8 in the "yyyy-MM-dd H:mm:ss" pattern; a parse
	    // failure leaves the delay at 0.
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		if(m.c(next) == false){
			Date nexTime,currTime;
			//得到指定模范时间的时间戳;
			try {
				nexTime = sdf.parse(next);
				currTime = new Date();
				timeDelay = nexTime.getTime() - currTime.getTime();
				} catch (Exception e) {
				timeDelay = 0;
				}
			}

		// With no usable next time and interval 30, the first alarm fires in 30 * 60,000 =
		// 1,800,000 ms. A next time already past gives a negative delay, so neither this fallback
		// nor the alarm below applies.
		if(timeDelay == 0 && interval > 0)
			timeDelay = interval * DateUtils.MINUTE_IN_MILLIS;
		
		// interval is in minutes; when it is not positive, the repeat period comes from f.b.e()
		// minutes.
		intervalTime = interval > 0 ? interval*DateUtils.MINUTE_IN_MILLIS : f.b.e()*DateUtils.MINUTE_IN_MILLIS;
		if(interval > 0) f.b.b(interval);
		
		if(timeDelay > 0){
			Intent intent = new Intent(context,AdReceiver.class);
			intent.setAction("SetAdReceiver");
			intent.putExtra("adType", f.b.c());
			intent.putExtra("pushFlag",f.b.b());
			intent.putExtra("appid", d.a.a());
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 ,intent , PendingIntent.FLAG_UPDATE_CURRENT);
			// The delay becomes an absolute wall-clock time because RTC_WAKEUP expects one; it is
			// saved as "nextime" with the period so startAlarm can re-arm the same schedule.
			timeDelay = timeDelay + System.currentTimeMillis();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeDelay, intervalTime, pendingIntent);
			
			SharedPreferences settings = context.getSharedPreferences("dydTimePref",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("nextime", timeDelay);
			editor.putLong("interval", intervalTime);
			editor.commit();
		}
	}

	/**
	 * save the current configuration and set the alarm according to the ad type
	 */
	static void startAlarm(DydsAdPush push){
		try {
			Intent intent = new Intent(push.context,AdReceiver.class);
			intent.setAction("SetAdReceiver");
			intent.putExtra("adType", f.b.c());
			intent.putExtra("pushFlag",f.b.b());
			intent.putExtra("appid", d.a.a());
			// Saved before arming, so restoreFromPreferences can rebuild the settings later.
			saveConfig(push.context,f.b.c(),f.b.b(),d.a.a());
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(push.context, 0 ,intent , PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) push.context.getSystemService(Context.ALARM_SERVICE);
			long now = System.currentTimeMillis();
			// Types 0 and 1 set the same one-shot alarm f.b.f() ms ahead; type 2 repeats, and
			// other types set nothing.
			if(f.b.c() == 0){
				alarmManager.set(AlarmManager.RTC_WAKEUP, now + f.b.f(), pendingIntent);
			} else if(f.b.c() == 1){
				alarmManager.set(AlarmManager.RTC_WAKEUP, now + f.b.f(), pendingIntent);
			} else if(f.b.c() == 2){
				SharedPreferences settings = push.context.getSharedPreferences("dydTimePref",Context.MODE_PRIVATE);
				boolean restart = false;
				if(settings != null){
					if(settings.contains("startTime")){
						// Example: a startTime saved ten minutes ago gives elapsed 600,000 ms,
						// i.e. 10 whole minutes, which is compared with f.b.d().
						long elapsed = now - settings.getLong("startTime", 0);
						if(elapsed / DateUtils.MINUTE_IN_MILLIS >= f.b.d()){
							restart = true;
						} else {
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, elapsed + now + f.b.f(), f.b.e()*DateUtils.MINUTE_IN_MILLIS, pendingIntent);
							restart = false;
						}
					} else {
						// The first type-2 run records the start time and then takes the restart
						// branch.
						SharedPreferences.Editor editor = settings.edit();
						editor.putLong("startTime", now);
						editor.commit();
						restart = true;
					}
				}
				
				if(restart){
					long nextTime = settings.getLong("nextime", 0);
					long intervalTime = settings.getLong("interval", 0);
					// Uses the schedule saved by scheduleAlarm; a past or missing "nextime"
					// becomes now plus f.b.f(), and a non-positive period becomes f.b.e() minutes.
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							nextTime - now <= 0 ? now + f.b.f() : nextTime,
							intervalTime <= 0 ? f.b.e()*DateUtils.MINUTE_IN_MILLIS : intervalTime, pendingIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void cancel(Context context){
        Intent intent = new Intent(context,AdReceiver.class);
        intent.setAction("SetAdReceiver");
        // Extras are ignored when PendingIntents are matched, so this bare intent matches alarms
        // that were set with extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 ,intent , PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public void receiveMessage(int adType){
		// Returns early until getInstance has created the shared instance, whichever object this
		// is called on.
		if(instance == null) return;

		f.b.a(adType);
		// A positive ad type also passes 24,000 ms to f.b.a.
		if(adType > 0) f.b.a(24000L);
			
		Handler handler = new Handler();
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one; task runs 6,000 ms later on that thread.
		handler.postDelayed(task, 6000);
		
	}
	
	public void receiveMessage(int adType,long interval){
		if(instance == null) return;

		f.b.a(adType);
		if(adType > 0) f.b.a(24000L);
		// interval is in seconds, e.g. 30 becomes 30,000 ms; values of 0 or 1 are ignored.
		if(interval > 1) f.b.a(interval*DateUtils.SECOND_IN_MILLIS);
			
		Handler handler = new Handler();
		handler.postDelayed(task, 6000);
		
	}
	
	public void receiveMessage(String pushId,int adType){
		if(instance == null) return;
		
		// The push id goes to d.a before the other settings are passed on.
		d.a.a(pushId);
		f.b.a(adType);
		if(adType > 0) f.b.a(24000L);
			
		Handler handler = new Handler();
		handler.postDelayed(task, 6000);
	}
	
	public void receiveMessage(String pushId,int adType,long interval){
		if(instance == null) return;
		
		d.a.a(pushId);
		f.b.a(adType);
		if(adType > 0) f.b.a(24000L);
		if(interval > 1) f.b.a(interval*DateUtils.SECOND_IN_MILLIS);
			
		Handler handler = new Handler();
		handler.postDelayed(task, 6000);
	}

}
