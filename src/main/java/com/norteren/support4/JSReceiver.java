/*
 * Handles a broadcast by showing a short "Wakeup" toast and starting the first activity listed in
 * the app's package info, passing the received action as the "receiverAction" extra. Any failure,
 * such as a package with no activities, is only logged.
 */
package com.norteren.support4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public class JSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = 
					pm.getPackageInfo(context.getPackageName(), 
									  PackageManager.GET_ACTIVITIES);
			String actName = info.activities[0].name;
			String action = intent.getAction();
			
			Toast.makeText(context, "Wakeup", Toast.LENGTH_SHORT).show();
			Log.i("JSReceiver", "Starting activity " + actName + " for wakeup=" + action);

			Intent activityIntent = new Intent(context, Class.forName(actName));
			activityIntent.putExtra("receiverAction", action);
			// A receiver context is not an activity, so starting one from it needs a new task.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(activityIntent);
		} catch(Throwable ex) {
			Log.e("JSReceiver", "exception", ex);
		}
	}

}
