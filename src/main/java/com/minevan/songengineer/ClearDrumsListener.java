package com.minevan.songengineer;

/**
 * Positive button of the clear drums dialog: clears instrument 4 (drums) of the tapped row's section.
 */
class ClearDrumsListener extends ClearGuitarListener {
    ClearDrumsListener(PopupMenuItemClickListener host) {
        super(host, 4);
    }
}
