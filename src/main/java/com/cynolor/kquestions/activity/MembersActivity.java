/*
 * Shows a list of membership offers and lets the user buy one through WeChat Pay.
 * RequestUtils.getMembers fills the shared result list, and requestSuccess then refreshes the
 * adapter. The adapter gets this activity as its click listener, so a tap on a recharge_btn
 * reaches onClick with the member id in the view's tag. onClick builds an order with petJSON and
 * posts it under ORDERPLACE, and requestSuccess checks WeChat support before handing the order to
 * doWXPay. Payment success comes back as a broadcast that mBroadcastReceiver turns into a dialog;
 * the receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.MembersAdapter;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.MembersBean;
import com.cynolor.kquestions.entity.OrdersPlaceBean;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.utils.ViewUtil;
import com.cynolor.kquestions.view.DialogUtils;
import com.cynolor.kquestions.view.KQToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MembersActivity extends KQParActivity implements RequestCallBack,View.OnClickListener {
    MembersAdapter adapter;
    @ViewInject(R.id.collectionlist_id)
    private ListView collList;
    @ViewInject(R.id.the_scroll_view_id)
    public ScrollView scrollView;
    @ViewInject(R.id.service_agreement_id)
    private TextView agreementBtn;
    @ViewInject(R.id.left_btn)
    public ImageView left_btn;
    @ViewInject(R.id.title_id)
    public TextView title_id;
    /**
     * doWXPay is given this code, and it is the only code requestFiald reacts to, so a failed
     * member load or order placement shows no message.
     */
    private final int WXPAYERROR=123;
    public static Intent newIntent() {
        return new Intent(ActivityIntentCon.MEMBERSACTIVITY);
    }
    /**
     * The same list instance is handed to both the adapter and getMembers, so it has to be changed
     * in place and never reassigned, or the adapter and the click listener would read a stale
     * list.
     */
    private List<MembersBean> result = new ArrayList<MembersBean>();
    private final int GETMEMBERS = 100;
    private final int ORDERPLACE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.members_list_layout);
        x.view().inject(this);
        init();
        super.onCreate(savedInstanceState);
        registerBoradcastReceiver();
    }
    private IWXAPI api;
    private void init(){
        left_btn.setVisibility(View.VISIBLE);
        title_id.setText(getString(R.string.recharge_str));
        title_id.setVisibility(View.VISIBLE);
        agreementBtn.setOnClickListener(this);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto result, because the adapter is built over this same
                // list.
                MembersBean bean = result.get(position);
                Intent intent = new Intent(ActivityIntentCon.COURSEDETAILACTIVITY);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so closing the screen still completes if
        // the receiver was never registered.
        try{
            unregisterReceiver(mBroadcastReceiver);
        }catch(Exception e){}
    }

    @Override
    protected void initData() {
        super.initData();
        // Passing this as the listener is how the recharge buttons inside each row reach onClick;
        // the adapter only gets a SoftReference to the context.
        adapter = new MembersAdapter(new SoftReference<Context>(ctx), result, this);
        collList.setAdapter(adapter);
        RequestUtils.getMembers(this, result, GETMEMBERS);
    }

    /**
     * The list sits inside a ScrollView, so after the data changes its height is recomputed to fit
     * every row; the finally block returns to the top even if resizing throws.
     */
    private void refreshData(){
        try{
            adapter.notifyDataSetChanged();
            ViewUtil.setListViewHeightBasedOnChildren(collList);
        }catch(Exception e){
        }finally {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch(requestCode){
            case GETMEMBERS:
                refreshData();
                break;
            case ORDERPLACE:
                OrdersPlaceBean ordersPlaceBean = (OrdersPlaceBean)result;
                // checkCanPay also stores the WeChat API object in api, so it must run before
                // doWXPay reads that field.
                if(checkCanPay()){
                    RequestUtils.doWXPay(ordersPlaceBean.getRequest(),api,this,WXPAYERROR);
                }
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        switch(requestCode){
            case WXPAYERROR:
                KQToast.makeText(ctx,getString(R.string.payerror_str)).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.service_agreement_id:
                startActivity(WebViewHtmlFactoryActivity.newInstance(0));
                break;
            case R.id.recharge_btn:
                // The adapter must tag each recharge button with an Integer member id; unboxing
                // throws if the tag is null or of another type.
                int mId = (Integer)v.getTag();
                JSONObject parms = petJSON(mId);
                RequestUtils.ordersPlace(MembersActivity.this,parms,ORDERPLACE);
                break;
        }
    }

    @Event(value={R.id.scroll_bottom_id})
    private void click(View v){
        switch(v.getId()){
            case R.id.scroll_bottom_id:
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                break;
        }
    }


    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WECHATACTIONBRODCAST");
        Utils.registerOwnReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WECHATACTIONBRODCAST")) {
                String actionType = intent.getStringExtra("WECHATACTIONBRODCAST");
                if (!TextUtils.isEmpty(actionType)) {
                    // Only the "WECHARTPAY" type opens the success dialog; an empty or different
                    // extra is ignored.
                    if ("WECHARTPAY".equals(actionType)) {
                        DialogUtils.getInstance(ctx).showPaySuccessDialog();
                    }
                }
            }
        }
    };

    /**
     * For mId 7 the result is
     * {"order":{"uid":…,"payment_method":"2","product_type":"2","trade_type":"APP","products":[{"related_id":7,"amount":1}]}}.
     * Because "order" is attached last, a failure in any earlier put returns an empty object.
     */
    private JSONObject petJSON(int mId){
        JSONObject object = new JSONObject();
        try{
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uid",KQApplication.getInstance().getUserId());
            jsonObj.put("payment_method", "2");
            jsonObj.put("product_type","2");
            jsonObj.put("trade_type","APP");
            JSONArray products = new JSONArray();
            JSONObject product = new JSONObject();
            product.put("related_id",mId);
            product.put("amount",1);
            products.put(product);
            jsonObj.put("products",products);
            object.put("order",jsonObj);
        }catch(Exception e){

        }
        return object;
    }

    private boolean checkCanPay(){
        boolean issucess = false;
        // A null API object returns false with no toast, so the purchase silently does nothing.
        api = KQApplication.getInstance().getWXapi();
        if (api != null) {
            // lowest installed WeChat API level that supports payment
            boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
            if(!isPaySupported){
                KQToast toast = KQToast.makeText(ctx, getString(R.string.cantpay_str));
                toast.show();
            }else {
                issucess = true;
            }
        }
        return issucess;
    }

}
