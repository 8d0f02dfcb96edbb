/*
 * Callback contract that reports a new on/off state as one boolean.
 */
package com.brinedor.superflashlight.listener;

public interface ToggleListener {
    void onStateChanged(boolean enabled);
}
