/*
 * Shows simple message dialogs built from three layouts (remind, alert and tip) through one shared
 * instance obtained from getInstance(). Each show method inflates a fresh layout into the shared
 * view fields, builds a new Dialog around it, registers this object as button click and dismiss
 * listener, and shows it. A sure or cancel click dismisses the dialog the fields currently point
 * at, then calls the registered callback. Because the fields hold only the latest dialog, the
 * callbacks stay registered across dialogs until replaced, and onDismiss clears the fields once no
 * tracked dialog is showing.
 */
package com.talnodex.library.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.library.R;

/**
 * 弹出提示框工厂类
 * @用法 用<br/>
 * 1.	提示框：<br/>
 * 		showDialog(context,mesString)	mesString：要显示的文字内容<br/>
 * 2.	提示框+确定与取消按钮：<br/>
 * 		showDialog(context,titleString,messageString,cancellBtnString,sureBtnString);<br/>
 * 		titleString：要显示的文字内容；messageString：要显示的文字内容；cancellBtnString：取消按钮要显示的内容<br/>
 * 		sureBtnString： 确定按钮要显示的内容<br/>
 * 3.	提示框+确定按钮：<br/>
 * 		showTipDialog(context,titleString,messageString,sureBtnString)	titleString：要显示的文字内容；messageString：要显示的文字内容；sureBtnString： 确定按钮要显示的内容<br/>
 *
 */
public class DialogFactory implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Created lazily by getInstance() and then reused, so every caller shares the fields and
     * callbacks below.
     */
    private static DialogFactory mDialogFactory = null;
    /**
     * Overwritten by each load*View call, so these always refer to the most recently built dialog.
     */
    private View view;
    private Dialog alertDialog;
    private ArrayAdapter<String> itemAdapter;
    private ListView itemListView;
    private ImageView imgWxBtn;
    private ImageView imgAipayBtn;

    private TextView titleTv;
    private TextView dialogMsgTv;
    private Button sureBtn;
    private Button cancelBtn;

    /**
     * Not reset when a dialog closes, so a callback set for one dialog also fires for the buttons
     * of later dialogs until it is replaced.
     */
    private OnSureBtnClickListener mOnSureBtnClickListener;
    private OnCancelBtnClickListener mOnCancelBtnClickListener;

    public OnDialogItemSelectedListener getmItemSelectedListener() {
        return mItemSelectedListener;
    }

    public void setmItemSelectedListener(OnDialogItemSelectedListener mItemSelectedListener) {
        this.mItemSelectedListener = mItemSelectedListener;
    }

    /**
     * Read only by itemClickListener, which calls it without a null check.
     */
    private OnDialogItemSelectedListener mItemSelectedListener;

    /**
     * Private so that instances come only from getInstance().
     */
    private DialogFactory(){}

    /**
     * Wires both buttons to onClick, which tells them apart by their ids. titleTv and dialogMsgTv
     * are the targets the show methods fill in.
     */
    private void loadRemindView(Context context){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.dialog_remind_layout, null);
        sureBtn = view.findViewById(R.id.button_sure);
        sureBtn.setOnClickListener(this);
        cancelBtn = view.findViewById(R.id.button_cancell);
        cancelBtn.setOnClickListener(this);
        dialogMsgTv = view.findViewById(R.id.textview_dialog_msg);
        titleTv = view.findViewById(R.id.titleTv);
    }

    /**
     * Same wiring as loadRemindView, only with the alert layout.
     */
    private void loadAlertView(Context context){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.dialog_alert_layout, null);
        sureBtn = view.findViewById(R.id.button_sure);
        sureBtn.setOnClickListener(this);
        cancelBtn = view.findViewById(R.id.button_cancell);
        cancelBtn.setOnClickListener(this);
        dialogMsgTv = view.findViewById(R.id.textview_dialog_msg);
        titleTv = view.findViewById(R.id.titleTv);
    }

    /**
     * Only the sure button is looked up and wired. cancelBtn keeps whatever the previous dialog
     * left in it, or null.
     */
    private void loadTipsView(Context context){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.dialog_tip, null);
        sureBtn = view.findViewById(R.id.button_sure);
        sureBtn.setOnClickListener(this);
        dialogMsgTv = view.findViewById(R.id.textview_dialog_msg);
        titleTv = view.findViewById(R.id.titleTv);
    }

    /**
     * Title and button texts keep the layout's defaults, and back or an outside touch can close
     * the dialog.
     */
    public void showDialog(Context context, String message) {
        loadRemindView(context);
        alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(true);
        dialogMsgTv.setText(message);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
    }

    /**
     * Same as the one-message variant, except the caller decides whether back or an outside touch
     * may close it.
     */
    public void showDialog(Context context, String message, boolean cancelable) {
        loadRemindView(context);
        alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(cancelable);
        dialogMsgTv.setText(message);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
    }

    /**
     * buttonText1 labels the cancel button and buttonText2 the sure button. The Dialog is returned
     * so the caller can close it directly.
     */
    public Dialog showDialog(Context context, String title, String message, String buttonText1, String buttonText2) {
        loadRemindView(context);
        alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(true);
        titleTv.setText(title);
        cancelBtn.setText(buttonText1);
        sureBtn.setText(buttonText2);
        dialogMsgTv.setText(message);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Uses the alert layout and, unlike the other show methods, sets no window animation.
     */
    public void showAlertDialog(Context context, String title, String message, String buttonText1, String buttonText2) {
        loadAlertView(context);
        alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(true);
        titleTv.setText(title);
        cancelBtn.setText(buttonText1);
        sureBtn.setText(buttonText2);
        dialogMsgTv.setText(message);
        alertDialog.show();
    }

    /**
     * No title is set, so the remind layout's own title text stays.
     */
    public void showDialog(Context context, String message, String oneButon, String twoButton) {
        loadRemindView(context);
        alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(true);
        cancelBtn.setText(oneButon);
        sureBtn.setText(twoButton);
        dialogMsgTv.setText(message);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
    }

    /**
     * A single-button dialog whose title is drawn in fake bold through the text paint.
     */
    public void showTipDialog(Context context, String title, String message, String buttonText) {
        loadTipsView(context);
        alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(true);
        sureBtn.setText(buttonText);
        dialogMsgTv.setText(message);
        titleTv.setText(title);
        titleTv.getPaint().setFakeBoldText(true);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
    }

    public Dialog showTipDialog(Context context, String title, String message, String buttonText, boolean cancelable) {
        loadTipsView(context);
        alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(cancelable);
        sureBtn.setText(buttonText);
        dialogMsgTv.setText(message);
        titleTv.setText(title);
        titleTv.getPaint().setFakeBoldText(true);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * The Dialog and views shown here are locals, so alertDialog and the other fields do not point
     * at them. The returned Dialog is the caller's only handle for closing it, apart from back
     * when it is cancelable.
     */
    public Dialog showTipDialogWithoutBtn(Context context, String title, String message, boolean cancelable) {
        loadTipsView(context);
        Dialog alertDialog = new Dialog(context, R.style.dialog);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_tip, null);
        Button sureBtn = view.findViewById(R.id.button_sure);
        //隐藏按钮
        sureBtn.setVisibility(View.GONE);
        TextView dialogMsgTv = view.findViewById(R.id.textview_dialog_msg);
        TextView titleTv = view.findViewById(R.id.titleTv);
        alertDialog.setContentView(view);
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(cancelable);
        dialogMsgTv.setText(message);
        titleTv.setText(title);
        titleTv.getPaint().setFakeBoldText(true);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
        return alertDialog;
    }


    public OnSureBtnClickListener getmOnSureBtnClickListener() {
        return mOnSureBtnClickListener;
    }

    public void setmOnSureBtnClickListener(OnSureBtnClickListener mOnSureBtnClickListener) {
        this.mOnSureBtnClickListener = mOnSureBtnClickListener;
    }

    public OnCancelBtnClickListener getmOnCancelBtnClickListener() {
        return mOnCancelBtnClickListener;
    }

    public void setmOnCancelBtnClickListener(OnCancelBtnClickListener mOnCancelBtnClickListener) {
        this.mOnCancelBtnClickListener = mOnCancelBtnClickListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three layouts share the ids button_sure and button_cancell, so one handler serves
        // every dialog. The dialog is dismissed before the callback runs, so the callback may open
        // a new one.
        if (id == R.id.button_cancell) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                if(mOnCancelBtnClickListener != null) {
                    mOnCancelBtnClickListener.onCancel();
                }
            }
        } else if (id == R.id.button_sure) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                if(mOnSureBtnClickListener != null) {
                    mOnSureBtnClickListener.onSure();
                }
            }
        }
    }

    /**
     * Once no dialog of this factory is showing, its views and dialog are let go, so the screen
     * they were built on can be freed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The isShowing check keeps the fields when alertDialog already points at a newer dialog
        // that is still visible. One example is a dialog opened from a button callback before the
        // old dialog's dismissal is reported.
        if (alertDialog == null || !alertDialog.isShowing()) {
            view = null;
            alertDialog = null;
            titleTv = null;
            dialogMsgTv = null;
            sureBtn = null;
            cancelBtn = null;
        }
    }

    public static DialogFactory getInstance(){
        // The check and create are not guarded, so getInstance() is meant to be called from one
        // thread, such as the UI thread.
        if(mDialogFactory == null){
            mDialogFactory = new DialogFactory();
        }
        return mDialogFactory;
    }

    /** 添加确定按钮点击接口*/
    public interface OnSureBtnClickListener{
        /**
         * Called after the sure button has dismissed the current dialog.
         */
        public void onSure();
    }

    /**
     * 添加取消按钮点击事件接口
     */
    public interface OnCancelBtnClickListener{
        /**
         * Called after the cancel button has dismissed the current dialog.
         */
        public void onCancel();
    }

    public interface OnDialogItemSelectedListener{
        /**
         * position is the index passed to onItemClick for the clicked row.
         */
        void onSelected(int position);
    }

    private  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                long id) {
            // Closes whichever dialog the factory currently tracks before reporting the choice.
            if(alertDialog != null){
                alertDialog.dismiss();
            }
            // Requires setmItemSelectedListener to have been called first; otherwise this throws
            // NullPointerException.
            mItemSelectedListener.onSelected(position);
        }
    };
}
