/*
 * Switch handler that starts or stops GPS fixes. Turning it on resets the update counter,
 * subscribes the activity's location listener and restarts two handler messages. Turning it off
 * unsubscribes, drops those messages and shows zero in two text fields.
 */
package com.solberel.sgps;

import android.location.LocationManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

final class GpsSwitchListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	GpsSwitchListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
		Log.d("SGPS/Activity", (new StringBuilder()).append("onClick isGpsOpen ").append(activity.isGpsOpen()).append(" , isChecked is").append(isChecked).toString());
		if(isChecked)
		{
			activity.statusMissCount = 0;
			// Pending copies of both messages are removed before they are sent again, so switching
			// on twice does not queue duplicates.
			activity.handler.removeMessages(1000);
			activity.handler.removeMessages(1012);
			try
			{
				if(activity.locationManager == null)
					activity.locationManager = (LocationManager)activity.getSystemService("location");
				// A minimum time of 0 ms and a distance of 0 m ask for every GPS fix. A
				// SecurityException shows a long toast and is logged, and the handler messages are
				// still sent afterwards.
				if(activity.locationManager != null)
					activity.locationManager.requestLocationUpdates("gps", 0L, 0.0F, activity.locationListener);
			}
			catch(SecurityException securityexception)
			{
				Toast.makeText(activity, "security exception", Toast.LENGTH_LONG).show();
				Log.w("SGPS/Activity", "Exception: " + securityexception.getMessage());
			}
			activity.handler.sendEmptyMessage(1000);
			activity.handler.sendEmptyMessage(1012);
		} else
		{
			if(activity.locationListener != null)
				activity.locationManager.removeUpdates(activity.locationListener);
			activity.handler.removeMessages(1000);
			activity.handler.removeMessages(1012);
			((TextView)activity.findViewById(0x7f0a00b0)).setText((new StringBuilder()).append("0").append(activity.getString(0x7f070077)).toString());
			((TextView)activity.findViewById(0x7f0a00b5)).setText((new StringBuilder()).append("0").append(activity.getString(0x7f070077)).toString());
		}
	}
}
