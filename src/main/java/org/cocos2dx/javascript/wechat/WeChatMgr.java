/*
 * Bridges the game to the WeChat OpenSDK through one shared instance. doCfg parses a JSON config
 * into ThirdPartyConstant and calls init, which creates the IWXAPI handle and registers the app id
 * when WeChat is installed. doLogin, doPay and doShare each store the caller's listener in a field
 * and send a request through that handle. The matching onLoginResp, onPayResp and onShareResp
 * later turn the SDK's error code into a call on the stored listener. Each kind of request has one
 * listener field, so a second request of the same kind made before its response replaces the first
 * caller. init must run before any request, because mAPI and mActivity are set only there.
 */
package org.cocos2dx.javascript.wechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.ThirdParty;
import org.cocos2dx.javascript.ThirdPartyConstant;
import org.cocos2dx.javascript.common.ImageTools;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatMgr
{
    final String TAG = "wx";

    /**
     * Starting thumbnail size in pixels; the image share methods shrink it from here until the
     * encoded thumbnail fits.
     */
    private static int THUMB_SIZE_WIDTH = 150;
    private static int THUMB_SIZE_HEIGHT = 267;


    // 微信 APP ID, AppSecret
    String APP_ID = "";
    String APP_SECRET = "";
    String UNION_ID = "";
    String OPEN_ID = "";

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static WeChatMgr mInstance = new WeChatMgr();


    //获取单例实例
    public static WeChatMgr getInstance() {
        return mInstance;
    }

    IWXAPI mAPI;
    Activity mActivity;
    boolean mAppInstalled;

    public WeChatMgr() {

    }

    void doAuthToken(String jsonStr) {
        return;
    }

    /**
     * Expects a JSON object with the string keys AppID, AppSecret, PartnerID and PayKey. A missing
     * key throws JSONException, which is only printed; keys read before it stay written and
     * WX_CONFIGED keeps its old value. init runs only when the secret is non-empty, yet
     * WX_CONFIGED becomes true either way, so with an empty secret doPay is stopped only by its
     * mActivity check.
     */
    public void doCfg(String cfg, Activity act) {

        try {
            JSONObject jsonobj = new JSONObject(cfg);
            ThirdPartyConstant.WX_APP_ID = jsonobj.getString("AppID");
            ThirdPartyConstant.WX_APP_SECRET = jsonobj.getString("AppSecret");
            ThirdPartyConstant.WX_PARTNER_ID = jsonobj.getString("PartnerID");
            ThirdPartyConstant.WX_PAY_KEY = jsonobj.getString("PayKey");
            ThirdPartyConstant.WX_CONFIGED = true;
            if (!ThirdPartyConstant.WX_APP_SECRET.equals("")) {
                this.init(act, ThirdPartyConstant.WX_APP_ID, ThirdPartyConstant.WX_APP_SECRET);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doLogin(ThirdParty.OnLoginListener loginCallback) {
        // Stored before the install check so that onLoginResp can reach this listener later. When
        // WeChat is absent, the caller is told of the failure at once and an alert is shown.
        mLoginCallback = loginCallback;
        if (!checkWxInstall()) {
            loginCallback.onLoginFail(ThirdParty.EPLATFORM.WECHAT, "微信客户端未安装,无法授权登录");
            return;
        }
        // Clears the ids from any earlier login before a new authorization request goes out.
        UNION_ID = "";
        OPEN_ID = "";
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "chuganCodeRequest";
        mAPI.sendReq(req);
    }
    /**
     * Result kinds that onPayResult dispatches on; onPayResp maps the SDK error codes onto them.
     */
    int paySuc=0;
    int payCancel=1;
    int payFail=2;
    public void doPay(ThirdParty.OnPayListener callback, String orderInfoStr)
    {
        // Stored before the parse so that every failure below still reaches this caller.
        mPayCallback = callback;
        try
        {
            // The order is parsed before the readiness check, so malformed JSON is reported as a
            // parse failure even when the SDK is not ready.
            JSONObject orderInfo = new JSONObject(orderInfoStr);
            if (mActivity == null || !ThirdPartyConstant.WX_CONFIGED) {
                onPayResult(payFail, "微信sdk暂未初始化");
                return;
            }

            // getWXAppSupportAPI reports the API level of the installed client; below the pay
            // level no request is sent.
            if(mAPI.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT ) {
                try {
                    PayReq req = new PayReq();
                    // All seven keys are required. If any one is missing, the inner catch reports
                    // a failure that includes the whole order text.
                    req.appId = orderInfo.getString("appid");
                    req.partnerId = orderInfo.getString("partnerid");
                    req.prepayId = orderInfo.getString("prepayid");
                    req.packageValue = orderInfo.getString("package");
                    req.nonceStr = orderInfo.getString("noncestr");
                    req.timeStamp = orderInfo.getString("timestamp");
                    req.sign = orderInfo.getString("sign");
                    mAPI.sendReq(req);
                    Log.e("lieguoqibing","doPay: ," +
                            "appId:"+req.appId+"," +
                            "partnerId:"+req.partnerId+"," +
                            "prepayId:"+req.prepayId+
                            "packageValue:"+req.packageValue+"," +
                            "nonceStr:"+req.nonceStr+"," +
                            "timeStamp:"+ req.timeStamp+"," +
                            "sign:"+ req.sign);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onPayResult(payFail ,"微信订单数据解析异常:" + orderInfo.toString());
                }

            } else {
                onPayResult(payFail, "未安装微信或微信版本过低,不支持支付");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onPayResult(payFail, "订单数据解析失败:" + orderInfoStr);
        }
    }

    ThirdParty.OnShareListener mShareCallback;
    ThirdParty.OnPayListener mPayCallback;
    ThirdParty.OnLoginListener mLoginCallback;

    public boolean doShare(ThirdParty.OnShareListener callback, ThirdPartyConstant.ShareParam shareInfo)
    {
        // 0.文本 1.图片 2.标题超链接
        int share_type = 0;

        // A media path takes priority over a link, so with both set the share is an image. For
        // example, empty sMedia with a non-empty sTargetURL gives type 2. sMedia must be non-null,
        // while sTargetURL is read only when sMedia is empty.
        if(shareInfo.sMedia.length() > 0) {
            share_type = 1;
        } else if (shareInfo.sTargetURL.length() > 0) {
            share_type = 2;
        }

        mShareCallback = callback;
        return this.shareWX(shareInfo.nTarget, share_type, shareInfo.sMedia,
                shareInfo.sTargetURL, shareInfo.sTitle, shareInfo.sContent);
    }


    /**
     * Setting WX_CONFIGED here too lets callers that skip doCfg still pass doPay's check.
     * registerApp runs only if the client is installed at this moment; it is not retried later,
     * even after isWXAppInstalled finds the client.
     */
    public void init(Activity act, String appID, String appSecret) {
        Log.d(TAG, "init, appID:" + appID);
        this.mActivity = act;
        APP_ID = appID;
        APP_SECRET = appSecret;
        mAPI = WXAPIFactory.createWXAPI(this.mActivity, appID, false);
        ThirdPartyConstant.WX_CONFIGED = true;

        if(this.mAPI.isWXAppInstalled()) {
            this.mAppInstalled = true;
            System.out.println("注册微信,appid:" +appID);
            mAPI.registerApp(appID);
        } else {
            System.out.println("微信未安装");
        }
    }



    public boolean isWXAppInstalled() {

        // A positive result is cached, while a negative one is checked again on each call.
        if (mAppInstalled) {
            return true;
        }

        ApplicationInfo info;
        try {
            PackageManager PM = this.mActivity.getPackageManager();
            info = PM.getApplicationInfo("com.tencent.mm", 0);
            if ( info == null ) {
                System.out.println("微信未安装");
            }
            // When the package is missing, getApplicationInfo throws NameNotFoundException before
            // this line, so mAppInstalled keeps its previous value of false.
            mAppInstalled =  info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return mAppInstalled;

    }

    public void onLoginResp(int errorCode, String code) {

        Log.e("lieguoqibing", "onLoginResp: "+errorCode+","+code);

        // Responses that arrive before any doLogin are only logged.
        if ( mLoginCallback == null) {
            Log.e("lieguoqibing","wechat login callback was null");
            return;
        }

        // Codes not listed here are reported as a failure with the code. The login callback is
        // kept for later responses.
        switch ( errorCode ) {
            case BaseResp.ErrCode.ERR_OK: {
                Log.e("lieguoqibing", "onLoginResp: ERR_OK");
                // ERR_OK with an empty code is reported as a cancel, not a success. code must be
                // non-null here, since length is called on it.
                if (code.length() != 0) {
                    mLoginCallback.onLoginSuccess(ThirdParty.EPLATFORM.WECHAT, code);
                } else {
                    mLoginCallback.onLoginCancel(ThirdParty.EPLATFORM.WECHAT, "no token");
                }
                break;
            }
            case BaseResp.ErrCode.ERR_BAN:
                mLoginCallback.onLoginFail(ThirdParty.EPLATFORM.WECHAT, "err ban");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                mLoginCallback.onLoginCancel(ThirdParty.EPLATFORM.WECHAT, "user cancel");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                mLoginCallback.onLoginCancel(ThirdParty.EPLATFORM.WECHAT, "user denied");
                break;
            default:
                mLoginCallback.onLoginFail(ThirdParty.EPLATFORM.WECHAT, String.valueOf(errorCode));
                break;
        }


    }

    public void onPayResp(int errorCode, String error) {

        // Any code other than ERR_OK and ERR_USER_CANCEL, such as ERR_COMM or an unknown value,
        // ends as a failure. The SDK's error string is passed through for every outcome.
        int result = payFail;

        switch ( errorCode ) {
            case BaseResp.ErrCode.ERR_OK: {
                result = paySuc;
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                result = payCancel;
                break;
            }
        }

        onPayResult(result, error);
    }

    void onPayResult(int result, String errStr) {
        if (mPayCallback != null) {
            if ( result == paySuc) {
                mPayCallback.onPaySuccess(ThirdParty.EPLATFORM.WECHAT, errStr);
            } else if ( result == payCancel ) {
                mPayCallback.onPayCancel(ThirdParty.EPLATFORM.WECHAT, errStr);
            } else if ( result == payFail ) {
                mPayCallback.onPayFail(ThirdParty.EPLATFORM.WECHAT, errStr);
            }
        } else {
            Log.e("lieguoqibing","wechat pay callback was null");
        }
        // Cleared after every report, so each payment notifies its caller at most once; a later
        // duplicate response only logs the missing callback.
        mPayCallback = null;
    }

    public void onShareResp(int errCode) {
        if ( mShareCallback == null) {
            Log.e("mengmaobaoweizhan", "wechat share callback was null");
            return;
        }
        // Unlike the pay listener, the share listener is never cleared, so repeated responses
        // reach the same listener.
        switch ( errCode ) {
            case BaseResp.ErrCode.ERR_OK:
                mShareCallback.onComplete(ThirdParty.EPLATFORM.WECHAT, "");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                mShareCallback.onCancel(ThirdParty.EPLATFORM.WECHAT, "");
                break;
            default:
                mShareCallback.onError(ThirdParty.EPLATFORM.WECHAT, String.valueOf(errCode));
                break;
        }
    }


    /**
     * Returns the launcher icon of this app as a bitmap, or null when the app's own package info
     * cannot be found.
     */
    private Bitmap getAppIcon() {
        try {
            PackageManager pm = this.mActivity.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    this.mActivity.getPackageName(), 0);

            Drawable icon = pm.getApplicationIcon(info);

            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            } else {
                // A drawable that is not a bitmap is drawn at its intrinsic size onto a new
                // ARGB_8888 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                return bitmap;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 生成唯一的请求标识
     */
    private String buildTransaction(String value) {
        // Appends the current time in milliseconds to the prefix; for example "img" at 12345 ms
        // gives "img12345". Two requests made in the same millisecond get the same id.
        return (value == null) ? String.valueOf(System.currentTimeMillis()) : value + System.currentTimeMillis();
    }




    /**
     * 分享文本
     *
     */

    public boolean shareText(int dst_scene, String text) {
        // The return value only shows that a request was sent; the share's outcome arrives later
        // through onShareResp.
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = dst_scene;
        mAPI.sendReq(req);
        return true;
    }

    /**
     * 分享图片
     *
     */
    public boolean shareImg(int dst_scene, byte[] imageData) {

        WXMediaMessage msg;

        try {
            WXImageObject imageObj = new WXImageObject();
            imageObj.imageData = imageData;

            msg = new WXMediaMessage();
            msg.mediaObject = imageObj;

            Bitmap bitmap;
            // If imageData cannot be decoded, a later step throws and the catch returns false
            // without sending anything.
            bitmap = ImageTools.byteToBitmap(imageData);
            int thumbWidth = THUMB_SIZE_WIDTH;
            int thumbHeight = THUMB_SIZE_HEIGHT;
            msg.thumbData = ImageTools.bmpToByteArray(
                    Bitmap.createScaledBitmap(bitmap, thumbWidth,
                            thumbHeight, true), true);
            // 缩略图过大时每次按 0.8 倍缩小
            while (msg.thumbData.length > 32700) {
                thumbWidth = (int) (thumbWidth * 0.8);
                thumbHeight = (int) (thumbHeight * 0.8);
                msg.thumbData = ImageTools.bmpToByteArray(Bitmap.createScaledBitmap(bitmap,
                        thumbWidth, thumbHeight, true), true);
            }
            // Recycled only after the loop, because every pass scales from it. imageObj holds the
            // original bytes, so the image that is sent does not depend on this bitmap.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = dst_scene;
        mAPI.sendReq(req);
        return true;
    }

    /**
     * 分享图片
     *
     */
    public boolean shareImgByPath(int dst_scene, String path) {
        try {
            // decodeFile returns null for a missing or undecodable file; a later step then throws
            // and the method returns false.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            WXImageObject imageObj = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObj;

            int thumbWidth = THUMB_SIZE_WIDTH;
            int thumbHeight = THUMB_SIZE_HEIGHT;
            msg.thumbData = ImageTools.bmpToByteArray(
                    Bitmap.createScaledBitmap(bitmap, thumbWidth,
                            thumbHeight, true), true);
            // 缩略图过大时每次按 0.8 倍缩小
            while (msg.thumbData.length > 32700) {
                // Same shrinking sequence as shareImg: multiply both sides by 0.8, truncate, and
                // stop once the thumbnail is 32700 bytes or less.
                thumbWidth = (int) (thumbWidth * 0.8);
                thumbHeight = (int) (thumbHeight * 0.8);
                msg.thumbData = ImageTools.bmpToByteArray(Bitmap.createScaledBitmap(bitmap,
                        thumbWidth, thumbHeight, true), true);
            }

            bitmap.recycle();

            // The request is sent only after the thumbnail fits, so a failure while scaling sends
            // nothing.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = dst_scene;
            mAPI.sendReq(req);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 分享链接
     *
     */
    public boolean shareUrl(int dst_scene, String url, String title, String description) {

        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            // The app icon, scaled to 72x72, becomes the link thumbnail. If no icon is available,
            // the link is sent without a thumbnail.
            Bitmap bmp = getAppIcon();
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 72, 72, true);

                if (thumbBmp != null) {
                    msg.thumbData = ImageTools.bmpToByteArray(thumbBmp, true);
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = dst_scene;
            mAPI.sendReq(req);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean checkWxInstall() {
        if (!isWXAppInstalled()) {
            // runOnUiThread lets the dialog be built on the UI thread whichever thread calls this.
            // The false return does not wait for the dialog.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("提示");
                    builder.setMessage("请先安装微信");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                }
            });
            return false;
        }
        return true;
    }


    /**
     * @param   nTarget 分享场景
     * @param   dwType 0.文本 1.图片 2.标题超链接
     */
    public boolean shareWX(int nTarget
            ,int dwType
            ,String mediaPath
            ,String url
            ,String title
            ,String content
    ) {

        // Text shares send only the content. The title is used for links alone.
        if (dwType == 0) { // Text
            // Types 0, 1 and 2 are the values doShare derives from the share parameters.
            return shareText(nTarget, content);
        }
        else if (dwType == 1) { // Image
            return shareImgByPath(nTarget, mediaPath);
        }
        else if (dwType == 2) { // WebPage
            return shareUrl(nTarget, url, title, content);
        }
        // Any other type sends nothing and reports false.
        return false;
    }
}
