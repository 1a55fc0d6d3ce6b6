/*
 * Stand-in for the ad SDK's manager: it creates the ad loader that the app keeps.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
