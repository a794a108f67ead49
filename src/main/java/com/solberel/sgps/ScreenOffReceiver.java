/*
 * Broadcast receiver tied to an SgpsActivity; its only response to any intent it receives is a
 * verbose log line, and the stored activity is not read here.
 */
package com.solberel.sgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ScreenOffReceiver extends BroadcastReceiver
{

	final SgpsActivity activity;

	ScreenOffReceiver(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		Log.v("SGPS/Activity", "onReceive, receive SCREEN_OFF event");
	}
}
