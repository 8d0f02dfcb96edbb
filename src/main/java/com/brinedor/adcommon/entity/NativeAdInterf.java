/*
 * Contract every native ad meets: order by priority, expose its id, free itself and release its
 * view.
 */
package com.brinedor.adcommon.entity;

public interface NativeAdInterf {
    /**
     * A lower value is tried first.
     */
    int priority();

    void destroy();

    String getId();

    /**
     * Takes the ad's view off the screen and releases it.
     */
    void unregisterView();
}
