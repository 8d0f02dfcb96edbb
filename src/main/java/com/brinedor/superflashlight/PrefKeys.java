/*
 * Holds preference key strings as shared constants so readers and writers can use one spelling.
 */
package com.brinedor.superflashlight;

public class PrefKeys {

    public static final String SKIN_INDEX_KEY = "SKIN_INDEX";

    public static final String USER_SHOW_INDEX_KEY = "flashlight_user_show_index";

    public static final String OPEN_COUNT_KEY = "flashlight_open_count";

    public static final String SKIN_SHOW_TIP_KEY = "skin_is_show_tip";
}
