/*
 * Holds one adid string read from the data array of a platform.
 */
package com.brinedor.adcommon.entity.config;

public class PlatformDataBean {
    private final String adid;

    public PlatformDataBean(String adid) {
        this.adid = adid;
    }

    public String getAdid() {
        return adid;
    }
}
