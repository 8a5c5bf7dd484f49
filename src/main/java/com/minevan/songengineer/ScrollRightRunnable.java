/*
 * Runnable that scrolls a horizontal scroll view further right by 80% of its right edge
 * coordinate. For example, with a right edge of 1000 and scrollX 200, it scrolls to 1000.
 */
package com.minevan.songengineer;

import android.widget.HorizontalScrollView;

class ScrollRightRunnable implements Runnable {

    ScrollRightRunnable(EditPartActivity editPartActivity, HorizontalScrollView hView) {
        this.activity= editPartActivity;
        this.scrollView= hView;
    }
    final HorizontalScrollView scrollView;
    final EditPartActivity activity;
    public void run() {
        try {
            int scrollTo= (int)(scrollView.getRight()*0.8);
            int scrollX= scrollView.getScrollX();
            scrollView.scrollTo(scrollX + scrollTo, 0);
        }
        catch (Exception ex) {}
    }
}
