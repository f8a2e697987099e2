/*
 * Scans QR codes with a ZXingView and asks for the camera permission through EasyPermissions
 * directly. Each onStart requests the permission and then starts the camera and spot detection
 * right away. A later grant starts them again. Decoded text is parsed for a course or lessons
 * marker: a course id goes back via setResult, and a lesson id opens the detail screen. The screen
 * closes after each scan. Back needs two presses within two seconds.
 */
package com.cynolor.kquestions.activity;

import android.Manifest;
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

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivity_old extends KQParActivity
        implements
        EasyPermissions.PermissionCallbacks,
        QRCodeView.Delegate{
    private static final String TAG = "ActionsQRScanActivity";
    /**
     * Set in onCreate and nulled in onDestroy; the lifecycle methods between them rely on it.
     */
    private QRCodeView mQRCodeView;

    /**
     * Permission request code only. The scan result below uses the separate Consts.SCANCOURSE for
     * "scantype".
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission dialog answers asynchronously, so the next two lines run whether or not
        // the camera permission is held yet.
        requestCodeQRCodePermissions();
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onResume() {
        // The scan frame is shown again on each resume, before the superclass call.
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
        mQRCodeView.onDestroy();
        mQRCodeView = null;
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Same parsing as the current scanner: a substring from the marker, split on "/", and
        // exactly three parts, the third used as the id when it is a number of up to nine digits.
        if(result.contains(Consts.REOUTCOURSE)){
            int i = result.indexOf(Consts.REOUTCOURSE);
            String[] course =result.substring(i, result.length()).split("/");
            if(course.length == 3 && course[2].matches("\\d{1,9}"))
            {
                // A number of up to nine digits always fits in an int, so this cannot overflow.
                int courseId= Integer.valueOf(course[2]);
                // A matched code vibrates a second time, on top of the vibration at the start, 200
                // ms each.
                vibrate();
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("scantype",Consts.SCANCOURSE);
                b.putInt("courseId",courseId);
                intent.putExtras(b);
                // The caller reads code 101 with the scantype and courseId extras; they are
                // delivered by the finish below.
                setResult(101,intent);
            }

        }else if(result.contains(Consts.REOUTLESSONS)){
            int i = result.indexOf(Consts.REOUTLESSONS);
            String[] lesson =result.substring(i, result.length()).split("/");
            if(lesson.length == 3 && lesson[2].matches("\\d{1,9}"))
            {
                int lessonsId= Integer.valueOf(lesson[2]);
                vibrate();
                startActivity(PublicLessonsDetailActivity.newInstance(lessonsId,""));
                finish();
            }
        }

        // Reached for every scan, so a code that matches nothing closes the screen with no result
        // set.
        finish();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "open camera error!");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions uses this to dispatch to the granted and denied callbacks and to the
        // annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    /**
     * The camera that onStart started before the permission was there is started again once it is
     * granted. A denial changes nothing here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.scan_str), REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        }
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
     * Starting at 0 makes the first Back press always show the toast.
     */
    private long clickTime = 0; // 记录第一次点击时间

    /**
     * 退出
     */
    private void exit() {
        // Example: a press at t sets clickTime to t. A press at t+1800 finishes; one at t+2100
        // only shows the toast again.
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.exit_message), Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            Log.e(TAG, "exit application");
            finish();
        }
    }
}
