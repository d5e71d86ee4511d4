/*
 * Builds and posts a system notification from a JSON description sent by script, and can cancel
 * one notification by id or all of them. Each optional key is applied to a NotificationCompat
 * builder only when it is present. A tap either sends an explicit broadcast or reopens an
 * activity. The activity captured in the constructor supplies resources, the package name and the
 * notification service for every call.
 */
package com.norteren.support4;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;

import com.norteren.ab.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSNotification {
	private WebView webView;
	private Activity activity;
	
	public JSNotification(WebView wv)
	{
		webView=wv;
		activity = Utils.toActivity(wv.getContext());
	}
	
	

	@JavascriptInterface
	public void show(int id, String jsonstr)
	{
		JSONObject jo;
		// Malformed JSON is dropped silently: nothing is posted and script gets no error.
		try { jo=new JSONObject(jsonstr); }
		catch(JSONException e) { return; }
		
		int icon=0;
		// "icon" is the name of a drawable resource in this package; an unknown name yields 0 and
		// falls back to a platform star icon.
		String iconname=jo.optString("icon", null);
		if(iconname!=null)
			icon=activity.getResources().
				getIdentifier(iconname, "drawable", activity.getPackageName());
		if(icon==0)
			icon=android.R.drawable.btn_star_big_on;
		
		String title=jo.optString("title", "Title");
		String text=jo.optString("text", "Text");
		
		String channel=jo.optString("channel", "default");
		NotificationManager nm=(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a channel has to exist before posting, so a missing one is created with its
		// id also used as its visible name.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && nm.getNotificationChannel(channel)==null)
			nm.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
		NotificationCompat.Builder builder =
            new NotificationCompat.Builder(activity, channel)
			.setSmallIcon(icon).setContentTitle(title).setContentText(text);
		
		if(jo.has("autoCancel"))
		   builder.setAutoCancel(jo.optBoolean("autoCancel"));
		
		if(jo.has("category"))
		   builder.setCategory(jo.optString("category"));
		
		if(jo.has("color"))
		{
			String s=jo.optString("color");
			if(s!=null)
			{
				// The color is hex with an optional "#" and is read as a long so eight-digit ARGB
				// values fit: "#80FF0000" parses to 2164195328, and the int cast keeps the same
				// bits as a negative number.
				if(s.startsWith("#")) s=s.substring(1);
				int color=(int)Long.parseLong(s, 16);
				builder.setColor(color);
			}
		}	
		
		if(jo.has("info"))
		   builder.setContentInfo(jo.optString("info"));
				
		if(jo.has("defaults"))
			builder.setDefaults(jo.optInt("defaults", -1));
		
		if(jo.has("extra"))
		{
			JSONObject extra=jo.optJSONObject("extra");
			if(extra!=null)
			{
				try {
					// A conversion error leaves the builder without extras.
					Bundle b = Utils.jsonToBundle(extra.toString());
					builder.setExtras(b);
				}
                catch(JSONException e) {}
			}
		}
		
		if(jo.has("group"))
		{
			builder.setGroup(jo.optString("group"));
		}
		
		if(jo.has("lights"))
		{
			JSONObject lights=jo.optJSONObject("lights");
			if(lights!=null)
			{
				// A missing light color leaves 0, and "on" and "off" default to 0 when absent.
				String s=lights.optString("color", null);
				int color=0;
				if(s!=null)
				{
					if(s.startsWith("#")) s=s.substring(1);
					color=(int)Long.parseLong(s, 16);
				}
				int on=lights.optInt("on");
				int off=lights.optInt("off");
				builder.setLights(color, on, off);
			}
		}
		
		if(jo.has("number"))
		{
			builder.setNumber(jo.optInt("number"));
		}
		
		if(jo.has("ongoing"))
		{
			builder.setOngoing(jo.optBoolean("ongoing"));
		}
		
		if(jo.has("onlyAlertOnce"))
		{
			builder.setOnlyAlertOnce(jo.optBoolean("onlyAlertOnce"));
		}
			
		if(jo.has("priority"))
			builder.setPriority(jo.optInt("priority", 0));
				
		if(jo.has("progress"))
		{
			JSONObject progress=jo.optJSONObject("progress");
			if(progress!=null)
			{
				// Without "value" the bar is indeterminate, because -1 makes the third argument
				// true; "max" defaults to 100.
				int val=progress.optInt("value", -1);
				int max=progress.optInt("max", 100);
				builder.setProgress(max, val, val<0);
			}
		}
				
		if(jo.has("showWhen"))
			builder.setShowWhen(jo.optBoolean("showWhen"));
		
		if(jo.has("sortKey"))
			builder.setSortKey(jo.optString("sortKey"));
		
		if(jo.has("sound"))
		{
			Object o=jo.opt("sound");
			// true selects the default notification sound, false sets none, and any other value is
			// parsed as a sound URI string.
			if(o instanceof Boolean)
			{
				if((Boolean)o)
					builder.setSound
						(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
			else
			{
				builder.setSound(Uri.parse(jo.optString("sound")));
			}
		}
		
		if(jo.has("subText"))
			builder.setSubText(jo.optString("subText"));
		
		if(jo.has("usesChronometer"))
			builder.setUsesChronometer(jo.optBoolean("usesChronometer"));
		
		if(jo.has("vibrate"))
		{
			JSONArray vibrate=jo.optJSONArray("vibrate");
			if(vibrate!=null)
			{
				long[] pattern=new long[vibrate.length()];
				// Non-numeric entries become 0 in the vibration pattern.
				for(int i=0; i<pattern.length; i++)
					pattern[i]=vibrate.optLong(i);
				builder.setVibrate(pattern);
			}
		}
		
		if(jo.has("visibility"))
		{
			String s=jo.optString("visibility");
			// Values other than these three leave the default visibility.
			if("public".equals(s))
				builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			else if("private".equals(s))
				builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
			else if("secret".equals(s))
				builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
		}
		
		if(jo.has("when"))
			   builder.setWhen(jo.optLong("when"));
		
		
		PendingIntent mainIntent=null;
		
		// A "broadcast" object makes a tap send an immutable broadcast limited to this package;
		// the action defaults to "notification" and the request code to 1.
		if(jo.has("broadcast"))
		{
			JSONObject bc=jo.optJSONObject("broadcast");
			if(bc!=null)
			{
				String action=bc.optString("action", "notification");
				int rc=bc.optInt("requestCode", 1);
				Intent intent=new Intent(action);
				intent.setPackage(activity.getPackageName());
				mainIntent=PendingIntent.getBroadcast
					(activity, rc, intent, PendingIntent.FLAG_IMMUTABLE);
			}
		}
		
		if(mainIntent==null) // not set yet
		{
			// Otherwise a tap opens an activity. A name without a dot gets the package as prefix,
			// so "Main" becomes the package plus ".Main", and a name that cannot be resolved falls
			// back to the current activity's class.
			String activityname = jo.optString
				("activity", activity.getClass().getName());
			if(activityname.indexOf('.')<0)
				activityname = activity.getPackageName() + "." + activityname;
			Class cls = activity.getClass();
			try { cls = Class.forName(activityname); }
			catch(ClassNotFoundException e) {}		
		    Intent resultIntent = new Intent(activity, cls);
		    resultIntent.setAction("com.norteren.ab.notification");
		    resultIntent.putExtra("notificationId", id);
		    resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    // Using the notification id as the request code keeps one pending intent per id, and
		    // FLAG_UPDATE_CURRENT refreshes its notificationId extra when the same id is shown
		    // again.
		    mainIntent=PendingIntent.getActivity
		    	(activity, id, resultIntent,
		         PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		}
	       
	    builder.setContentIntent(mainIntent);
	    
		NotificationManager notificationManager =
	    	(NotificationManager)activity.getSystemService
	    	          (Context.NOTIFICATION_SERVICE);
	    
	    // Posting with an id already shown replaces that notification.
	    notificationManager.notify(id, builder.build());		
	}
	
	@JavascriptInterface
	public void cancel(int id)
	{
		NotificationManager notificationManager =
	    	(NotificationManager)activity.getSystemService
	    	          (Context.NOTIFICATION_SERVICE);
		// Removes the notification posted with this id by show.
		notificationManager.cancel(id);
	}
	
	@JavascriptInterface
	public void cancelAll()
	{
		NotificationManager notificationManager =
		    	(NotificationManager)activity.getSystemService
		    	          (Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();		
	}
}
