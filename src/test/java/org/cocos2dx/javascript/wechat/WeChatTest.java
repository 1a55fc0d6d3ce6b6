/*
 * Robolectric tests of the WeChat login, share and pay paths, from the scripts' calls on
 * AppActivity down to WeChatMgr and back. WeChat is faked by installing a package with its name
 * and SDK meta-data. Requests are read from the intents the app starts toward that package, and
 * answers are sent back through the SDK's own message channel to the entry activities. WeChatMgr
 * is a shared singleton, so each test resets its installed flag first. Script calls are read from
 * the log, and callbacks on the Java side are recorded by Heard.
 */
package org.cocos2dx.javascript.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.cocos2dx.javascript.ThirdParty;
import org.cocos2dx.javascript.ThirdPartyConstant;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lieguoqibing.wxapi.WXEntryActivity;
import org.lieguoqibing.wxapi.WXPayEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {

    /**
     * WeChat's package name; the app's requests must be aimed at a package with this name.
     */
    private static final String WECHAT = "com.tencent.mm";

    /**
     * A sample order in the shape the pay call expects; only prepayid is checked after sending.
     */
    private static final String ORDER = "{\"appid\":\"wxapp\",\"partnerid\":\"1900000109\","
            + "\"prepayid\":\"wx201410272009395522657a690389285100\",\"package\":\"Sign=WXPay\","
            + "\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BF\"}";

    private Application app;

    @Before
    public void noWeChatYet() {
        app = RuntimeEnvironment.getApplication();
        // Written directly, so a flag left over from an earlier test cannot make WeChat look
        // installed.
        WeChatMgr.getInstance().mAppInstalled = false;
    }

    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        // Gives the fake package the open SDK version and pay entry meta-data that the SDK looks
        // for in an installed WeChat.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The request that the app last sent to WeChat. */
    private Intent sentToWeChat() {
        // Takes the next started activity, so each call consumes one request. The package check
        // proves the request was aimed at WeChat.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WECHAT, sent.getComponent().getPackageName());
        return sent;
    }

    /** The share request that the app last sent to WeChat. */
    private SendMessageToWX.Req sentShare() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The SDK packs the request into the intent extras, so fromBundle rebuilds it for
        // inspection.
        req.fromBundle(sentToWeChat().getExtras());
        return req;
    }

    /** WeChat's answer, sent as WeChat sends it, to the app's entry activity. */
    private void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // The response is packed the way the SDK packs it. It is then sent through MMessageActV2
        // from a context that reports WeChat's package name, so the intent carries WeChat as its
        // sender.
        resp.toBundle(extras);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = extras;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The token extra is added by hand before the entry activity is built with this intent and
        // handles it.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(entry, intent).setup();
    }

    @Test
    public void isWeChatInstalled() {
        Game.start();
        // The platform arrives as a string: "1" names WeChat, while anything else, such as "x",
        // never counts as installed.
        assertFalse(AppActivity.IsPlatformAppInstalled("1"));
        installWeChat();
        assertTrue(AppActivity.IsPlatformAppInstalled("1"));
        assertFalse(AppActivity.IsPlatformAppInstalled("x"));
    }

    @Test
    public void loginWithoutWeChatFails() {
        Game.start();
        AppActivity.ThirdPartyLogin("1");
        // Without WeChat, login fails with a message for the scripts and also shows a dialog to
        // the player.
        assertEquals(Collections.singletonList("onLoginFail(\"WECHAT\", \"微信客户端未安装,无法授权登录\")"), Game.scriptLines());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void loginBringsWeChatsCodeBack() {
        installWeChat();
        Activity game = Game.start().get();
        // doCfg replaces the app id, so the request sent to WeChat carries "wxcfg" instead of the
        // constant's placeholder.
        WeChatMgr.getInstance().doCfg("{\"AppID\":\"wxcfg\",\"AppSecret\":\"s3cret\",\"PartnerID\":\"1\",\"PayKey\":\"k\"}", game);
        AppActivity.ThirdPartyLogin("1");
        assertEquals("weixin://sendreq?appid=wxcfg", sentToWeChat().getStringExtra("_mmessage_content"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "CODE42";
        // WeChat's success answer with code "CODE42" arrives at WXEntryActivity and reaches the
        // scripts as onLoginSuccess.
        answer(WXEntryActivity.class, resp);

        assertEquals(Collections.singletonList("onLoginSuccess(\"WECHAT\", \"CODE42\")"), Game.scriptLines());
    }

    @Test
    public void shareSendsTextAndBringsTheAnswerBack() {
        installWeChat();
        Game.start();
        // Input with no pipe between platform and content is dropped, and nothing is sent to
        // WeChat.
        AppActivity.ThirdPartyShare("no pipe here");
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Platform 1, then the share JSON. nTarget 1 becomes the request's scene, and with no
        // media or URL the message is plain text.
        AppActivity.ThirdPartyShare("1|{\"nTarget\":1,\"sContent\":\"come and play\"}");
        SendMessageToWX.Req req = sentShare();
        assertEquals(1, req.scene);
        assertEquals("come and play", ((WXTextObject) req.message.mediaObject).text);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        answer(WXEntryActivity.class, resp);
        // A successful share answer carries no data, so the scripts get an empty string.
        assertEquals(Collections.singletonList("onShareComplete(\"WECHAT\", \"\")"), Game.scriptLines());
    }

    @Test
    public void payFailsOnBadJsonAndSucceedsThroughWeChat() {
        installWeChat();
        Game.start();
        AppActivity.ThirdPartyPay("1|not json");
        // Unparseable order data fails before anything is sent, and the failure message ends with
        // the raw input.
        assertEquals(Collections.singletonList("onPayFail(\"WECHAT\", \"订单数据解析失败:not json\")"), Game.scriptLines());

        // Cleared so the next check sees only the success call.
        ShadowLog.clear();
        AppActivity.ThirdPartyPay("1|" + ORDER);
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat().getExtras());
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.errStr = "ok";
        // Pay answers go to WXPayEntryActivity, which handles them as WXEntryActivity does; errStr
        // "ok" becomes the success data.
        answer(WXPayEntryActivity.class, resp);
        assertEquals(Collections.singletonList("onPaySuccess(\"WECHAT\", \"ok\")"), Game.scriptLines());
    }

    /** Records each callback as "name:data". */
    private static class Heard implements ThirdParty.OnLoginListener, ThirdParty.OnShareListener, ThirdParty.OnPayListener {
        /**
         * Filled in call order, so the assertions check both which callbacks ran and in what
         * sequence.
         */
        final List<String> calls = new ArrayList<>();

        public void onLoginStart(ThirdParty.EPLATFORM p, String d) { calls.add("loginStart:" + d); }
        public void onLoginSuccess(ThirdParty.EPLATFORM p, String d) { calls.add("loginSuccess:" + d); }
        public void onLoginCancel(ThirdParty.EPLATFORM p, String d) { calls.add("loginCancel:" + d); }
        public void onLoginFail(ThirdParty.EPLATFORM p, String d) { calls.add("loginFail:" + d); }
        public void onComplete(ThirdParty.EPLATFORM p, String d) { calls.add("shareComplete:" + d); }
        public void onCancel(ThirdParty.EPLATFORM p, String d) { calls.add("shareCancel:" + d); }
        public void onError(ThirdParty.EPLATFORM p, String d) { calls.add("shareError:" + d); }
        public void onPaySuccess(ThirdParty.EPLATFORM p, String d) { calls.add("paySuccess:" + d); }
        public void onPayCancel(ThirdParty.EPLATFORM p, String d) { calls.add("payCancel:" + d); }
        public void onPayFail(ThirdParty.EPLATFORM p, String d) { calls.add("payFail:" + d); }
    }

    @Test
    public void answerCodesMapToCallbacks() {
        installWeChat();
        Game.start();
        WeChatMgr mgr = WeChatMgr.getInstance();
        Heard heard = new Heard();

        // All six login answers below reach the listener stored by this single doLogin, so that
        // listener stays in place after an answer.
        mgr.doLogin(heard);
        mgr.onLoginResp(BaseResp.ErrCode.ERR_OK, "c1");
        // An OK answer with an empty code counts as a cancel with "no token".
        mgr.onLoginResp(BaseResp.ErrCode.ERR_OK, "");
        mgr.onLoginResp(BaseResp.ErrCode.ERR_BAN, null);
        mgr.onLoginResp(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        mgr.onLoginResp(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        mgr.onLoginResp(BaseResp.ErrCode.ERR_COMM, null);
        // ERR_BAN fails with its own text, user cancel and auth denied both cancel, and any other
        // code fails with its number, -1 for ERR_COMM.
        assertEquals(Arrays.asList("loginSuccess:c1", "loginCancel:no token", "loginFail:err ban",
                "loginCancel:user cancel", "loginCancel:user denied", "loginFail:-1"), heard.calls);

        heard.calls.clear();
        mgr.doPay(heard, ORDER);
        mgr.onPayResp(BaseResp.ErrCode.ERR_OK, "a");
        // This second answer is dropped: a pay listener serves one answer only, so each later case
        // needs its own doPay.
        mgr.onPayResp(BaseResp.ErrCode.ERR_OK, "no callback left");
        mgr.doPay(heard, ORDER);
        mgr.onPayResp(BaseResp.ErrCode.ERR_USER_CANCEL, "b");
        mgr.doPay(heard, ORDER);
        mgr.onPayResp(BaseResp.ErrCode.ERR_COMM, "c");
        // Pay maps OK to success, user cancel to cancel and any other code to fail, each carrying
        // the errStr.
        assertEquals(Arrays.asList("paySuccess:a", "payCancel:b", "payFail:c"), heard.calls);

        heard.calls.clear();
        mgr.doShare(heard, share("", "", "hi"));
        mgr.onShareResp(BaseResp.ErrCode.ERR_OK);
        mgr.onShareResp(BaseResp.ErrCode.ERR_USER_CANCEL);
        mgr.onShareResp(BaseResp.ErrCode.ERR_SENT_FAILED);
        // All three answers reach the listener from one doShare. Success and cancel carry no text,
        // while other codes give the number, -3 for ERR_SENT_FAILED.
        assertEquals(Arrays.asList("shareComplete:", "shareCancel:", "shareError:-3"), heard.calls);
    }

    private static ThirdPartyConstant.ShareParam share(String media, String url, String content) {
        ThirdPartyConstant.ShareParam param = new ThirdPartyConstant.ShareParam();
        param.sMedia = media;
        param.sTargetURL = url;
        // The title is fixed; the tests vary only media, URL and content.
        param.sTitle = "title";
        param.sContent = content;
        return param;
    }

    private Class<?> sharedType() {
        // The media object's class shows which kind of message doShare built.
        return sentShare().message.mediaObject.getClass();
    }

    @Test
    public void shareTypeFollowsTheParams() throws Exception {
        installWeChat();
        Game.start();
        // A real 64 by 64 PNG in the files directory, so an image share has a file to read.
        File picture = new File(app.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WeChatMgr mgr = WeChatMgr.getInstance();
        Heard heard = new Heard();

        // A media path wins over a URL, and a URL over plain text: image, then web page, then
        // text.
        assertTrue(mgr.doShare(heard, share(picture.getPath(), "https://example.com", "hi")));
        assertEquals(WXImageObject.class, sharedType());
        assertTrue(mgr.doShare(heard, share("", "https://example.com", "hi")));
        assertEquals(WXWebpageObject.class, sharedType());
        assertTrue(mgr.doShare(heard, share("", "", "hi")));
        assertEquals(WXTextObject.class, sharedType());

        // Through ThirdParty, a missing picture file makes doShare fail as "share failed". The
        // UNKNOWN platform is refused before WeChat is involved at all.
        ThirdParty.getInstance().share(ThirdParty.EPLATFORM.WECHAT, "{\"sMedia\":\"/no/such.png\"}", heard);
        ThirdParty.getInstance().share(ThirdParty.EPLATFORM.UNKNOWN, "{}", heard);
        assertEquals(Arrays.asList("shareError:share failed", "shareError:unsupported platform"), heard.calls);
    }
}
