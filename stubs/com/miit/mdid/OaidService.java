/*
 * Stand-in for the phone maker's advertising-id (OAID) service, a device service. It answers
 * "supported" with an id that it makes once.
 */
package com.miit.mdid;

import java.util.UUID;

public class OaidService {

    public interface Listener {
        void onIds(boolean supported, String oaid);
    }

    private static final String OAID = UUID.randomUUID().toString();

    public static void requestIds(Listener listener) {
        listener.onIds(true, OAID);
    }
}
