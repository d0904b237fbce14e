/*
 * Java front end for a native MP4 recorder, driven through MediaEncoder's lifecycle. prepare
 * obtains a native handle and passes it the video size and bit rate, the audio format and the save
 * path. start, encode, write, stop and release each pass that handle to native code. stop also
 * assembles a text report of the encoder names, device, screen, app, SDK, recorder info and GL
 * capabilities, hands it over, and then zeroes the handle. The encoder names come in through
 * setters, for example from AudioEncodeController.
 */
package app.codec;

import android.content.Context;

import app.recorder.MediaEncoder;
import app.graphics.gl.GlCapabilities;

import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ResHelper;

import java.nio.Buffer;
import java.util.HashMap;

/**
 * Java wrapper for the native mp4 recorder.
 */
public final class Mp4Recorder extends MediaEncoder {

    private Context appContext;

    private long nativeHandle;

    // savePath
    private String outputPath;
    private String recorderInfo;

    private String videoEncoderName;
    private String audioEncoderName;

    public Mp4Recorder(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    private native long e();

    private native void e(long handle);

    private synchronized native void b(long handle, Buffer buf, int length, long timestamp,
            int flag);

    private native void b(long handle);

    private native void d(long handle);

    private native void a(long handle, int width, int height, int bitRate);

    private native void a(long handle, int sampleRate, int channelCount);

    private native void a(long handle, String path);

    private native void a(long handle);

    private synchronized native boolean b(long handle, String meta);

    private native void c(long handle);

    private synchronized native void a(long handle, Buffer buf, int length, long timestamp,
            int flag);

    public final void setSavePath(String path) {
        this.outputPath = path;
    }

    /**
     * Reads width, height, bitrate, sampleRate and channelCount inherited from MediaEncoder, so
     * those and setSavePath must be set first; an unset path is passed as null.
     */
    @Override
    public final void prepare() {
        nativeHandle = e();
        a(nativeHandle, width, height, bitrate);
        a(nativeHandle, sampleRate, channelCount);
        a(nativeHandle, outputPath);
        a(nativeHandle);
    }

    @Override
    public final void start() {
        b(nativeHandle);
    }

    /**
     * Goes to a synchronized native method, so concurrent audio and video calls on one recorder
     * are serialized on this object.
     */
    @Override
    public final void encode(Buffer buffer, int length, long timestamp, int flag) {
        b(nativeHandle, buffer, length, timestamp, flag);
    }

    /**
     * Unset names or capability entries appear as the text "null" through string concatenation;
     * the SDK line is fixed text. The report is passed before the two further native calls, and
     * the handle is zeroed at the end.
     */
    @Override
    public final void stop() {
        DeviceHelper dh = DeviceHelper.getInstance(appContext);
        String deviceInfo = dh.getManufacturer() + "::" + dh.getModel();
        String osInfo = "n: " + dh.getOSVersionName() + ", i: " + dh.getOSVersionInt();
        String appInfo = dh.getAppName() + " (" + dh.getPackageName() + ")";
        String appVerInfo = dh.getAppVersionName() + " (" + dh.getAppVersion() + ")";
        HashMap caps = GlCapabilities.getInfo();
        String capturerInfo = (String) caps.get("renderer") + " (" + (String) caps.get(
                "version") + ") t: " + (String) caps.get("type");
        String extensions = (String) caps.get("extensions");
        final String sdkInfo = "n: 1.5.2, i: 14";
        final int[] screenSize = ResHelper.getScreenSize(appContext);
        String info = "Encoder : v: " + videoEncoderName + ", a: " + audioEncoderName + "\n" +
                "Device  : " + deviceInfo + " (" + osInfo + ")\n" +
                "Screen  : " + screenSize[0] + "x" + screenSize[1] + "\n" +
                "App     : " + appInfo + " ver. " + appVerInfo + "\n" +
                "SDK     : " + sdkInfo + "\n" +
                "Recorder: " + recorderInfo + "\n" +
                "Capturer: " + capturerInfo + " e: " + extensions;
        b(nativeHandle, info);
        d(nativeHandle);
        e(nativeHandle);
        nativeHandle = 0;
    }

    /**
     * After stop, the handle passed here is 0.
     */
    @Override
    public final void release() {
        c(nativeHandle);
    }

    /**
     * Same arguments as encode but a different synchronized native entry point.
     */
    @Override
    public final void write(Buffer buffer, int length, long timestamp, int flag) {
        a(nativeHandle, buffer, length, timestamp, flag);
    }

    public void setAudioEncoderName(String encName) {
        this.audioEncoderName = encName;
    }

    public void setVideoEncoderName(String encName) {
        this.videoEncoderName = encName;
    }

    public void setRecorderInfo(String info) {
        recorderInfo = info;
    }

}
