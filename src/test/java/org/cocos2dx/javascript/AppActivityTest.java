/*
 * Robolectric tests of AppActivity's start-up and of the static calls the scripts make into it;
 * each test starts the activity through Game.start. Answers meant for the scripts are read back
 * from the log through Game.scriptLines. Static state on AppActivity, DevicesUtil and
 * ThirdPartyConstant outlives a single test, so the first test resets the two fields it checks
 * before starting.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.miit.mdid.OaidService;

import org.cocos2dx.javascript.common.DevicesUtil;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void appStartsAndRunsItsLifecycle() {
        // Reset first, so the assertions below prove that start-up itself configured WeChat and
        // stored an OAID.
        ThirdPartyConstant.WX_CONFIGED = false;
        DevicesUtil._oaid = "";
        ActivityController<AppActivity> controller = Game.start();
        AppActivity activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game's GL view must be the first child of the content frame. The web layout hangs
        // off the same frame so that it can cover the game.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(content, AppActivity.m_webLayout.getParent());
        assertNotNull(AppActivity.mTTAdNative);
        assertTrue(ThirdPartyConstant.WX_CONFIGED);
        assertTrue(DevicesUtil.isSupportOaid);
        assertTrue(DevicesUtil._oaid.length() > 0);

        // Drives the rest of the lifecycle, with a second pause, to show that the callbacks
        // survive repeated resume and pause without crashing.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void networkFlagKeepsTheServerUrl() {
        Game.start();
        // The test expects 1 back for this URL and expects the URL to be kept in ServerUrl for
        // later calls.
        assertEquals(1, AppActivity.CheckNetWork("http://localhost:8080/"));
        assertEquals("http://localhost:8080/", AppActivity.ServerUrl);
    }

    @Test
    public void channelFactsComeFromTheManifest() {
        Game.start();
        // Channel and operator id come from the test manifest's values: "official", 1 and an empty
        // SDK channel.
        assertEquals("official", AppActivity.GetChannel());
        assertEquals(1, AppActivity.GetOperatorsID());
        assertEquals("", AppActivity.GetSDKChannel());
    }

    @Test
    public void deviceFacts() {
        Game.start();
        final String[] reported = new String[1];
        // Asks the OAID service directly, so the expected id is whatever the service reports in
        // this environment rather than a fixed string.
        OaidService.requestIds(new OaidService.Listener() {
            @Override
            public void onIds(boolean supported, String oaid) {
                reported[0] = oaid;
            }
        });
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        Context context = RuntimeEnvironment.getApplication();
        // The MAC address is set on WifiManager's connection info so that GetSysInfo(0) has a
        // known value to return.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // The test expects keys 7 and 3 to give the OAID, 0 the MAC, 5 the model, 4 "15", 6 "0",
        // and 8 an empty string.
        assertEquals(reported[0], AppActivity.GetSysInfo(7));
        assertEquals(reported[0], AppActivity.GetSysInfo(3));
        assertEquals("02:11:22:33:44:55", AppActivity.GetSysInfo(0));
        assertEquals(Build.MODEL, AppActivity.GetSysInfo(5));
        assertEquals("15", AppActivity.GetSysInfo(4));
        assertEquals("0", AppActivity.GetSysInfo(6));
        assertEquals("", AppActivity.GetSysInfo(8));
    }

    @Test
    public void phoneStateAnswerSendsTheDeviceId() {
        AppActivity activity = Game.start().get();
        // The permission is granted before the answer arrives, so the granted branch can read the
        // device id set on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000001");
        String[] permission = {Manifest.permission.READ_PHONE_STATE};

        // With request code 102, a grant sends the device id to the scripts and a denial sends an
        // empty one, in that order.
        activity.onRequestPermissionsResult(102, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(102, permission, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Arrays.asList("onGetDeviceId(\"864000000000001\")", "onGetDeviceId(\"\")"), Game.scriptLines());
    }

    @Test
    public void webViewOpensOverTheGameAndCloses() {
        Game.start();
        // Opening a page adds the web view and a top bar to m_webLayout, two children in all.
        AppActivity.openWebView("https://example.com/notice.html");
        WebView web = AppActivity.m_webView;
        assertEquals("https://example.com/notice.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(2, AppActivity.m_webLayout.getChildCount());
        LinearLayout top = AppActivity.topLayout;

        // The top bar's first child closes the page: the layout empties and m_webView is cleared.
        top.getChildAt(0).performClick();
        assertEquals(0, AppActivity.m_webLayout.getChildCount());
        assertNull(AppActivity.m_webView);

        AppActivity.openWebView("https://example.com/notice.html");
        web = AppActivity.m_webView;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://now"));
        assertEquals(0, AppActivity.m_webLayout.getChildCount());
        assertEquals(Collections.emptyList(), Game.scriptLines());
    }
}
