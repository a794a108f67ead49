/*
 * Toggle handler that logs each change and forwards the new state to the activity's
 * onToggleChanged only while resetToDefault is false. Changes made while that flag is set are
 * logged but not acted on.
 */
package com.solberel.sgps;

import android.util.Log;
import android.widget.CompoundButton;

final class ResetDefaultListener
	implements android.widget.CompoundButton.OnCheckedChangeListener
{

	final SgpsActivity activity;

	ResetDefaultListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
		Log.d("SGPS/Activity", "onCheckedChanged " + isChecked + ", resetToDefault " + activity.resetToDefault);
		if(!activity.resetToDefault)
			activity.onToggleChanged(isChecked);
	}
}
