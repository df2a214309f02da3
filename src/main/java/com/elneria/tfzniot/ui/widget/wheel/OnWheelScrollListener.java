package com.elneria.tfzniot.ui.widget.wheel;

/**
 * Told when a drag on a wheel starts and when it ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
