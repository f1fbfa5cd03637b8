/*
 * Lets a TextView's link taps pass through LinkMovementMethod, catching any exception the tap
 * raises and logging it.
 */
package com.lorvavex.singtraffic.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that logs, instead of crashing, when a tapped link can't be opened.
 */
public class SafeLinkMovementMethod extends LinkMovementMethod {
    private static SafeLinkMovementMethod instance;

    /**
     * Lazily creates one instance that every later call returns.
     */
    public static SafeLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new SafeLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            Logger.error(e);
            // True reports the touch as consumed, so the TextView does not process the failed tap
            // further.
            return true;
        }
    }
}
