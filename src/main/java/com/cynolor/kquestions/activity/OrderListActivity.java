/*
 * Lists the user's orders and lets an unpaid order be paid again through WeChat. initData has
 * RequestUtils.getOrders work on one shared list, and the adapter redraws that list. Tapping an
 * order with status 0 sends a repay request, and its reply goes to RequestUtils.doWXPay. A
 * broadcast receiver is then registered, so a payment-completed broadcast reloads the orders and
 * shows a success dialog. checkCanPay sets the api field, and it must run before the repay reply
 * arrives; the call order in rePay ensures this.
 */
package com.cynolor.kquestions.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.OrdersAdapter;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.OrderBeans;
import com.cynolor.kquestions.entity.OrdersPlaceBean;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.DialogUtils;
import com.cynolor.kquestions.view.KQToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderListActivity extends KQParActivity{
    /**
     * Tags the repay request so requestSuccess casts its result to OrdersPlaceBean and starts
     * payment.
     */
    private final int REPAYCODE=124;
    @ViewInject(R.id.left_btn)
    public ImageView left_btn;
    @ViewInject(R.id.title_id)
    public TextView title_id;
    @ViewInject(R.id.collectionlist_id)
    private ListView collList;
    private IWXAPI api;
    /**
     * Failure code handed to doWXPay. A payment failure comes back to requestFiald with this code
     * and shows the pay-error toast.
     */
    private final int WXPAYERROR=123;
    /**
     * One list shared by the adapter and getOrders, so a GETORDERLIST success only needs a notify
     * and no copy of the reply.
     */
    private List<OrderBeans.RecordsBean> result=new ArrayList<>();
    OrdersAdapter adapter;
    private final int GETORDERLIST=100;
    public interface RePayOrder{
        void rePay(int orderId);
    }
    /**
     * Sends a request only when checkCanPay passes; for order 42 the body is
     * {"order_id":42,"trade_type":"APP"}. A JSONException is swallowed, and the request still goes
     * out with whatever fields were set.
     */
    RePayOrder rePayOrder=new RePayOrder() {
        @Override
        public void rePay(int orderId) {
            if(checkCanPay()) {
                JSONObject json=new JSONObject();
                try {
                    json.put("order_id",orderId);
                    json.put("trade_type","APP");
                }catch (JSONException e){

                }
                RequestUtils.generaterRquest(requestCallBack, json, REPAYCODE);
            }
        }
    };
    RequestCallBack requestCallBack=new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode){
                case GETORDERLIST:
                    refreshData();
                    break;
                case REPAYCODE:
                    OrdersPlaceBean ordersPlaceBean= (OrdersPlaceBean) result;
                    // Here this is the callback object, not the activity, so a payment failure
                    // reports back to requestFiald below. The receiver is registered only after
                    // payment has been started.
                    RequestUtils.doWXPay(ordersPlaceBean.getRequest(), api,this,WXPAYERROR);
                    registerBoradcastReceiver();
                    break;
                // Code 1 only shows a try-again toast.
                case 1:
                    KQToast.makeText(ctx, getString(R.string.tryagin)).show();
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            if(requestCode==1){

            }else
            if(requestCode==WXPAYERROR)
                KQToast.makeText(ctx,getString(R.string.payerror_str)).show();


        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and injected before init and before the base onCreate, because init
        // uses the views at once.
        setContentView(R.layout.collection_list_layout);
        x.view().inject(this);
        init();
        super.onCreate(savedInstanceState);
    }

    private void init(){
        left_btn.setVisibility(View.VISIBLE);
        title_id.setText(getString(R.string.order_list_str));
        title_id.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.this.finish();
            }
        });
        collList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes the same list the adapter shows.
                if(result!=null){
                    OrderBeans.RecordsBean order=result.get(position);
                    if(order.getOrder_status()==0)//未支付的可以重新支付
                        rePayOrder.rePay(order.getId());
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter is built once. Later calls, such as the one after a payment broadcast, reuse
        // it and only request the orders again.
        if(adapter==null){
            adapter=new OrdersAdapter(new SoftReference<Context>(ctx),result);
            collList.setAdapter(adapter);
        }
        RequestUtils.getOrders(requestCallBack,result,GETORDERLIST);
    }

    private void refreshData(){
        adapter.notifyDataSetChanged();
    }
    private boolean checkCanPay(){
        // Storing the API in the field is a side effect the repay reply depends on, since
        // requestSuccess passes it to doWXPay.
        api = KQApplication.getInstance().getWXapi();
        boolean canPay = false;
        if (api == null)//未取得微信接口
            return false;
        // 微信支付所需的最低SDK版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // A null API returns false without any message, while a supported API level below the
        // threshold shows the can't-pay toast and also returns false.
        if (!isPaySupported) {
            KQToast.makeText(ctx, getString(R.string.cantpay_str)).show();
        }else
            canPay=true;
        return canPay;
    }
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WECHATACTIONBRODCAST");
        // Each repay registers again, so an earlier registration goes first.
        try {
            // Unregistering a receiver that was never registered throws; this happens on the first
            // repay and is ignored.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        //注册广播
        Utils.registerOwnReceiver(this, mBroadcastReceiver, myIntentFilter);
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only an extra equal to WECHARTPAY reloads the orders and shows the success dialog;
            // any other value is ignored.
            if (action.equals("WECHATACTIONBRODCAST")) {
                String actionType = intent.getStringExtra("WECHATACTIONBRODCAST");
                if (!TextUtils.isEmpty(actionType) && "WECHARTPAY".equals(actionType)) {
                    OrderListActivity.this.initData();
                    DialogUtils.getInstance(ctx).showPaySuccessDialog();
                }
            }

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because the receiver is registered only after a repay reply has arrived.
            unregisterReceiver(mBroadcastReceiver);
        }catch (Exception e){

        }

    }
}
