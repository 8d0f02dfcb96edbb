/*
 * Value holder for one platform entry of a position: its from name, its priority and the ad ids
 * under it.
 */
package com.brinedor.adcommon.entity.config;

import java.util.List;

/**
 * One ad network for a position. A lower priority is tried first.
 */
public class PlatformBean {
    /**
     * Compared with FROM_ADMOB ignoring case to decide whether the platform is used.
     */
    private final String from;
    private final int priority;
    /**
     * The banner and interstitial code use only the first entry, and skip the platform when the
     * list is empty.
     */
    private final List<PlatformDataBean> data;

    public PlatformBean(String from, int priority, List<PlatformDataBean> data) {
        this.from = from;
        this.priority = priority;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public int getPriority() {
        return priority;
    }

    public List<PlatformDataBean> getData() {
        return data;
    }
}
