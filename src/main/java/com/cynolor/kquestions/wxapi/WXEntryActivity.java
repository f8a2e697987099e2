/*
 * Receives WeChat SDK callbacks in an activity with no layout. Each incoming intent goes to the
 * IWXAPI, which calls back onReq or onResp. onResp broadcasts a successful authorisation code
 * inside the app and then closes the activity. Subclasses reuse the intent handling and send,
 * overriding onResp.
 */
package com.cynolor.kquestions.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynolor.kquestions.utils.Consts;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录/绑定的回调, 把授权 code 通过 WECHATACTIONBRODCAST 广播交给登录页和"我的"页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the app's WeChat id before handleIntent runs.
        api = WXAPIFactory.createWXAPI(this, Consts.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns the latest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled authorisations, and other response types, send nothing but still
        // close the activity.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            send(Consts.WECHARTLOGIN, ((SendAuth.Resp) resp).code);
        }
        finish();
    }

    /** 通过 WECHATACTIONBRODCAST 广播把微信的回答交给本应用的接收方 */
    protected void send(String type, String code) {
        Intent i = new Intent(Consts.WECHATACTIONBRODCAST);
        i.setPackage(getPackageName());
        // The action name also serves as the key of the extra that holds the type, such as
        // WECHARTLOGIN.
        i.putExtra(Consts.WECHATACTIONBRODCAST, type);
        i.putExtra("code", code);
        sendBroadcast(i);
    }
}
