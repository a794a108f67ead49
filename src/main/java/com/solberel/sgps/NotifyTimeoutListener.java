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

	public final void onItemSelected(AdapterView adapterview, View view, int position, long id)
	{
		activity.writeConfig(activity.gpsConfigFile, "NOTIFY-TIMEOUT", String.valueOf(position + 1));
	}

	public final void onNothingSelected(AdapterView adapterview)
	{
	}
}
