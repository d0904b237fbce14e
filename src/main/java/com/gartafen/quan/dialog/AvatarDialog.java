/*
 * Bottom sheet that offers two ways to get a new avatar, with static helpers for the host
 * Activity. Its buttons only forward taps to the Listener; the take-photo and choose taps do not
 * close the dialog. A host can start the camera or the gallery with getImageFromCamera or
 * getImageFromAlbum. It can then turn the Uri returned in onActivityResult for that requestCode
 * into a Bitmap with getBitmapFromUri.
 */
package com.gartafen.quan.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseDialog;
import com.gartafen.quan.utils.TipUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 头像修改弹窗
 */

@ContentView(R.layout.layout_dialog_avatar)
public class AvatarDialog extends BaseDialog {

    /**
     * Null until setListener is called; while null, taps on the two action buttons do nothing.
     */
    private Listener listener;

    public AvatarDialog(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int dialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initViewData() {

    }

    @Event(R.id.btnCancel)
    private void onCancelClick(View view) {
        cancel();
    }

    @Event(R.id.btnTakePhoto)
    private void onTakePicClick(View view) {
        if (listener != null) listener.onTakePic();
    }

    @Event(R.id.btnChoose)
    private void onChooseClick(View view) {
        if (listener != null) listener.onChoose();
    }

    /**
     * 从相册中获取图片
     * @param activity Activity
     * @param requestCode Request Code
     */
    public static void getImageFromAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相机中获取图片
     * @param activity Activity
     * @param requestCode Request Code
     */
    public static void getImageFromCamera(Activity activity, int requestCode) {
        //判断SD卡是否插入
        boolean exists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // The camera is launched only when external storage is mounted. Otherwise a toast is shown
        // and nothing is started, so no result ever arrives for requestCode.
        if (exists) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.startActivityForResult(intent, requestCode);
        } else {
            TipUtil.showShort("请确认已经插入SD卡");
        }
    }

    /**
     * 拍照/相册选取返回结果
     * @param context Context
     * @param uri Uri
     * @return Bitmap
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            // Any exception from resolving or decoding the Uri is logged and the method returns
            // null, so callers must check the result.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            LogUtil.e("", e);
        }
        return bitmap;
    }

    public interface Listener {
        void onTakePic();

        void onChoose();
    }
}
