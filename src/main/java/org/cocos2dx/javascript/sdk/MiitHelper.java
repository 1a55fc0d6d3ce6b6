/*
 * Bridges the OAID service's listener to AppIdsUpdater, passing the supported flag and the id
 * through unchanged. Callers receive the answer in the callback, never as a return value.
 */
package org.cocos2dx.javascript.sdk;

import android.content.Context;

import com.miit.mdid.OaidService;

/**
 * Asks the device's advertising-id (OAID) service and hands its answer to the updater.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAvailed(boolean support, String oaid);
    }

    public void getDeviceIds(Context context, final AppIdsUpdater updater) {
        OaidService.requestIds(new OaidService.Listener() {
            @Override
            public void onIds(boolean supported, String oaid) {
                updater.OnIdsAvailed(supported, oaid);
            }
        });
    }
}
