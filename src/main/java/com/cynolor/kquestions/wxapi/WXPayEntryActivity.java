package com.cynolor.kquestions.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynolor.kquestions.utils.Consts;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付的回调; 接收方把 WECHARTPAY 广播当作支付成功, 所以只在 errCode 为 ERR_OK 时发送
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Consts.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent i = new Intent(Consts.WECHATACTIONBRODCAST);
            i.setPackage(getPackageName());
            i.putExtra(Consts.WECHATACTIONBRODCAST, Consts.WECHARTPAY);
            i.putExtra("errCode", resp.errCode);
            sendBroadcast(i);
        }
        finish();
    }
}
