/*
 * Holds the parsed config map. AdManager builds it, and AdView and the interstitial factory look
 * positions up by id.
 */
package com.brinedor.adcommon.entity.config;

import java.util.Map;

/**
 * The ad config: each ad position id with the platforms that may fill it.
 */
public class ConfigBean {
    private final Map<String, PostionAdBean> list;

    public ConfigBean(Map<String, PostionAdBean> list) {
        this.list = list;
    }

    public Map<String, PostionAdBean> getList() {
        return list;
    }
}
