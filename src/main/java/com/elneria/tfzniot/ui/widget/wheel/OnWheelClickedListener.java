package com.elneria.tfzniot.ui.widget.wheel;

/**
 * Told when a row of a wheel is tapped; itemIndex is the adapter index of that row.
 */
public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
