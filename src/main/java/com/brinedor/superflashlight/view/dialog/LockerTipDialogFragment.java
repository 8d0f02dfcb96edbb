/*
 * A tip dialog with a title, an optional description, a picture and apply/cancel buttons, shown
 * through the static showDialog factories. Each factory stores its optional values on a new
 * instance before show(). onCreateView inflates dialog_notification_tip and wires the buttons, and
 * onViewCreated then applies only the values that were set. Showing, button presses and cancelling
 * are each logged through EventLogger, and the buttons forward to the Callback before dismissing.
 */
package com.brinedor.superflashlight.view.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.superflashlight.R;
import com.brinedor.superflashlight.e.EventLogger;

public class LockerTipDialogFragment extends DialogFragment {
    private TextView btn_apply;
    private TextView btn_cancel;
    TextView tvTitle;
    ImageView img_tips;
    /**
     * Set only by the factories before show() and read in onViewCreated; null or 0 keeps the
     * layout's own content.
     */
    private String customTitle;
    private String customDes;
    private int resourcedId = 0;
    private TextView description;

    public interface Callback {
        void onClickConfirm();
        void onClickCancel();
    }

    private Callback callback;

    /**
     * If show() throws, the exception is ignored and the instance is still returned.
     */
    public static LockerTipDialogFragment showDialog(FragmentManager manager, Callback callback){
        LockerTipDialogFragment dt = null;
        try{
            dt = new LockerTipDialogFragment();
            dt.setCallback(callback);
            dt.show(manager, null);
        }catch (Exception e){

        }

        return dt;
    }

    /**
     * Adds a title and image id; a failure is printed and the instance still returned.
     */
    public static LockerTipDialogFragment showDialog(FragmentManager manager, String title, int resourced, Callback callback){
        LockerTipDialogFragment dt = null;
        try{
            dt = new LockerTipDialogFragment();
            dt.setCallback(callback);
            dt.customTitle = title;
            dt.resourcedId = resourced;
            dt.show(manager, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dt;
    }

    public static LockerTipDialogFragment showDialog(FragmentManager manager, String title, String des, int resourced, Callback callback){
        LockerTipDialogFragment dt = null;
        try{
            dt = new LockerTipDialogFragment();
            dt.setCallback(callback);
            dt.customTitle = title;
            dt.customDes = des;
            dt.resourcedId = resourced;
            dt.show(manager, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The show event is logged even when show() threw, because it sits outside the try.
        EventLogger.logEvent("通知栏引导展示次数");
        return dt;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the window title; requestWindowFeature has to precede the dialog's content being
        // set, which DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_notification_tip, container, false);
        tvTitle = (TextView)view.findViewById(R.id.tv_tip_dialog_title);
        img_tips = (ImageView)view.findViewById(R.id.img_tips);
        btn_apply = (TextView)view.findViewById(R.id.btn_apply);
        btn_cancel = (TextView)view.findViewById(R.id.btn_cancel);
        description = (TextView)view.findViewById(R.id.description);

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApplyClick();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cancelling the dialog this way reaches onCancel, which logs it separately from the
        // cancel button.
        setCancelable(true);
        if(customTitle != null){
            tvTitle.setText(customTitle);
        }
        if(customDes != null){
            description.setText(customDes);
        }
        // 0 is never a valid resource id, so it marks that no custom image was given.
        if(resourcedId != 0){
            img_tips.setImageResource(resourcedId);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs when the dialog is cancelled rather than closed by a button, so the Callback is not
     * told.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        EventLogger.logEvent("通知栏引导取消次数","取消方式","点击dialog以外取消");
    }

    public void setCallback(Callback c){
        callback = c;
    }

    /**
     * Logs, tells the Callback if one is set, then dismisses; dismissAllowingStateLoss still works
     * after the host has saved its state.
     */
    void onCancelClick(){
        EventLogger.logEvent("通知栏引导取消次数","取消方式","点击取消按钮");
        if(callback != null){
            callback.onClickCancel();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Same order as onCancelClick, with the apply event and onClickConfirm.
     */
    void onApplyClick(){
        EventLogger.logEvent("通知栏引导Apply次数");
        if(callback != null){
            callback.onClickConfirm();
        }
        dismissAllowingStateLoss();
    }
}
