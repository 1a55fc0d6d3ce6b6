/*
 * Stand-in for the ad SDK's entry point (an ad service that no registry here serves). Once set up
 * it hands out a manager; it loads and shows no ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager sManager;

    public static void init(Context context) {
        sManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
