package com.cynolor.kquestions.wxapi;

import com.cynolor.kquestions.utils.Consts;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付的回调; 接收方把 WECHARTPAY 广播当作支付成功, 所以只在 errCode 为 ERR_OK 时发送
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Payments carry no code, so the extra is null.
            send(Consts.WECHARTPAY, null);
        }
        finish();
    }
}
