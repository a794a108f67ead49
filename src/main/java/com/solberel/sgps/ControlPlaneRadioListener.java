/*
 * Radio-group handler that writes CONTROL-PLANE as TRUE or FALSE to the activity's GPS config
 * file. It also shows the matching one of two views and hides the other, where 0 is VISIBLE and 8
 * is GONE.
 */
package com.solberel.sgps;

import android.view.View;
import android.widget.RadioGroup;

final class ControlPlaneRadioListener implements android.widget.RadioGroup.OnCheckedChangeListener {

	final SgpsActivity activity;
	final View trueView;
	final View falseView;

	ControlPlaneRadioListener(SgpsActivity sgpsactivity, View view, View view1) {
		activity = sgpsactivity;
		trueView = view;
		falseView = view1;
	}

	public final void onCheckedChanged(RadioGroup radiogroup, int i)
	{
		if(i == activity.controlPlaneIds[0])
		{
			activity.writeConfig(activity.gpsConfigFile, "CONTROL-PLANE", "TRUE");
			trueView.setVisibility(0);
			falseView.setVisibility(8);
			return;
		}
		if(i == activity.controlPlaneIds[1])
		{
			activity.writeConfig(activity.gpsConfigFile, "CONTROL-PLANE", "FALSE");
			trueView.setVisibility(8);
			falseView.setVisibility(0);
			return;
		} else
		{
			// An id that matches neither controlPlaneIds entry writes nothing and leaves both
			// views as they were.
			return;
		}
	}
}
