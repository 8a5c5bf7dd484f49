/*
 * Runnable that scrolls a HorizontalScrollView left by 0.8 times its getRight() value, truncated
 * to int; a right edge at 1000 moves it 800 pixels. Exceptions are swallowed.
 */
package com.minevan.songengineer;

import android.widget.HorizontalScrollView;

class ScrollLeftRunnable implements Runnable {
    final EditPartActivity activity;
    final HorizontalScrollView v;
    ScrollLeftRunnable(EditPartActivity activity,HorizontalScrollView v) {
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
