/*
 * Lists the AR resources bundled with the app and forwards a scanned course back to the screen
 * that opened this one. Views are injected in onCreate, and a permission helper is built there
 * with requestPremissionCallBack. Each onStart asks that helper for permissions again. On success
 * the app cache path is reloaded and the list is rebuilt from two JSON string arrays. On failure
 * the screen closes. The scan button opens a scanner for a result, and onActivityResult passes
 * whatever the scanner returns straight through as this screen's own result.
 */
package com.cynolor.kquestions.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.ARResourseAdapter;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.ARResourse;
import com.cynolor.kquestions.entity.ARSourseDetail;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.PermissionsRequestUtil;
import com.cynolor.kquestions.view.DialogUtils;

import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ARMainActivity extends KQParActivity implements EasyPermissions.PermissionCallbacks {
    @ViewInject(R.id.ar_list_id)
    ListView arlist;
    @ViewInject(R.id.download_txt_id)
    TextView downloadBtn;
    List<ARResourse> arList;
    Map<String,ARSourseDetail> detailList;
    ARResourseAdapter arResourseAdapter;
    /**
     * Request code for the camera request in requestCodeQRCodePermissions; EasyPermissions uses it
     * to rerun that method once the permission is granted.
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_main_layout);
        x.view().inject(this);
        // The helper reports back through requestPremissionCallBack, so that field must already be
        // set here; field initializers run before onCreate, so it is.
        permissionsRequestUtil = PermissionsRequestUtil.newInstants(act,requestPremissionCallBack);
    }
    @Override
    protected void onStart() {
        super.onStart();
        permissionsRequestUtil.requestPremissions(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The usage dialog shows only once, and the flag is cleared before the dialog opens; later
        // visits reach it only through the how-to button.
        if (KQApplication.getInstance().arIsFirstStart()){
            KQApplication.getInstance().changeARFirstStart();
            DialogUtils.getInstance(ctx).showARUsing();
        }
    }
    private final int ARRESOURSECODE=111;
    /**
     * Rebuilds both collections from scratch, so running it again after a later onStart replaces
     * the earlier data rather than adding to it.
     */
    private void getResouse(){
        Gson g = new Gson();
        arList = new ArrayList<>();
        detailList = new HashMap<>();
        String[] arlist = getResources().getStringArray(R.array.ar_list);
        for (String json:arlist){
            ARResourse res = g.fromJson(json,ARResourse.class);
            arList.add(res);
        }
        String[] detaillist = getResources().getStringArray(R.array.ar_detail_list);
        for (String json:detaillist){
            // Each detail entry is trimmed and read leniently, so relaxed JSON in the resource
            // array still parses.
            JsonReader jsonReader = new JsonReader(new StringReader(json.trim()));
            jsonReader.setLenient(true);
            ARSourseDetail res = g.fromJson(jsonReader,ARSourseDetail.class);
            // Only the first resource of each detail is used for the key, so every detail entry
            // must hold at least one resource or get(0) throws.
            ARSourseDetail.ResourcesBean bean = res.getResources().get(0);
            // The key is groupId followed by subId as text; for example, groupId 2 and subId 5
            // give "25". The adapter receives this map to pair list rows with their details.
            detailList.put(""+bean.getGroupId()+bean.getSubId(),res);
        }
        // An empty ar_list array leaves the ListView without an adapter.
        if (arList!=null&&arList.size()!=0){
            refreshData();
        }
    }
    private void refreshData(){
        // A new adapter replaces any earlier one each time data is loaded; the context is passed
        // through a SoftReference.
        arResourseAdapter = new ARResourseAdapter(new SoftReference<>(ctx),arList,detailList,null);
        arlist.setAdapter(arResourseAdapter);
    }
    @Event({R.id.left_btn, R.id.scan_btn_id,R.id.how_using_id,R.id.download_txt_id})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.scan_btn_id:
                // Scanner is opened by implicit action with request code 101; a scanned course comes
                // back in onActivityResult.
                startActivityForResult(new Intent(ActivityIntentCon.SCANACTIVITY), Consts.SCANCODE);
                break;
            case R.id.how_using_id:
                DialogUtils.getInstance(ctx).showARUsing();
                break;
        }
    }

    /** Hands a scanned course on to the course page that opened this screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored and the screen stays open; otherwise the scanner's
        // result code and data are passed on unchanged.
        if (requestCode == Consts.SCANCODE && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    PermissionsRequestUtil.RequestPremissionCallBack requestPremissionCallBack = new PermissionsRequestUtil.RequestPremissionCallBack() {
        @Override
        public void success() {
            // The cache path is reloaded before the resources are read, once storage permission is
            // confirmed.
            KQApplication.getInstance().reloadCachPath();
            getResouse();
        }

        @Override
        public void fiald() {
            finish();
        }
    };

    PermissionsRequestUtil permissionsRequestUtil;
    //权限处理部分
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied, and into reruns of methods marked with @AfterPermissionGranted for
        // the matching code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Once runtime permissions are granted, the flow moves on to the helper's write-settings
        // request.
        permissionsRequestUtil.requestPermissionWriteSettings();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Any denied permission closes the screen.
        finish();
    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        Log.e(TAG,"AfterPermissionGranted------------");
        String[] perms = {Manifest.permission.CAMERA};
        // Camera permission is requested only when it is missing, with the scan rationale string
        // as the explanation.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.scan_str), REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        }
    }
    //权限处理部分
}
