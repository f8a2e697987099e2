/*
 * Shows a bottom popup of share targets and, when the user taps one, builds a Umeng ShareAction
 * from the ShareBean given to show. show must run before any click, because it creates the window,
 * stores the bean and wires each button to onClick. onClick maps the tapped view id to a WeChat or
 * QQ platform, adds only the bean fields that are non-empty, starts the share and closes the
 * window. Share results reach the caller through an inner relay listener, which forwards them only
 * if the caller supplied a listener.
 */
package com.talnodex.library.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talnodex.library.R;
import com.talnodex.library.bean.ShareBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享弹出框
 */

public class SharePopupWindow implements View.OnClickListener {

    private Activity mContext; // 上下文对象
    private PopupWindow popupWindow; // 弹出窗

    private Button cancle; // 取消按钮
    private LinearLayout wxCircleLL; // 微信朋友圈
    private LinearLayout wxFriendLL; // 微信好友
    private LinearLayout qqFriendLL; // qq好友
    private LinearLayout qqSpaceLL; // qq空间

    /**
     * Set by each show call and read by onClick, so a later show replaces the bean that the next
     * click shares.
     */
    private ShareBean shareBean;

    /**
     * May be null; the relay below then drops share results.
     */
    private UMShareListener shareListener = null;

    public SharePopupWindow(Activity context, UMShareListener shareListener) {
        mContext = context;
        this.shareListener = shareListener;
    }

    /**
     * Relay passed to every share, so callers may pass a null listener; each callback forwards
     * only when shareListener is set.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (null != shareListener) {
                shareListener.onResult(share_media);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (null != shareListener) {
                shareListener.onError(share_media, throwable);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (null != shareListener) {
                shareListener.onCancel(share_media);
            }
        }
    };

    public void show(ShareBean shareBean) {
        this.shareBean = shareBean;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each show inflates a fresh layout and builds a new PopupWindow, replacing the references
        // held in these fields from any earlier call.
        View view = inflater.inflate(R.layout.popuwindow_tjxy, null);
        // 设置弹出框的大小
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background drawable is set so the focusable window can be dismissed by touching
        // outside it or pressing back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 可以点击
        popupWindow.setTouchable(true);
        // 设置背景的动画
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // 初始化控件
        cancle = (Button) view.findViewById(R.id.cancle);
        // These are the ids that onClick compares against to pick a platform.
        wxCircleLL = (LinearLayout) view.findViewById(R.id.wxCircleLL);
        wxFriendLL = (LinearLayout) view.findViewById(R.id.wxFriendLL);
        qqFriendLL = (LinearLayout) view.findViewById(R.id.qqFriendLL);
        qqSpaceLL = (LinearLayout) view.findViewById(R.id.qqSpaceLL);
        // 事件
        cancle.setOnClickListener(this);
        wxCircleLL.setOnClickListener(this);
        wxFriendLL.setOnClickListener(this);
        qqFriendLL.setOnClickListener(this);
        qqSpaceLL.setOnClickListener(this);
        // 弹出窗口显示在底部
        popupWindow.showAtLocation(cancle, Gravity.BOTTOM, 0, 0);
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onClick(View v) {
        SHARE_MEDIA shareMedia = null;
        int id = v.getId();
        // Cancel only closes the window; every other clicked view takes the share branch.
        if (id == R.id.cancle) {
            popupWindow.dismiss();
        } else {
            if (id == R.id.wxCircleLL) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if (id == R.id.wxFriendLL) {
                shareMedia = SHARE_MEDIA.WEIXIN;
            } else if (id == R.id.qqFriendLL) {
                shareMedia = SHARE_MEDIA.QQ;
            } else if (id == R.id.qqSpaceLL) {
                shareMedia = SHARE_MEDIA.QZONE;
            }
            ShareAction shareAction = new ShareAction(mContext).setPlatform(shareMedia);
            // Each field is added only when present, so a bean with just a title and a target URL
            // shares those two alone.
            if (!TextUtils.isEmpty(shareBean.getContent())) {
                shareAction.withText(shareBean.getContent());
            }
            if (!TextUtils.isEmpty(shareBean.getTitle())) {
                shareAction.withTitle(shareBean.getTitle());
            }
            // A network image URL wins over the drawable resource, and a drawer id of 0 means no
            // resource, so a bean with neither attaches no image.
            if (!TextUtils.isEmpty(shareBean.getShareImgUrl())) {
                shareAction.withMedia(new UMImage(mContext, shareBean.getShareImgUrl()));
            } else if (0 != shareBean.getDrawerId()) {
                shareAction.withMedia(new UMImage(mContext, shareBean.getDrawerId()));
            }
            if (!TextUtils.isEmpty(shareBean.getTargetUrl())) {
                shareAction.withTargetUrl(shareBean.getTargetUrl());
            }
            // The window closes right after the share starts, without waiting for the result
            // callbacks.
            shareAction.setCallback(umShareListener).share();
            popupWindow.dismiss();
        }
    }
}
