/*
 * Scans QR codes with a ZXingView. Each onStart asks PermissionsRequestUtil for permissions; its
 * success callback starts the camera and spot detection, and its failure closes the screen. A
 * decoded text is searched for a course marker or a lessons marker. A course id goes back to the
 * caller as a result, while a lesson id opens the lesson detail screen. The screen finishes after
 * every decoded scan, whether it matched or not. Back must be pressed twice within two seconds to
 * leave.
 */
package com.cynolor.kquestions.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.PermissionsRequestUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivity extends KQParActivity
        implements
        QRCodeView.Delegate,
        EasyPermissions.PermissionCallbacks{
    private static final String TAG = "ActionsQRScanActivity";
    private QRCodeView mQRCodeView;

    /**
     * The request code for the camera permission.
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 102;

    /**
     * Created in onCreate with requestPremissionCallBack and used again from onStart and
     * onPermissionsGranted.
     */
    PermissionsRequestUtil permissionsRequestUtil;
    Activity act;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        act = ScanActivity.this;
        permissionsRequestUtil = PermissionsRequestUtil.newInstants(act, requestPremissionCallBack);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on creation. onStop stops the camera and only the
        // success callback starts it, so returning to the screen goes through this path again.
        permissionsRequestUtil.requestPremissions(0);
    }

    PermissionsRequestUtil.RequestPremissionCallBack requestPremissionCallBack = new PermissionsRequestUtil.RequestPremissionCallBack() {
        @Override
        public void success() {
            mQRCodeView.startCamera();
            mQRCodeView.startSpot();
        }

        @Override
        public void fiald() {
            finish();
        }
    };

    @Override
    protected void onResume() {
        mQRCodeView.showScanRect();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The view is released and nulled last, after which no callback may touch mQRCodeView.
        mQRCodeView.onDestroy();
        mQRCodeView = null;
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // The text from the marker onward is split on "/". For example "x/route/courses/42" gives
        // ["route","courses","42"], so course[2] is 42. Any extra path segment makes more than
        // three parts, and a third part that is no number of up to nine digits is not an id: such
        // codes are ignored.
        if(result.contains(Consts.REOUTCOURSE)){
            int i = result.indexOf(Consts.REOUTCOURSE);
            String[] course =result.substring(i, result.length()).split("/");
            if(course.length == 3 && course[2].matches("\\d{1,9}"))
            {
                // Nine digits at most is 999,999,999, which is below the int maximum of
                // 2,147,483,647, so the parse cannot overflow.
                int courseId= Integer.valueOf(course[2]);
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("scantype",Consts.SCANCOURSE);
                b.putInt("courseId",courseId);
                intent.putExtras(b);
                // The caller reads code 101 together with the scantype and courseId extras; the
                // final finish delivers them.
                setResult(101,intent);
            }

        }else if(result.contains(Consts.REOUTLESSONS)){
            int i = result.indexOf(Consts.REOUTLESSONS);
            String[] lesson =result.substring(i, result.length()).split("/");
            if(lesson.length == 3 && lesson[2].matches("\\d{1,9}"))
            {
                int lessonsId= Integer.valueOf(lesson[2]);
                // The lesson route opens the detail screen instead of returning a result to the
                // caller.
                startActivity(PublicLessonsDetailActivity.newInstance(lessonsId,""));
                finish();
            }
        }

        // Reached for every scan. A code that matches nothing leaves no result set, so the caller
        // gets the default cancelled result.
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "open camera error!");

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * 按下返回或退出销毁当前的activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starting at 0 means the first Back press always shows the toast, because the current time
     * minus 0 is far above 2000.
     */
    private long clickTime = 0; // 记录第一次点击时间

    /**
     * 退出
     */
    private void exit() {
        // Example: a press at t shows the toast and sets clickTime to t. A second press at t+1500
        // finishes; one at t+2500 shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.exit_message), Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            Log.e(TAG, "exit application");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handing the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied and rerun the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    /**
     * 该权限请求成功回调
     * @param requestCode
     * @param list
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // After a grant, the write-settings permission is requested next.
        permissionsRequestUtil.requestPermissionWriteSettings();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        finish();
    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        Log.e(TAG, "AfterPermissionGranted------------");
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.scan_str), REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        }
    }
}
