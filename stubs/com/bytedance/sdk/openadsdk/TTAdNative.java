/*
 * Stand-in for the ad SDK's ad loader. The app only keeps it; it loads no ads.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
}
