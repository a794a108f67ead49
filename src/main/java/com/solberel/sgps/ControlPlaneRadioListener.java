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

	ControlPlaneRadioListener(SgpsActivity sgpsactivity, View trueView, View falseView) {
		activity = sgpsactivity;
		this.trueView = trueView;
		this.falseView = falseView;
	}

	public final void onCheckedChanged(RadioGroup radiogroup, int checkedId)
	{
		if(checkedId == activity.controlPlaneIds[0])
		{
			activity.writeConfig(activity.gpsConfigFile, "CONTROL-PLANE", "TRUE");
			trueView.setVisibility(View.VISIBLE);
			falseView.setVisibility(View.GONE);
			return;
		}
		if(checkedId == activity.controlPlaneIds[1])
		{
			activity.writeConfig(activity.gpsConfigFile, "CONTROL-PLANE", "FALSE");
			trueView.setVisibility(View.GONE);
			falseView.setVisibility(View.VISIBLE);
			return;
		} else
		{
			// An id that matches neither controlPlaneIds entry writes nothing and leaves both
			// views as they were.
			return;
		}
	}
}
