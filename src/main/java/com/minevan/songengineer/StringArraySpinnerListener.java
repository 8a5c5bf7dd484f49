/*
 * Spinner listener that stores the chosen entry of a string array into the static
 * MainActivity.selectedValue.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class StringArraySpinnerListener implements AdapterView.OnItemSelectedListener
{
    final MainActivity activity;
    final String[] values;

    StringArraySpinnerListener(MainActivity activity, String[] values)
    {
        this.activity = activity;
        this.values = values;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // values must line up with the spinner items; a position past its end throws here.
        MainActivity.selectedValue = values[pos];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
