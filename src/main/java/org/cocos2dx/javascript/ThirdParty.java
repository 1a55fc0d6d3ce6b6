/*
 * Routes the scripts' login, share and pay requests to WeChat through one shared instance.
 * onCreate must run first so that WeChatMgr is set up with the app id and secret from
 * ThirdPartyConstant. A request naming any platform other than WECHAT is answered at once through
 * the listener's failure or error method, and WeChatMgr is never reached. Share alone parses its
 * content here, turning a JSON string into a ShareParam; login and pay hand their data to
 * WeChatMgr unchanged.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import org.cocos2dx.javascript.wechat.WeChatMgr;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scripts' way to third-party platforms; WeChat is the only one.
 */
public class ThirdParty {

    /**
     * UNKNOWN covers any platform this class cannot serve, and every request made with it fails at
     * once.
     */
    public enum EPLATFORM {
        UNKNOWN,
        WECHAT
    }

    /**
     * Each callback carries the platform and a text payload. WeChatTest shows the WeChat code on
     * success and a reason text otherwise.
     */
    public interface OnLoginListener {
        void onLoginStart(EPLATFORM platform, String data);

        void onLoginSuccess(EPLATFORM platform, String data);

        void onLoginCancel(EPLATFORM platform, String data);

        void onLoginFail(EPLATFORM platform, String data);
    }

    public interface OnShareListener {
        void onComplete(EPLATFORM platform, String data);

        void onCancel(EPLATFORM platform, String data);

        void onError(EPLATFORM platform, String data);
    }

    public interface OnPayListener {
        void onPaySuccess(EPLATFORM platform, String data);

        void onPayCancel(EPLATFORM platform, String data);

        void onPayFail(EPLATFORM platform, String data);
    }

    /**
     * The failure text given to every listener when a request names a platform other than WECHAT.
     */
    private static final String UNSUPPORTED = "unsupported platform";

    private static final ThirdParty mInstance = new ThirdParty();

    public static ThirdParty getInstance() {
        return mInstance;
    }

    /**
     * Must run before any request. It passes the values the WeChat constants hold at this moment
     * to WeChatMgr.
     */
    public void onCreate(Activity activity) {
        WeChatMgr.getInstance().init(activity, ThirdPartyConstant.WX_APP_ID, ThirdPartyConstant.WX_APP_SECRET);
    }

    public void onDestory() {
    }

    /**
     * Always false for any platform but WECHAT, whatever is installed; for WECHAT the answer is
     * WeChatMgr's.
     */
    public boolean isPlatformInstalled(EPLATFORM platform) {
        return platform == EPLATFORM.WECHAT && WeChatMgr.getInstance().isWXAppInstalled();
    }

    public void login(EPLATFORM platform, OnLoginListener listener) {
        if (platform != EPLATFORM.WECHAT) {
            listener.onLoginFail(platform, UNSUPPORTED);
            return;
        }
        WeChatMgr.getInstance().doLogin(listener);
    }

    public void share(EPLATFORM platform, String content, OnShareListener listener) {
        if (platform != EPLATFORM.WECHAT) {
            listener.onError(platform, UNSUPPORTED);
            return;
        }
        ThirdPartyConstant.ShareParam param = new ThirdPartyConstant.ShareParam();
        try {
            // Missing keys fall back to 0 or an empty string, so "{}" gives scene 0 and empty
            // texts. Only malformed JSON reaches the catch.
            JSONObject json = new JSONObject(content);
            param.nTarget = json.optInt("nTarget", 0);
            param.sMedia = json.optString("sMedia", "");
            param.sTargetURL = json.optString("sTargetURL", "");
            param.sTitle = json.optString("sTitle", "");
            param.sContent = json.optString("sContent", "");
        } catch (JSONException e) {
            // A parse error goes to onError with the parser's message, and nothing is sent to
            // WeChat.
            listener.onError(platform, e.getMessage());
            return;
        }
        // When doShare returns false, for example for a media path with no file behind it in
        // WeChatTest, the listener gets the generic "share failed" error.
        if (!WeChatMgr.getInstance().doShare(listener, param)) {
            listener.onError(platform, "share failed");
        }
    }

    public void pay(EPLATFORM platform, String content, OnPayListener listener) {
        if (platform != EPLATFORM.WECHAT) {
            listener.onPayFail(platform, UNSUPPORTED);
            return;
        }
        // The order string goes to WeChatMgr unparsed, so parsing it and reporting a parse failure
        // are left to WeChatMgr.
        WeChatMgr.getInstance().doPay(listener, content);
    }
}
