/*
 * List-dialog handler that opens the part editor for the chosen variant. which serves both as the
 * index into partNames and as the partid extra, and the element's position is sent 1-based as
 * uielementid, which EditPartActivity reduces by one for its lookup.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.content.Intent;

class OpenEditPartListener implements DialogInterface.OnClickListener {

    final PopupMenuItemClickListener parent;
    final String[] partNames;

    OpenEditPartListener(PopupMenuItemClickListener parent, String[] parts){ this.parent=parent; this.partNames= parts; }

    @Override
    public void onClick(DialogInterface dialog, int which)  {

        final String part = partNames[which];

        Intent openEditPart = new Intent(parent.holder.adapter.activity, EditPartActivity.class);

        openEditPart.putExtra("element", parent.holder.adapter.elements.get(parent.holder.position).section);
        openEditPart.putExtra("uielementid", String.valueOf(parent.holder.position + 1));
        openEditPart.putExtra("part", part);
        openEditPart.putExtra("partid", which);
        parent.holder.adapter.activity.startActivity(openEditPart);
    }


};
