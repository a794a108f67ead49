/*
 * Save-button handler that trims leading and trailing whitespace from the MLC number text and
 * writes the result under MLC-NUMBER in the GPS config file.
 */
package com.solberel.sgps;

import android.view.View;

final class MlcNumSaveListener
	implements android.view.View.OnClickListener
{

	final SgpsActivity activity;

	MlcNumSaveListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onClick(View view)
	{
		activity.writeConfig(activity.gpsConfigFile, "MLC-NUMBER", activity.mlcNumEdit.getText().toString().trim());
	}
}
