/*
 * Receives WeChat's reply intent and lets the SDK decode it into a response object. The result is
 * forwarded to WeChatMgr by response type, and the activity closes at once without showing a view.
 */
package org.lieguoqibing.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.ThirdPartyConstant;
import org.cocos2dx.javascript.wechat.WeChatMgr;

/**
 * WeChat returns its login and share answers here; they go on to WeChatMgr.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent decodes the reply and hands it to onResp before finish runs.
        WXAPIFactory.createWXAPI(this, ThirdPartyConstant.WX_APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Login answers carry the auth code, pay answers their errStr, and share answers only the
        // error code. Any other response type is dropped.
        if (resp instanceof SendAuth.Resp) {
            WeChatMgr.getInstance().onLoginResp(resp.errCode, ((SendAuth.Resp) resp).code);
        } else if (resp instanceof SendMessageToWX.Resp) {
            WeChatMgr.getInstance().onShareResp(resp.errCode);
        } else if (resp instanceof PayResp) {
            WeChatMgr.getInstance().onPayResp(resp.errCode, resp.errStr);
        }
    }
}
