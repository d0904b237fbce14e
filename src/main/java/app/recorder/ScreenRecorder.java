/*
 * Runs a recording session over a Recorder that does the encoding and muxing. Setters configure
 * size, resolution, quality and audio. start, pause, resume and stop then issue asynchronous
 * Recorder calls, whose completions come back through the Muxer handlers to set the next state.
 * setState reports every change to the StateListener. A pause or stop requested while STARTING
 * waits in pendingAction until onMuxerStart applies it. Frames and audio pass only in
 * STATE_RECORDING, and finished files are saved and listed through RecordedVideo.
 */
package app.recorder;

import app.media.core.MediaSdk;
import milalia.internal.EditListener;
import milalia.internal.RecordedVideo;
import milalia.internal.MilaLiaLog;
import milalia.internal.MilaLiaPrefs;
import app.recorder2.AudioRecordThread;
import app.codec.RecordInfo;
import app.codec.Recorder;
import app.graphics.gl.GlCapabilities;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ReflectHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ScreenRecorder {

    public static final int STATE_IDLE = 0;
    public static final int STATE_MUXER_PAUSED = 4;
    public static final int STATE_MUXER_RESUMED = 5;
    public static final int STATE_PAUSED = 3;
    /**
     * Has the same value as STATE_RECORDING, so a check against either matches the same state.
     */
    public static final int STATE_RECORDING_ALT = 2;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_STARTING = 1;
    public static final int STATE_STOPPING = 7;

    public static final int STATE_STOPPED = 0;
    /**
     * These are the values of pendingAction, set by pause or stop while STARTING; -1 means nothing
     * is pending.
     */
    public static final int PENDING_PAUSE = 8;
    public static final int PENDING_STOP = 9;

    /**
     * Created by prepare in the constructor; configuration, write and lifecycle calls delegate to
     * it.
     */
    private Recorder encoder;
    /**
     * The size limit set by setResolution (default 1920 by 1080). fitSize uses it, and
     * getVideoWidth and getVideoHeight return it.
     */
    private int maxHeight;
    private int maxWidth;
    private boolean audioEnabled;
    private Resolution resolution;
    private Quality quality;
    /**
     * Written only through setState.
     */
    private int state;
    private String savePath;
    private HashMap metadata;
    private Context context;
    protected String appKey;
    private String tag;
    /**
     * Set by cancel and read only by startAsync; nothing clears it.
     */
    private boolean cancelled;
    /**
     * Holds -1, PENDING_PAUSE or PENDING_STOP. It is recorded while STARTING and cleared by start
     * and onMuxerStart.
     */
    protected int pendingAction;
    private StateListener stateListener;

    /**
     * Called by MuxerPauseHandler. STATE_MUXER_PAUSED is the only state that resume accepts.
     */
    void handleMuxerPause() {
        MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerPause", new Object[0]);
        setState(STATE_MUXER_PAUSED);
    }

    private void resumeMuxer() {
        encoder.resumeAsync(new MuxerResumeHandler(this));
    }

    void handleMuxerResume() {
        MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerResume", new Object[0]);
        setState(STATE_RECORDING);
    }

    void handleMuxerStop() {
        MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerStop", new Object[0]);
        setState(STATE_IDLE);
    }

    /**
     * Defaults are 1920 by 1080, LEVEL_1920_1080, LEVEL_MEDIUN and audio on. No listener can be
     * registered yet, so the final setState only stores STATE_IDLE.
     */
    public ScreenRecorder(Context context, String appKey, String appSecret, String engineTag) {
        this.maxHeight = 1080;
        this.maxWidth = 1920;
        this.audioEnabled = true;
        this.resolution = Resolution.LEVEL_1920_1080;
        this.quality = Quality.LEVEL_MEDIUN;
        this.pendingAction = -1;

        this.context = context.getApplicationContext();
        this.appKey = appKey;

        MediaSdk.init(this.context, appKey, appSecret, engineTag);

        prepare();
        setState(STATE_IDLE);
    }

    public static final void setLogListener(String key, EditListener listener) {
        MediaSdk.registerEditListener(key, listener);
    }

    /**
     * Rounds original up to a multiple of 32, then returns target minus the distance between them
     * mod 128. Example: target 1080 and original 720 give 736, factor 344, 344 % 128 = 88, result
     * 992. Target 640 and original 1080 give 1088, factor -448, and Java's signed remainder -64,
     * result 576.
     */
    private int alignSize(int target, int original) {
        if (original % 32 != 0) {
            original = (original - (original % 32)) + 32;
        }

        int factor = target - original;
        if (factor > 0) {
            return (original + factor) - (factor % 128);
        }

        return (factor % 128) + (original + factor);
    }

    // Bits per second for the current resolution and quality
    private int computeBitrate() {
        int ret = 0;
        // Each row doubles from one quality level to the next. The 1280_720 row is three times,
        // and the default row six times, the 480_360 row; for LEVEL_MEDIUN that gives 524288,
        // 1572864 and 3145728. LEVEL_1920_1080 takes the default branch.
        switch (resolution) {
            case LEVEL_480_360:
                switch (quality) {
                    case LEVEL_SUPER_LOW:
                        ret = 65536;
                        break;
                    case LEVEL_VERY_LOW:
                        ret = 131072;
                        break;
                    case LEVEL_LOW:
                        ret = 262144;
                        break;
                    case LEVEL_MEDIUN:
                        ret = 524288;
                        break;
                    case LEVEL_HIGH:
                        ret = 1048576;
                        break;
                    case LEVEL_VERY_HIGH:
                        ret = 2097152;
                        break;
                    case LEVEL_SUPER_HIGH:
                        ret = 4194304;
                        break;
                }
                break;
            case LEVEL_1280_720:
                switch (quality) {
                    case LEVEL_SUPER_LOW:
                        ret = 196608;
                        break;
                    case LEVEL_VERY_LOW:
                        ret = 393216;
                        break;
                    case LEVEL_LOW:
                        ret = 786432;
                        break;
                    case LEVEL_MEDIUN:
                        ret = 1572864;
                        break;
                    case LEVEL_HIGH:
                        ret = 3145728;
                        break;
                    case LEVEL_VERY_HIGH:
                        ret = 6291456;
                        break;
                    case LEVEL_SUPER_HIGH:
                        ret = 12582912;
                        break;
                }
                break;
            default:
                switch (quality) {
                    case LEVEL_SUPER_LOW:
                        ret = 393216;
                        break;
                    case LEVEL_VERY_LOW:
                        ret = 786432;
                        break;
                    case LEVEL_LOW:
                        ret = 1572864;
                        break;
                    case LEVEL_MEDIUN:
                        ret = 3145728;
                        break;
                    case LEVEL_HIGH:
                        ret = 6291456;
                        break;
                    case LEVEL_VERY_HIGH:
                        ret = 12582912;
                        break;
                    case LEVEL_SUPER_HIGH:
                        ret = 25165824;
                        break;
                }
                break;
        }
        return ret;
    }

    private void pauseEncoder() {
        encoder.pauseAsync(new MuxerPauseHandler(this));
    }

    protected Recorder prepare() {
        return encoder = new Recorder(this);
    }

    /**
     * The value goes to Recorder.setChannelCount; startAsync passes 1.
     */
    public void setOrientation(int channelCount) {
        encoder.setChannelCount(channelCount);
    }

    public void setSampleParams(int width, int height) {
        encoder.setSize(width, height);
    }

    /**
     * Values under 1000 are stored as 4000: 500 becomes 4000, while 1000 is kept.
     */
    public void setDuration(long duration) {
        if (duration < 1000) {
            duration = 4000;
        }

        MilaLiaPrefs.getInstance(context).setMinDuration(duration);
    }

    /**
     * A null video is ignored. metadata is still null here if putMetadata was never called.
     */
    public void setFileInfo(RecordedVideo video) {
        if (video != null) {
            video.setText(tag);
            video.setAttData(metadata);
        }
    }

    /**
     * Acts only in STATE_IDLE. The parameter shadows the Recorder field, so this.encoder is used.
     */
    public void addEncoder(MediaEncoder encoder) {
        if (state == STATE_IDLE) {
            this.encoder.setFrameSink(encoder);
        }
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /**
     * Also fixes maxWidth and maxHeight, which fitSize and the getters use as the size limit.
     */
    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
        switch (resolution) {
            case LEVEL_480_360:
                maxWidth = 480;
                maxHeight = 360;
                break;
            case LEVEL_1280_720:
                maxWidth = 1280;
                maxHeight = 720;
                break;
            default:
                maxWidth = 1920;
                maxHeight = 1080;
                break;
        }
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    /**
     * Creates the map on first use; a repeated key replaces the earlier value.
     */
    public void putMetadata(String key, String value) {
        if (metadata == null) {
            metadata = new HashMap();
        }
        metadata.put(key, value);
    }

    public void writeFrame(ByteBuffer buffer) {
        // -1 is passed on as the angle argument.
        writeVideoFrame(buffer, -1);
    }

    /**
     * Outside STATE_RECORDING, including STARTING and the paused and stopping states, frames are
     * dropped silently.
     */
    public void writeVideoFrame(ByteBuffer buffer, int angle) {
        if (state == STATE_RECORDING) {
            encoder.queueFrame(buffer, angle);
        }
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setMuted(boolean softwareVideo, boolean softwareAudio) {
        encoder.setFlags(softwareVideo, softwareAudio);
    }

    public void writeAudio(byte[] buffer, int offset, int length) {
        // Both the audio flag and STATE_RECORDING are required; otherwise the bytes are dropped.
        if (audioEnabled && state == STATE_RECORDING) {
            encoder.queueAudio(buffer, offset, length);
        }
    }

    public int getVideoWidth() {
        return maxWidth;
    }

    protected void setSampleRate(int sampleRate) {
        encoder.setSampleRate(sampleRate);
    }

    public void setMimeType(String path) {
        encoder.setOutputPath(path);
    }

    public void addMetadata(String key, String value) {
        putMetadata(key, value);
    }

    public void setLogEnabled(boolean enabled) {
        GlCapabilities.setForced(enabled);
    }

    // Scales the size into the resolution limit and aligns it for the encoder
    public int[] fitSize(int width, int height) {
        int[] oriDims;
        int[] maxDims;
        boolean portrait = width < height;

        // oriDims puts the long side first in both branches, while maxDims is always the width
        // limit, then the height limit.
        if (portrait) {
            oriDims = new int[]{height, width};
            maxDims = new int[]{maxWidth, maxHeight};
        } else {
            oriDims = new int[]{width, height};
            maxDims = new int[]{maxWidth, maxHeight};
        }

        // Only an input that exceeds a limit goes through BitmapHelper.fixRect.
        if (oriDims[0] > maxDims[0] || oriDims[1] > maxDims[1]) {
            oriDims = BitmapHelper.fixRect(oriDims, maxDims);
        }

        // In both orientations this picks the entry that came from width, so ret is the fitted
        // width.
        int ret = oriDims[1];
        if (!portrait) {
            ret = oriDims[0];
        }

        // Rounds to the nearest multiple of 32, and a remainder of exactly 16 rounds down: 720
        // becomes 704, and 730 becomes 736.
        int mod = ret % 32;
        if (mod > 0) {
            if (ret % 32 > 16) {
                ret = ret - ret % 32 + 32;
            } else {
                ret = ret - ret % 32;
            }
        }

        // The device's configuration orientation, not the portrait flag above, decides whether
        // alignSize starts from the input width or the input height.
        int orientation = getContext().getResources().getConfiguration().orientation;
        oriDims = new int[2];

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            oriDims[0] = alignSize(ret, width);
        } else {
            oriDims[0] = alignSize(ret, height);
        }

        // Keeps the input aspect ratio with integer division, then floors to a multiple of 16; a
        // width of 0 throws ArithmeticException. Example: 720 by 1280 on a portrait device gives
        // ret 704 and alignSize(704, 720) = 672. Then 672 * 1280 / 720 = 1194, which floors to
        // 1184.
        oriDims[1] = oriDims[0] * height / width;
        oriDims[1] = oriDims[1] - (oriDims[1] % 16);

        return oriDims;
    }

    public int getVideoHeight() {
        return maxHeight;
    }

    /**
     * The MIME type is fixed to video/mp4. Any Throwable from scanFile is logged as a warning, not
     * rethrown.
     */
    public void scanMediaFile(String path) {
        try {
            MediaScannerConnection.scanFile(getContext(), new String[]{path}, new String[]{"video/mp4"}, new ScanCompletedListener(this));
        } catch (Throwable e) {
            MilaLiaLog.getLogger().w(e);
        }
    }

    /**
     * The listener is called synchronously on every call, even when the state does not change.
     */
    public void setState(int state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(this, state);
        }
    }

    protected void enableMirror() {
        encoder.enableMirror();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Context getContext() {
        return context;
    }

    public boolean isAvailable() {
        return true;
    }

    public String getFilePath() {
        return encoder.getOutputPath();
    }

    /**
     * Applies the same rule as setDuration, so any stored value below 1000 reads back as 4000.
     */
    public long getDuration() {
        long duration = MilaLiaPrefs.getInstance(context).getMinDuration();
        if (duration < 1000) {
            duration = 4000;
        }
        return duration;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int getState() {
        return state;
    }

    public void cancel() {
        cancelled = true;
    }

    public void startAsync() {
        // After cancel this does nothing. Otherwise it sets one channel and the sample rate found
        // by the new AudioRecordThread, then starts that thread.
        if (!cancelled) {
            final AudioRecordThread audioThread = new AudioRecordThread(this);
            setOrientation(1);
            setSampleRate(audioThread.findSampleRate());
            audioThread.start();
        }
    }

    public void start() {
        // Acts only from STATE_IDLE. Clearing pendingAction drops any request left over from an
        // earlier session.
        if (state == STATE_IDLE) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.start", new Object[0]);
            setState(STATE_STARTING);
            pendingAction = -1;
            startEncoder();
        }
    }

    public void startEncoder() {
        // Bitrate is computed here, and the frame rate is fixed at 30, so later resolution or
        // quality changes take effect from the next start.
        encoder.setBitrate(computeBitrate());
        encoder.setFrameRate(30);
        encoder.prepareAsync(new MuxerStartHandler(this));
    }

    protected void onMuxerStart() {
        MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerStart", new Object[0]);
        // Example: pause while STARTING stores PENDING_PAUSE, so the state becomes STATE_PAUSED
        // and pauseAsync runs; PENDING_STOP leads to STATE_STOPPING and stopAsync instead.
        if (pendingAction == -1) {
            setState(STATE_RECORDING);
        } else if (pendingAction == PENDING_PAUSE) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.tryToPause", new Object[0]);
            setState(STATE_PAUSED);
            pauseEncoder();
        } else if (pendingAction == PENDING_STOP) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.tryToStop", new Object[0]);
            setState(STATE_STOPPING);
            stopMuxer();
        }
        pendingAction = -1;
    }

    public void pause() {
        // From STARTING the pause is deferred, and a later stop overwrites it, so the last request
        // wins. Other states ignore the call.
        if (state == STATE_RECORDING) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.pause", new Object[0]);
            setState(STATE_PAUSED);
            pauseEncoder();
        } else if (state == STATE_STARTING) {
            pendingAction = PENDING_PAUSE;
        }
    }

    public void resume() {
        // Ignored until handleMuxerPause has set STATE_MUXER_PAUSED, so a resume issued during
        // STATE_PAUSED is lost.
        if (state == STATE_MUXER_PAUSED) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.resume", new Object[0]);
            setState(STATE_MUXER_RESUMED);
            resumeMuxer();
        }
    }

    public void stop() {
        // Ignored in STATE_PAUSED, while a pause is still in flight, and in STATE_MUXER_RESUMED.
        if (state == STATE_RECORDING || state == STATE_MUXER_PAUSED) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.stop", new Object[0]);
            setState(STATE_STOPPING);
            stopMuxer();
        } else if (state == STATE_STARTING) {
            pendingAction = PENDING_STOP;
        }
    }

    public void stopMuxer() {
        // Public and unguarded, so it skips the state checks in stop; its completion goes to
        // handleMuxerStop.
        encoder.stopAsync(new MuxerStopHandler(this));
    }

    public ByteBuffer getBuffer() {
        if (state == STATE_RECORDING) {
            return encoder.pollBuffer();
        }
        return null;
    }

    public RecordedVideo saveRecord() {
        RecordedVideo video = new RecordedVideo();
        video.initNewVideo();

        // With a save path set, the generated file name is kept but placed in that directory,
        // which is created if missing.
        if (!TextUtils.isEmpty(savePath)) {
            File origFile = new File(video.getPath());
            File newFile = new File(savePath, origFile.getName());

            if (!newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }

            video.setPath(newFile.getAbsolutePath());
        }

        video.save();
        return video;
    }

    public RecordedVideo getLatestRecord() {
        ArrayList<RecordedVideo> videos = RecordedVideo.listVideos();
        RecordedVideo video = null;

        // Only videos with progress at or below 0 count, and the one with the largest creation
        // time wins. On a tie the earliest in list order wins, and the result is null when none
        // qualify.
        if (videos.size() > 0) {
            ArrayList<RecordedVideo> completed = new ArrayList<RecordedVideo>();
            for (RecordedVideo v : videos) {
                if (v.getProgress() <= 0) {
                    completed.add(v);
                }
            }

            if (completed.size() > 0) {
                video = completed.get(0);
                for (RecordedVideo v : completed) {
                    if (v.getCreatedAt() > video.getCreatedAt()) {
                        video = v;
                    }
                }
            }
        }

        return video;
    }

    public RecordInfo[] getRecords() {
        RecordInfo[] episodes;

        ArrayList<RecordedVideo> videos = RecordedVideo.listVideos();
        if (videos == null || videos.size() == 0) {
            episodes = new RecordInfo[0];
        } else {
            ArrayList<RecordedVideo> valid = new ArrayList<RecordedVideo>();
            for (RecordedVideo v : videos) {
                String path = v.getPath();
                // Keeps only videos with a non-empty path whose file exists.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        valid.add(v);
                    }
                }
            }

            // The array and each element are created through ReflectHelper from the class name.
            // The array uses the "[" prefix and valid.size() as its length, and each element wraps
            // one kept RecordedVideo.
            String clz = ReflectHelper.getName(RecordInfo.class);
            episodes = (RecordInfo[]) ReflectHelper.newInstance("[" + clz, valid.size());

            for (int i = 0; i < episodes.length; i++) {
                RecordedVideo v = valid.get(i);
                episodes[i] = (RecordInfo) ReflectHelper.newInstance(clz, v);
            }

            if (episodes.length > 0) {
                Arrays.sort(episodes, new RecordComparator(this));
            }
        }

        return episodes;
    }

    public RecordInfo getLastRecord() {
        // The newest record, because getRecords sorts ascending; null when no record file exists.
        // Unlike getLatestRecord, progress is not checked.
        RecordInfo last = null;
        RecordInfo[] records = getRecords();

        if (records != null && records.length > 0) {
            last = records[records.length - 1];
        }

        return last;
    }

}
