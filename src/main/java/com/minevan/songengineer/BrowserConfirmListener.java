/*
 * Dialog confirm handler that passes the Browser's current path back to the activity that started
 * it, then closes the Browser.
 */
package com.minevan.songengineer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class BrowserConfirmListener implements DialogInterface.OnClickListener {
    final Browser browser;
    BrowserConfirmListener(Browser browser) {
        this.browser = browser;
    }
    @Override
    public void onClick(DialogInterface dialog,int which){
        Intent i = new Intent();
        i.putExtra("selectedfile",browser.currentPath);
        // The result is set before finish so it goes back with the closing activity under the
        // extra "selectedfile".
        browser.setResult(Activity.RESULT_OK,i);
        browser.finish();
    }

}
