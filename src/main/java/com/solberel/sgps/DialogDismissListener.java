/*
 * Dialog button handler that dismisses the activity's prompt dialog and clears the reference, so a
 * repeated click finds null and does nothing.
 */
package com.solberel.sgps;

import android.content.DialogInterface;

final class DialogDismissListener
	implements android.content.DialogInterface.OnClickListener
{

	final SgpsActivity activity;

	DialogDismissListener(SgpsActivity sgpsactivity)
	{
		activity = sgpsactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int which)
	{
		if(activity.promptDialog != null)
		{
			activity.promptDialog.dismiss();
			activity.promptDialog = null;
		}
	}
}
