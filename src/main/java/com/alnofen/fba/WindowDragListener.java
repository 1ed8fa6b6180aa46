/*
 * Turns any view it is attached to into a drag handle, consuming every touch event it sees.
 */
package com.alnofen.fba;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the menu popup, whose position is kept in popupX and popupY.
 */
class WindowDragListener implements View.OnTouchListener {
    private float offsetX, offsetY;
    final FbaActivity activity;

    WindowDragListener(FbaActivity a) {
        activity = a;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The finger's offset from the popup corner is taken at touch-down so the popup
            // doesn't jump. E.g. popupX 100 and a touch at 130 give -30.
            offsetX = ((float)activity.popupX) - event.getRawX();
            offsetY = ((float)activity.popupY) - event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            activity.popupX = (int)(event.getRawX() + offsetX);
            activity.popupY = (int)(event.getRawY() + offsetY);
            // -1 for width and height leaves the popup's size unchanged.
            activity.menuPopup.update(activity.popupX, activity.popupY,
                            -1, -1);
            break;
        }
        return true;
    }
}
