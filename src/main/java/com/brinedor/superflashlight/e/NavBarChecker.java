/*
 * Reports whether the device shows an on-screen navigation bar. It reads a framework boolean
 * resource first and then checks a system property through reflection, and an error at either step
 * leaves the result reached so far.
 */
package com.brinedor.superflashlight.e;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

public class NavBarChecker {

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();

            // An identifier of 0 means the resource does not exist, so the default of false stays.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            try {
                // The qemu.hw.mainkeys system property overrides the resource value
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                // Example: a resource value of true with the property set to "1" returns false;
                // any value other than "1" or "0", or a failed lookup, keeps the resource value.
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }
}
