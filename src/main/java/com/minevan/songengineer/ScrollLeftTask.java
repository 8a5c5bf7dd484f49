/*
 * Runnable for EditActivity that scrolls a HorizontalScrollView left by 0.8 times getRight(),
 * truncated; a right edge at 500 gives 400 pixels. Exceptions are swallowed.
 */
package com.minevan.songengineer;

import android.widget.HorizontalScrollView;

class ScrollLeftTask implements Runnable {
    final EditActivity activity;
    final HorizontalScrollView v;
    ScrollLeftTask(EditActivity activity,HorizontalScrollView v) {
        this.activity = activity;
        this.v = v;
    }
    @Override
    public void run(){
        try {
            v.scrollTo(v.getScrollX() - (int) (v.getRight() * 0.8), 0);

        } catch (Exception e) {
        }
    }

}
