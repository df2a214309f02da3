package com;

/** Receives, on the main thread, the values the connected robot notifies, as text. */
public interface BluetoothListener {
    void setupTextView(String value);
}
