/*
 * Dispatches clicks from the activity's buttons by comparing the clicked view with each button
 * field. Most buttons open the managed dialog whose id matches the button, one clears the input
 * field, two send fixed command strings through sendCommand, and the apply button runs
 * applySettings with applyFromButton raised for the duration of the call. A view that matches no
 * field does nothing.
 */
package com.solberel.sgps;

import android.view.View;

final class ButtonClickListener implements android.view.View.OnClickListener {
    final SgpsActivity activity;

    ButtonClickListener(SgpsActivity sgpsActivity)
    {
        this.activity = sgpsActivity;
    }

    /**
     * Removing a dialog before showing it discards the activity's cached instance, so showDialog
     * builds it again through onCreateDialog and it reflects current values instead of its state
     * from the last opening.
     */
    public void onClick(View view)
    {
        if(view == activity.showDialog100Button)
        {
            activity.removeDialog(100);
            activity.showDialog(100);
        }
        else if(view == activity.clearInputButton)
        {
            activity.inputEdit.setText("");
        }
        else
        {
            if(view == activity.showDialog101Button)
            {
                activity.removeDialog(101);
                activity.showDialog(101);
                return;
            }

            if(view == activity.showDialog102Button) {
                activity.removeDialog(102);
                activity.showDialog(102);
            } else if(view == activity.showDialog103Button) {
                activity.removeDialog(103);
                activity.showDialog(103);
            } else if(view == activity.showDialog104Button) {
                activity.removeDialog(104);
                activity.showDialog(104);
            } else if(view == activity.showDialog105Button) {
                activity.removeDialog(105);
                activity.showDialog(105);
            } else if(view == activity.showDialog106Button) {
                activity.removeDialog(106);
                activity.showDialog(106);
            } else if(view == activity.showDialog107Button) {
                activity.removeDialog(107);
                activity.showDialog(107);
            } else if(view != activity.inertButton) {
                if(view == activity.showDialog108Button) {
                    activity.removeDialog(108);
                    activity.showDialog(108);
                } else if(view == activity.showDialog109Button) {
                    activity.removeDialog(109);
                    activity.showDialog(109);
                } else if(view == activity.command71Button) {
                    // The command strings are passed as they stand; the two differ only in their
                    // final field.
                    activity.sendCommand("$PSPRD,00,7,1");
                } else if(view == activity.command72Button) {
                    activity.sendCommand("$PSPRD,00,7,2");
                } else if(view == activity.showDialog110Button) {
                    activity.removeDialog(110);
                    activity.showDialog(110);
                } else if(view == activity.showDialog114Button) {
                    activity.removeDialog(114);
                    activity.showDialog(114);
                } else if(view == activity.showDialog111Button) {
                    activity.removeDialog(111);
                    activity.showDialog(111);
                } else if(view == activity.showDialog112Button) {
                    activity.removeDialog(112);
                    activity.showDialog(112);
                } else if(view == activity.showDialog113Button) {
                    activity.removeDialog(113);
                    activity.showDialog(113);
                } else if(view == activity.showDialog115Button) {
                    activity.removeDialog(115);
                    activity.showDialog(115);
                } else if(view == activity.showDialog116Button) {
                    activity.removeDialog(116);
                    activity.showDialog(116);
                } else if(view == activity.showDialog117Button) {
                    activity.removeDialog(117);
                    activity.showDialog(117);
                } else if(view == activity.showDialog118Button) {
                    activity.removeDialog(118);
                    activity.showDialog(118);
                } else if(view == activity.showDialog119Button) {
                    activity.removeDialog(119);
                    activity.showDialog(119);
                } else if(view == activity.showDialog120Button) {
                    activity.removeDialog(120);
                    activity.showDialog(120);
                } else if(view == activity.showDialog121Button) {
                    activity.removeDialog(121);
                    activity.showDialog(121);
                } else if(view == activity.applyButton) {
                    // The flag is only set while applySettings runs from this button
                    activity.applyFromButton = true;
                    activity.applySettings();
                    activity.applyFromButton = false;
                } else if(view == activity.showDialog122Button) {
                    activity.removeDialog(122);
                    activity.showDialog(122);
                }
            }
        }
     }
}
