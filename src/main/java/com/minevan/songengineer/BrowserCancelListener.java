/*
 * Dialog click handler that keeps a Browser reference and takes no action when its button is
 * pressed.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class BrowserCancelListener implements DialogInterface.OnClickListener {
    final Browser browser;
    BrowserCancelListener(Browser browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(DialogInterface dialog,int which){

    }
}
