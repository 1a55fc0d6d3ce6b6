/*
 * Stores the device's OAID result in statics. getOAID returns an empty string unless the device
 * reported support.
 */
package org.cocos2dx.javascript.common;

import android.content.Context;

/**
 * Keeps the OAID that the device's id service reported.
 */
public class DevicesUtil {

    public static boolean isSupportOaid;
    public static String _oaid = "";

    public static String getOAID(Context context) {
        return isSupportOaid ? _oaid : "";
    }
}
