/*
 * Shows the signed-in user's profile and lets them edit it: nickname, email, city, grade, avatar,
 * phone binding and WeChat binding. Every screen value is read from the user cached in
 * KQApplication by refreshUserInfo. Each edit is sent through RequestUtils with this fragment as
 * callback, and the reply comes back to requestSuccess or requestFiald keyed by a request code.
 * The fields nickName, email, cityInfo, grade_type and grade_year hold only the value being
 * edited, and getUpdateInfo clears them once the request body is built. A broadcast receiver,
 * registered in onActivityCreated and unregistered in onDestroy, handles WeChat login and payment
 * results.
 */
package com.cynolor.kquestions.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.UPToken;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.QINiuUploadManager;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.SelecterUtil;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.utils.Xutils;
import com.cynolor.kquestions.view.KQToast;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.mine_fragment)
public class MineFragment extends BaseFragment implements View.OnClickListener, SelecterUtil.SelecterCallback, RequestCallBack {
    /**
     * Tag for log lines written by this fragment.
     */
    String TAG = MineFragment.class.getName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes for runtime permissions; only the storage code leads to an action in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 7;
    /**
     * Pending edit values; a null or empty string, or -1 for the two grade ints, means the field
     * is left out of the next update.
     */
    String nickName;
    String email;
    String cityInfo;
    int grade_type = -1;
    int grade_year = -1;
    /**
     * Host activity, captured in onCreate and used for toasts, dialogs, the permission check and
     * unregistering the receiver.
     */
    Activity ctx;
    /**
     * Snapshot of the cached user, replaced on every refreshUserInfo call.
     */
    User user;
    UPToken upToken;
    @ViewInject(R.id.aouth_id)
    private ImageView imageView;
    @ViewInject(R.id.is_vip_img)
    private ImageView isVipImg;
    @ViewInject(R.id.user_role_remark)
    private TextView user_role_remark;
    /**
     * Request codes that route callbacks; they must stay distinct because requestSuccess and
     * requestFiald switch on them.
     */
    final int SELECT_PIC_BY_PICK_PHOTO = 121;
    private final int REFRESHUSERINFO = 0;
    private final int UPDATEUSERINFOCODE = 2;
    private String mParam1;
    private String mParam2;

    @ViewInject(R.id.city_id)
    private TextView mCityTxt;
    @ViewInject(R.id.email_id)
    private TextView mEmailTxt;
    @ViewInject(R.id.grade_id)
    private TextView mGradeTxt;
    @ViewInject(R.id.wechart_id)
    private TextView mWeChartTxt;
    @ViewInject(R.id.nicknameedt_id)
    private TextView nickNameTxt;
    @ViewInject(R.id.phone_id)
    private TextView phoneTxt;
    @ViewInject(R.id.goon_pay_id)
    private ImageView goon_pay_id;
    @ViewInject(R.id.perfect_phone_id)
    private ImageView perfect_phone_id;
    @ViewInject(R.id.thephonelayout_id)
    private LinearLayout thephonelayout_id;
    @ViewInject(R.id.my_order_id)
    private TextView mMyOrderTxt;
    /**
     * Plain flag with a getter and setter; nothing in this fragment reads it.
     */
    private boolean isShowView = false;
    /**
     * Receives the WeChat action broadcast; the extra named by the action itself says whether it
     * was a login or a payment.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Consts.WECHATACTIONBRODCAST)) {
                String actionType = intent.getStringExtra(Consts.WECHATACTIONBRODCAST);
                if (!TextUtils.isEmpty(actionType)) {
                    if (Consts.WECHARTLOGIN.equals(actionType)) {
                        // The login code from WeChat is sent with the current user id to bind the
                        // account, and the outcome goes to this inner callback rather than the
                        // fragment's own.
                        String code = intent.getStringExtra("code");
                        RequestUtils.doLoginWithWeChart(code, KQApplication.getInstance().getUserId() + "",
                                getActivity(), true, REFRESHUSERINFO, new RequestCallBack() {
                                    @Override
                                    public void requestSuccess(int requestCode, Object result) {
                                        if (requestCode == REFRESHUSERINFO) {
                                            refreshUserInfo();
                                        }
                                    }

                                    @Override
                                    public void requestFiald(int requestCode, Object result) {
                                        KQToast.makeText(ctx, getString(R.string.bindwechat_error)).show();
                                    }
                                });
                    } else if (Consts.WECHARTPAY.equals(actionType)) {
                        //微信支付成功
                        refershUserData();
                    }
                }
            }
        }
    };

    public boolean isShowView() {
        return isShowView;
    }

    public void setShowView(boolean showView) {
        isShowView = showView;
    }

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the arguments Bundle so they are restored into mParam1 and mParam2
     * in onCreate, even after the fragment is recreated.
     */
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        ctx = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return x.view().inject(this, inflater, container);
    }


    /**
     * Left returning null because the view comes from the injection in onCreateView.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, so ctx and the injected views are both ready; the
        // receiver is registered only after the first fill of the screen.
        inintView();
        registerBoradcastReceiver();
    }

    /**
     * refreshUserInfo must come first because it assigns user, which the phone check reads.
     */
    private void inintView() {
        refreshUserInfo();
        // The phone row is clickable only when the user has no phone at this moment; a later
        // binding does not remove the listener.
        if (TextUtils.isEmpty(user.getPhone())) {
            thephonelayout_id.setOnClickListener(this);
        }
        bingImage();
    }

    /**
     * Reads the user again from KQApplication instead of the user field, and loads the avatar as a
     * circular image with the default head picture shown while loading and on error.
     */
    private void bingImage() {
        User user = KQApplication.getInstance().getUserInfo();
        Xutils.getInstance().bindCircularImage(imageView, user.getAvatar_url(), true, 5, R.mipmap.user_head, R.mipmap.user_head);
    }

    private void refershUserData() {
        RequestUtils.refershUserData(this, REFRESHUSERINFO);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only shows the order badge; nothing here hides it again when the flag is cleared.
        if (KQApplication.getInstance().isHasNewOrder()) {//有新订单
            goon_pay_id.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the cached user into every text view; it is the single place the screen is filled, so
     * each success path calls it.
     */
    private void refreshUserInfo() {
        user = KQApplication.getInstance().getUserInfo();
        mGradeTxt.setText(KQApplication.getInstance().getGradeInfo());
        mCityTxt.setText(user.getCity());
        mEmailTxt.setText(user.getEmail());
        nickNameTxt.setText(user.getNick());
        checkUserRole();
        // Without a phone the row shows a prompt and an arrow, and tapping it opens the bind-phone
        // screen.
        if (!TextUtils.isEmpty(user.getPhone())) {
            phoneTxt.setText(user.getPhone());
            perfect_phone_id.setVisibility(View.GONE);
        } else {
            phoneTxt.setText(getString(R.string.bindphone_str));
            perfect_phone_id.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(user.getOpen_id())) {
            mWeChartTxt.setText(getString(R.string.wechatbinded));
        } else
            mWeChartTxt.setText(getString(R.string.nowechatbinded));
        // imageView is injected, so the avatar is redrawn only once injection has happened.
        if (imageView != null) {
            bingImage();
        }
    }

    /**
     * Only a user with at least one subscription gets the crown and a remark; the first
     * subscription's end date is the one shown.
     */
    private void checkUserRole() {
        if (user.getSubscriptions() == null || user.getSubscriptions().size() == 0)
            return;
        isVipImg.setImageResource(R.mipmap.crown);
        String text = "";
        String endDate = user.getSubscriptions().get(0).getPeriod_end();
        if ("1".equals(user.getUtype())) {
            text = getString(R.string.vip_teacher_str);
        } else if ("0".equals(user.getUtype())) {
            text = getString(R.string.vip_student_str);
        }
        // The remark is written only for an eight-character end date, split 4/2/2: for example
        // "12345678" becomes "1234年56月78日" and is put into the role text's format slot. For a
        // utype other than "0" or "1" the format text is empty, so the remark becomes empty too.
        if (endDate.length() == 8) {
            endDate = endDate.substring(0, 4) + "年" + endDate.substring(4, 6) + "月" + endDate.substring(6, 8) + "日";
            user_role_remark.setText(String.format(text, endDate));
        }
    }

    /**
     * xUtils binds clicks on all these ids to this method; the phone row is handled by onClick
     * instead.
     */
    @Event(value = {R.id.nicknameedt_id, R.id.grade_lay_id, R.id.city_lay_id, R.id.download_lay_id, R.id.collectionlayout_id, R.id.edit_nickname_id, R.id.talk_lay_id,
            R.id.wechart_lay_id, R.id.setting_btn, R.id.email_lay_id,R.id.members_btn_id,R.id.aouth_id,
            R.id.my_order_lay_id})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.talk_lay_id:
                // Each screen is opened through an action string from ActivityIntentCon; the
                // variable i declared here is reused by the later cases.
                Intent i = new Intent(ActivityIntentCon.TALKACTIVITY);
                startActivity(i);
                break;
            case R.id.nicknameedt_id:
            case R.id.edit_nickname_id:
                changeNickName();
                break;
            case R.id.setting_btn:
                i = new Intent(ActivityIntentCon.SETTINGACTIVITY);
                startActivity(i);
                break;
            case R.id.aouth_id:
                // The avatar tap checks storage permission before opening the picker.
                checkPre();
                break;
            case R.id.wechart_lay_id:
                RequestUtils.WXLogin();
                break;
            case R.id.email_lay_id:
                changeEmail();
                break;
            case R.id.my_order_lay_id:
                i = new Intent(ActivityIntentCon.ORDERLISTACTIVITY);
                startActivity(i);
                break;
            case R.id.collectionlayout_id:
                i = new Intent(ActivityIntentCon.COLLECTIONACTIVITY);
                startActivity(i);
                break;
            case R.id.download_lay_id:
                i = new Intent(ActivityIntentCon.POLYVDOWNLOADLISTACTIVITY);
                startActivity(i);
                break;
            case R.id.members_btn_id:
                i = new Intent(ActivityIntentCon.MEMBERSACTIVITY);
                startActivity(i);
                break;

            case R.id.grade_lay_id:
                showGradeSelecter();
                break;
            case R.id.city_lay_id:
                showCitySelecter();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the picker at once if storage write is granted; otherwise it asks, and
     * onRequestPermissionsResult opens the picker on a grant. A denial does nothing.
     */
    private void checkPre() {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
        } else {
            choosePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意
                choosePhoto();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks any app that offers image content to return one; the result arrives in onActivityResult
     * under SELECT_PIC_BY_PICK_PHOTO.
     */
    void choosePhoto() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image is not uploaded here: the pick Intent is first handed to RequestUtils,
        // and requestSuccess later casts its result back to an Intent for doPhoto.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_PIC_BY_PICK_PHOTO:
                    requestUploadAvatar(requestCode, data);
                    break;
            }
        } else if (resultCode == Consts.BINGPHONE) {
            try {
                Bundle b = data.getExtras();
                if (b != null) {
                    String phone = b.getString("bindPhone");
                    if (!TextUtils.isEmpty(phone)) {
                        refreshUserInfo();
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "获取bindPhone失败了", e);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the picked Uri to a file path, accepts only names ending in .png, .PNG, .jpg or
     * .JPG (so "a.Jpg" is rejected), then uploads the file with the application's stored resource
     * name and token.
     */
    private void doPhoto(int requestCode, Intent data, String upkey, String uptoken) {
        Uri photoUri = null;
        String picPath = null;
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            if (data == null) {
                Toast.makeText(ctx, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(ctx, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // A path that cannot be resolved leaves picPath null, and the extension check below
        // rejects it.
        try {
            picPath = Utils.getImageAbsolutePath(getActivity(), photoUri);
        } catch (Exception e) {
            Log.e("TAG", "eroro", e);
        }
        if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG")
                || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
        } else {
            Toast.makeText(ctx, "选择图片文件不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Touching outside closes the dialog without stopping the upload; the completion handler
        // dismisses it either way.
        final ProgressDialog pd = ProgressDialog.show(ctx, null, "正在上传图片，请稍候...");
        pd.setCanceledOnTouchOutside(true);
        UpProgressHandler upProgressHandler = new UpProgressHandler() {
            public void progress(java.lang.String key, double percent) {
            }
        };
        // The progress handler does nothing, so the dialog text is the only feedback until
        // completion.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, upProgressHandler, null);
        QINiuUploadManager.newInstance().put(
                picPath,
                KQApplication.res_name,
                KQApplication.uptoken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (!isAdded()) {
                            // The screen was left during the upload: its dialog went with it.
                            return;
                        }
                        // Only the HTTP OK status counts as success; success re-fetches the user
                        // so the new avatar URL reaches bingImage through refreshUserInfo.
                        if (Consts.HTTPOK == info.statusCode) {
                            if (pd != null) {
                                pd.dismiss();
                            }
                            KQToast.makeText(ctx, getString(R.string.upsuccess_str)).show();
                            refershUserData();
                        } else {
                            //上传失败
                            if (pd != null) {
                                pd.dismiss();
                            }
                            KQToast.makeText(ctx, getString(R.string.upimgerror)).show();
                        }
                    }
                }, uploadOptions);
    }

    /**
     * A fresh SelecterUtil is built for each tap with this fragment as callback, so the choice
     * comes back to gradeSelect or selected.
     */
    private void showGradeSelecter() {
        SelecterUtil.initNewSelecterUtil(getActivity(), this).showGradeSelecter(mGradeTxt);
    }

    private void showCitySelecter() {
        SelecterUtil.initNewSelecterUtil(getActivity(), this).showCitySelecter(mCityTxt);
    }

    @Override
    public void selected(String selectedResult) {
        cityInfo = selectedResult;
        updateUserInfo();

    }

    @Override
    public void gradeSelect(String selectResult) {
        if (!TextUtils.isEmpty(selectResult)) {
            try {
                String[] result = selectResult.split(",");
                grade_type = Integer.valueOf(result[0]);
                grade_year = Integer.valueOf(result[1]);
                updateUserInfo();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a one-element list holding {"user": {...}} with only the pending fields that are set,
     * e.g. after an email edit just {"user":{"email":"x"}}. The finally block clears every pending
     * field, so the next edit sends only its own field.
     */
    private List<JSONObject> getUpdateInfo() {
        List<JSONObject> updateInfo = new ArrayList<>();
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(nickName)) {
                jsonObj.put("nick", nickName);
            }
            if (!TextUtils.isEmpty(email)) {
                jsonObj.put("email", email);
            }
            if (!TextUtils.isEmpty(cityInfo)) {
                jsonObj.put("city", cityInfo);
            }
            if (grade_type != -1) {
                jsonObj.put("grade_type", grade_type);
            }
            if (grade_year != -1) {
                jsonObj.put("grade_year", grade_year);
            }

            object.put("user", jsonObj);
            updateInfo.add(object);
        } catch (Exception e) {
            // If a put throws, the list is returned without the object and the pending fields are
            // cleared here as well as in finally.
            cityInfo = null;
            email = null;
            nickName = null;
            grade_type = -1;
            grade_year = -1;
        } finally {
            cityInfo = null;
            email = null;
            nickName = null;
            grade_type = -1;
            grade_year = -1;
        }
        return updateInfo;
    }

    private void requestUploadAvatar(int requestCode, final Intent data) {
        RequestUtils.requestUploadAvatar(this, requestCode, data);
    }

    /**
     * The request body is built, and the pending fields cleared, before the request is sent; the
     * reply arrives under UPDATEUSERINFOCODE.
     */
    private void updateUserInfo() {
        RequestUtils.updateUserInfo(this, UPDATEUSERINFOCODE, getUpdateInfo());
    }

    /**
     * Reuses the generic text-input dialog; only selected is used, and gradeSelect is left empty.
     */
    private void changeEmail() {
        Utils.changeEmailDialog(ctx, new SelecterUtil.SelecterCallback() {
            @Override
            public void selected(String selectedResult) {
                email = selectedResult;
                updateUserInfo();
            }

            @Override
            public void gradeSelect(String selectResult) {

            }
        }, getString(R.string.change_email_str));
    }

    /**
     * Same dialog as the email edit with another title; the entered text becomes the pending
     * nickname.
     */
    private void changeNickName() {

        Utils.changeEmailDialog(ctx, new SelecterUtil.SelecterCallback() {
            @Override
            public void selected(String selectedResult) {
                nickName = selectedResult;
                updateUserInfo();
            }

            @Override
            public void gradeSelect(String selectResult) {

            }
        }, getString(R.string.changenick_str));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters through ctx, the context passed to registerOwnReceiver; an exception,
            // such as one from a receiver that was never registered, is ignored.
            ctx.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }

    }

    /**
     * Handles only the phone row, whose listener is set in inintView when no phone is bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thephonelayout_id:
                startActivityForResult(new Intent(ActivityIntentCon.BINDPHONEACTIVITY), Consts.BINGPHONE);
                break;
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode) {
            // The avatar request returns the original pick Intent as its result, and this cast
            // depends on that.
            case SELECT_PIC_BY_PICK_PHOTO:
                Intent data = (Intent) result;
                doPhoto(requestCode, data, KQApplication.res_name, KQApplication.uptoken);
                break;
            case UPDATEUSERINFOCODE:
                // The update request is expected to have refreshed the cached user, so the
                // nickname is shown from it before the full refresh.
                user = KQApplication.getInstance().getUserInfo();
                nickNameTxt.setText(user.getNick());
                KQToast.makeText(ctx, getString(R.string.updateinfo_success_str)).show();
                refreshUserInfo();
                break;
            case REFRESHUSERINFO:
                refreshUserInfo();
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        // Every failed request shows the same generic failure toast.
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO:
                KQToast.makeText(ctx, getString(R.string.actionfiald_str)).show();
                break;
            case UPDATEUSERINFOCODE:
                KQToast.makeText(ctx, getString(R.string.actionfiald_str)).show();
                break;
            case REFRESHUSERINFO:
                KQToast.makeText(ctx, getString(R.string.actionfiald_str)).show();
                break;
        }
    }

    /**
     * Listens only for the WeChat action; the receiver reads an extra to tell login from payment.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Consts.WECHATACTIONBRODCAST);
        Utils.registerOwnReceiver(ctx, mBroadcastReceiver, myIntentFilter);
    }
}
