/*
 * Each broadcast it receives re-arms a daily repeating alarm that starts SyncTrackingData, and
 * also starts that service at once. The alarm runs on elapsed time without waking the device and
 * first fires one day after scheduling.
 */
package com.alvario.cat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class TrackingReceiver extends BroadcastReceiver{
	  /**
	   * 24 hours.
	   */
	  private static final long PERIOD = AlarmManager.INTERVAL_DAY;
	  
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    scheduleAlarms(context);
	    context.startService(new Intent(context, SyncTrackingData.class));
	  }

	  static void scheduleAlarms(Context context) {
	    AlarmManager alarmManager = (AlarmManager) context
	        .getSystemService(Context.ALARM_SERVICE);
	    PendingIntent pendingIntent = PendingIntent.getService(context, 0,
	        new Intent(context, SyncTrackingData.class), 0);
	    // The same request code and intent are used each time, so scheduling again replaces the
	    // earlier alarm instead of adding another.
	    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
	        SystemClock.elapsedRealtime() + PERIOD, PERIOD, pendingIntent);
	  }
	}
