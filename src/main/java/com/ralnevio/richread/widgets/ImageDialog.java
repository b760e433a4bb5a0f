/*
 * Offers a bottom sheet for picking an image source: camera, gallery or cancel. The constructor
 * sets the style, animation and layout, and stretches the window to full width at the screen
 * bottom. It then wires the three buttons to onClick. Camera and gallery taps report FROM_CAMERA
 * or FROM_GALLERY to the optional OnPickListener before dismissing; cancel only dismisses.
 */
package com.ralnevio.richread.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ralnevio.richread.R;

public class ImageDialog extends AppCompatDialog implements View.OnClickListener {

    private View mCancel;
    private View mFromCamera;
    private View mFromGallery;

    public ImageDialog(Context context) {
        super(context, R.style.transparentDialog);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // The content view must be set before initWidgets, since findViewById searches it for the
        // three buttons.
        setContentView(R.layout.dialog_avatar);
        getWindow().setGravity(Gravity.BOTTOM);
        // MATCH_PARENT width with WRAP_CONTENT height makes the sheet span the screen and be as
        // tall as its content.
        WindowManager.LayoutParams layoutParams =getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        initWidgets();
    }

    private void initWidgets() {
        mFromCamera = findViewById(R.id.from_camera);
        mFromGallery = findViewById(R.id.from_gallery);
        mCancel = findViewById(R.id.cancel);

        mFromGallery.setOnClickListener(this);
        mFromCamera.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the stored children, so only these three trigger
        // any action.
        if (v == mFromCamera) {
            if (onPickListener != null) {
                onPickListener.onPick(OnPickListener.FROM_CAMERA);
            }
            dismiss();
        } else if (v == mFromGallery) {
            if (onPickListener != null) {
                onPickListener.onPick(OnPickListener.FROM_GALLERY);
            }
            dismiss();
        } else if (v == mCancel) {
            dismiss();
        }

    }

    /**
     * 点击事件的监听接口
     */
    public  interface OnPickListener {
        /**
         * 拍照
         */
         int FROM_CAMERA = 1;
        /**
         * 从相册选择
         */
         int FROM_GALLERY = 2;

        /**
         * 返回用户的操作
         *
         * @param where 1.相机    2.相册
         */
        void onPick(int where);
    }


    /**
     * 设置picker的监听器
     * @param onPickListener OnPickListener
     */
    public void setOnPickListener(OnPickListener onPickListener){
        this.onPickListener = onPickListener;
    }
    /**
     * The field is public, so it can also be assigned directly; while it is null, picks just close
     * the dialog.
     */
    public OnPickListener onPickListener;
}
