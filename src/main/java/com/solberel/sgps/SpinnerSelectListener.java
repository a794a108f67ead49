/*
 * When a spinner item is chosen, fills two text fields with the entries at the same position in
 * two string arrays from the app resources and moves each cursor to the end of its text. Both
 * arrays must have at least as many entries as the spinner has items.
 */
package com.solberel.sgps;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements android.widget.AdapterView.OnItemSelectedListener {
    final SgpsActivity activity;

    SpinnerSelectListener(SgpsActivity sgpsActivity)
    {
        this.activity = sgpsActivity;
    }

    public void onItemSelected(AdapterView adapterview, View view, int position, long id)
    {
        Resources resources = activity.getResources();
        String firstValues[] = resources.getStringArray(0x7f050001);
        String secondValues[] = resources.getStringArray(0x7f050002);
        activity.firstValueEdit.setText(firstValues[position]);
        activity.secondValueEdit.setText(secondValues[position]);
        // Move the cursor to the end of each filled-in text
        activity.firstValueEdit.setSelection(activity.firstValueEdit.getText().length());
        activity.secondValueEdit.setSelection(activity.secondValueEdit.getText().length());
        // Both callbacks leave the spinner visible.
        adapterview.setVisibility(View.VISIBLE);
    }

    public void onNothingSelected(AdapterView adapterview)
    {
        adapterview.setVisibility(View.VISIBLE);
    }
}
