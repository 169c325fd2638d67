/*
 * Callback that receives a pair of integer positions whenever a position change is reported.
 */
package com.velleza.smartrobot.callback;

public interface OnPositionChangeListener {
    void onPositionChanged(int itemPosition,int listItemPosition);
}
