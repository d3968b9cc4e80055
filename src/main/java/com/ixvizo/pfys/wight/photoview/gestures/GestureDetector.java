/*
 * Touch detector contract: consumes MotionEvents, reports scaling, notifies one listener.
 */
package com.ixvizo.pfys.wight.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
