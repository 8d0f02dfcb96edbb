/*
 * Holds the platforms listed for one position, in the order the config JSON gave them.
 */
package com.brinedor.adcommon.entity.config;

import java.util.List;

public class PostionAdBean {
    private final List<PlatformBean> platform;

    public PostionAdBean(List<PlatformBean> platform) {
        this.platform = platform;
    }

    public List<PlatformBean> getPlatform() {
        return platform;
    }
}
