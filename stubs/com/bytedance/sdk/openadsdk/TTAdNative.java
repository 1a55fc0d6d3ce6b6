/*
 * Stand-in for the ad SDK's ad loader. The app only keeps it; it loads no ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {

    final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }
}
