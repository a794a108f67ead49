/*
 * Save-button handler that trims leading and trailing whitespace from the external-address text
 * and writes the result under EXTERNAL-ADDRESS in the GPS config file.
 */
package com.solberel.sgps;

import android.view.View;

final class ExtAddrSaveListener
	implements android.view.View.OnClickListener
{

	final SgpsActivity activity;

	ExtAddrSaveListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onClick(View view)
	{
		activity.writeConfig(activity.gpsConfigFile, "EXTERNAL-ADDRESS", activity.extAddrEdit.getText().toString().trim());
	}
}
