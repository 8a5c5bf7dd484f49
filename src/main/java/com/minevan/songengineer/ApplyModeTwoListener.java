package com.minevan.songengineer;

/**
 * Positive button of the clear piano dialog: clears instrument 0 (piano) of the tapped row's section.
 */
class ApplyModeTwoListener extends ApplyModeOneListener {
    ApplyModeTwoListener(PopupMenuItemClickListener host) {
        super(host, 0);
    }
}
