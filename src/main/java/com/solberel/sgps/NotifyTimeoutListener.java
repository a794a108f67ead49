/*
 * Spinner handler that stores the selected position plus one under NOTIFY-TIMEOUT in the GPS
 * config file, so the first item writes 1 and the fifth writes 5. Losing the selection writes
 * nothing.
 */
package com.solberel.sgps;

import android.view.View;
import android.widget.AdapterView;

final class NotifyTimeoutListener
	implements android.widget.AdapterView.OnItemSelectedListener
{

	final SgpsActivity activity;

	NotifyTimeoutListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
	{
		SgpsActivity sgpsactivity = activity;
		String s = activity.gpsConfigFile;
		String s1 = String.valueOf(i + 1);
		sgpsactivity.writeConfig(s, "NOTIFY-TIMEOUT", s1);
	}

	public final void onNothingSelected(AdapterView adapterview)
	{
	}
}
