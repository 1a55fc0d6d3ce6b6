/*
 * Holds the WeChat settings as mutable statics that ThirdParty and WeChatMgr read. Also defines
 * ShareParam, the shape filled from the scripts' share JSON.
 */
package org.cocos2dx.javascript;

public class ThirdPartyConstant {

    // The app's WeChat app id: replace this placeholder with the one registered for the app.
    public static String WX_APP_ID = "wx_REPLACE_WITH_APP_ID";
    // Secret, partner id and pay key are not kept in the code; WeChatMgr.doCfg may set them.
    public static String WX_APP_SECRET = "";
    public static String WX_PARTNER_ID = "";
    public static String WX_PAY_KEY = "";
    /**
     * AppActivityTest expects this to be true once the app has finished starting.
     */
    public static boolean WX_CONFIGED = false;

    /**
     * A share request as the scripts send it: the json keys are these field names.
     */
    public static class ShareParam {
        /** WeChat's scene: 0 chat, 1 moments. */
        public int nTarget;
        /**
         * A picture path. WeChatTest expects a non-empty path to produce an image share, ahead of
         * any URL.
         */
        public String sMedia;
        public String sTargetURL;
        public String sTitle;
        public String sContent;
    }
}
