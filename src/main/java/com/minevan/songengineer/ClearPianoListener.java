package com.minevan.songengineer;

/**
 * Positive button of the clear piano dialog: clears instrument 0 (piano) of the tapped row's section.
 */
class ClearPianoListener extends ClearGuitarListener {
    ClearPianoListener(PopupMenuItemClickListener host) {
        super(host, 0);
    }
}
