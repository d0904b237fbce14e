/*
 * Screen recorder built on MediaProjection and MediaRecorder. startRecord fixes the output path
 * and asks for storage permission if needed, then startCapture asks the user for a capture token;
 * the host activity must forward onRequestPermissionsResult and onActivityResult, which re-enter
 * startRecord and onProjectionResult. With a projection in hand, startCapture prepares the
 * recorder, mirrors the screen into its input surface through a virtual display and starts it.
 * stopRecord, or the projection's own stop callback, stops and resets the recorder and releases
 * the display. Platform types are stored as Object and cast only on paths guarded by
 * isAvailable().
 */
package com.melvinia.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class E3dRecorder {

    private static final String TAG = "tag_" + E3dRecorder.class.getSimpleName();

    /**
     * Request codes that the forwarded callbacks compare against to recognise this recorder's
     * permission and capture results.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;
    private static final int REQUEST_CODE_CAPTURE = 1000;

    private final Activity activity;


    private Object projectionCallback;
    private Object projectionManager;
    Object mediaProjection;
    private Object virtualDisplay;

    /**
     * Static, so one recorder is shared by every instance and by MediaProjectionCallback; each
     * constructor replaces it.
     */
    static MediaRecorder mediaRecorder;
    private String outputPath;
    private String cacheDir;

    private boolean audioEnabled;
    /**
     * True only between a successful mediaRecorder.start() and the next stop; it keeps stop() off
     * an idle recorder and blocks restarting.
     */
    boolean recording;


    /**
     * 分辨率级别
     */
    public static class FrameSizeLevel {

        final E3dRecorder recorder;
        /**
         * 视频分辨率 320 x 640(低)
         */
        public static final int LEVEL_640_360 = 0;
        /**
         * 视频分辨率 720 x 1280 (高)
         */
        public static final int LEVEL_1280_720 = 1;

        public FrameSizeLevel(E3dRecorder recorder) {
            this.recorder = recorder;

        }
    }

    private int densityDpi;

    /**
     * Default 360 x 640 until setFrameSize picks a level; the same size feeds both the encoder and
     * the virtual display.
     */
    private int frameWidth = 360;
    private int frameHeight = 640;


    /**
     * Maps Surface.ROTATION_* constants to orientation hints in degrees.
     */
    private static final SparseIntArray orientationMap = new SparseIntArray();

    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }


    public E3dRecorder(Activity activity) {

        this.activity = activity;
        this.recording = false;
        this.audioEnabled = true;

        // 需要系统大于 >= lollipop(5.0)
        if (isAvailable()) {
            projectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;

        mediaRecorder = new MediaRecorder();
    }


    /**
     * 结果回调 用户 点击允许/拒绝后
     */
    private void onProjectionResult(int resultCode, Intent data) {
        if (isAvailable()) {
            if (Activity.RESULT_OK == resultCode) {
                projectionCallback = new MediaProjectionCallback(E3dRecorder.this);
                mediaProjection = ((MediaProjectionManager) projectionManager).getMediaProjection(resultCode, data);
                ((MediaProjection) mediaProjection).registerCallback((MediaProjection.Callback) projectionCallback, null);
                // startCapture is called again now that mediaProjection is set, so this time it
                // records instead of prompting.
                startCapture();
            } else {
                // A refused prompt only resets the recorder and releases any display; nothing was
                // started.
                stopRecord();
            }

        }
    }

    /**
     * 准备录制; false when the recorder could not be prepared
     */
    private boolean prepareRecorder() {
        try {
            // MediaRecorder requires sources before the output format, and the format before file,
            // size and encoders; prepare() comes last.
            if (audioEnabled) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setVideoSize(frameWidth, frameHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audioEnabled) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            // 2048000 bit/s is about 2 Mbit/s, at 30 frames per second.
            mediaRecorder.setVideoEncodingBitRate(2048000);
            mediaRecorder.setVideoFrameRate(30);
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int orientation = orientationMap.get(rotation + 90); // 计算映射角度,转屏关键
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始录屏
     */
    private void startCapture() {
        // Without a projection token, the system capture prompt is launched; the answer returns
        // through onActivityResult.
        if (mediaProjection == null) {
            activity.startActivityForResult(((MediaProjectionManager) projectionManager).createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
        } else {

            if (!prepareRecorder()) {
                stopRecord();
                return;
            }
            // 创建虚拟屏幕
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
            recording = true;
        }
    }

    /**
     * 获取虚拟屏幕
     */
    private VirtualDisplay createVirtualDisplay() {
        // The display mirrors the screen at frameWidth x frameHeight and densityDpi into the
        // recorder's input surface, which exists only after prepare().
        return ((MediaProjection) mediaProjection).createVirtualDisplay("MainActivity", frameWidth,
                frameHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }


    /**
     * 释放屏幕
     */
    final void releaseVirtualDisplay() {
        // 需要系统大于 >= lollipop(5.0)
        if (isAvailable() && virtualDisplay != null) {
            ((VirtualDisplay) virtualDisplay).release();
        }
    }


    /**
     * 销毁录屏
     */
    public void destroyMediaProjection() {
        // 需要系统大于 >= lollipop(5.0)
        if (isAvailable() && mediaProjection != null) {

            ((MediaProjection) mediaProjection).unregisterCallback((MediaProjection.Callback) projectionCallback);
            ((MediaProjection) mediaProjection).stop();
            // Clearing the token means the next startRecord prompts the user again; the callback
            // was unregistered above, so its onStop does not run for this stop().
            mediaProjection = null;
        }
    }

    /**
     * 返回是否可以录屏(系统需要 >=5.0)
     */
    public boolean isAvailable() {
        // LOLLIPOP is API 21, the first level with MediaProjection.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 请在onActivityResult中调用当前方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host can forward every result.
        if (REQUEST_CODE_CAPTURE == requestCode) {
            onProjectionResult(resultCode, data);
        }
    }

    /**
     * 权限回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which is the single storage permission
        // requested; a denial leaves recording unstarted.
        if (REQUEST_CODE_PERMISSION == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // startRecord 会重新拼接目录，这里只传文件名
            startRecord(new File(outputPath).getName());
        }
    }

    /**
     * 设置是否录音
     */
    public void setAudio(boolean enabled) {
        this.audioEnabled = enabled;
    }

    /**
     * 默认Sd卡 /E3dRecorder
     *
     * @param cacheDir 录屏视频生成的文件夹
     */
    public void setCacheDir(String cacheDir) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.cacheDir = cacheDir;
    }

    /**
     * 设置分辨率级别
     */
    public void setFrameSize(int frameSizeLevel) {
        // LEVEL_1280_720 gives 720 x 1280 and LEVEL_640_360 gives 320 x 640; any other value
        // leaves the current size unchanged.
        switch (frameSizeLevel) {
            case E3dRecorder.FrameSizeLevel.LEVEL_1280_720:
                frameWidth = 720;
                frameHeight = 1280;
                break;
            case E3dRecorder.FrameSizeLevel.LEVEL_640_360:
                frameWidth = 320;
                frameHeight = 640;
                break;
        }
    }

    /**
     * 开始录制
     */
    public void startRecord(String fileName) {
        // A call while recording is ignored, so the current file keeps being written.
        if (!recording) {
            if (!isAvailable()) {
                Log.e(TAG, "not support");
                return;
            }

            if (TextUtils.isEmpty(cacheDir)) {
                // 如果没有自定义文件夹存储 默认放在外部存储 /E3dRecorder
                setCacheDir(Environment.getExternalStorageDirectory() + "/E3dRecorder");
            }

            // Example: cacheDir "/sdcard/E3dRecorder" and fileName "clip.3gp" give
            // "/sdcard/E3dRecorder/clip.3gp".
            outputPath = cacheDir + File.separator + fileName;

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //没有权限 需要申请权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            } else {
                //有权限则直接执行
                startCapture();
            }
        }
    }

    /**
     * 结束录制
     */
    public void stopRecord() {
        if (recording) {
            // stop() is called only while recording, since stopping a recorder that never started
            // throws; reset() then returns it to its idle state for the next prepare.
            mediaRecorder.stop();
            recording = false;
        }
        mediaRecorder.reset();
        releaseVirtualDisplay();
    }

    /**
     * 录屏停止回调
     */
    private static class MediaProjectionCallback extends MediaProjection.Callback {
        final E3dRecorder recorder;

        MediaProjectionCallback(E3dRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public void onStop() {
            // Mirrors stopRecord, and also drops the projection so the next start must prompt
            // again.
            if (recorder.recording) {
                mediaRecorder.stop();
                recorder.recording = false;
            }
            mediaRecorder.reset();
            recorder.mediaProjection = null;
            recorder.releaseVirtualDisplay();
        }
    }
}
