/*
 * Long-press listener that shows the text of a row's text2 view as a short toast.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class TrackLongClickListener implements View.OnLongClickListener
{
    final ElementListAdapter adapter;

    TrackLongClickListener(ElementListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v)
    {
        String chords = ((TextView) v.findViewById(R.id.text2)).getText().toString();
        Toast.makeText(adapter.context, chords, Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press so no further handling follows.
        return true;
    }
}
