/*
 * Plays audio from URLs through one shared MediaPlayer held by a process-wide instance, and plays
 * raw resources through separate one-off players. play and stop lock the instance and use currUrl
 * to decide between resuming and preparing again. The stop listener is notified before a player is
 * released by stop or replaced by initMediaPlayer. setProgressListener starts a background poller
 * only when none is flagged as running; it reports position and duration about once a second while
 * a player and a URL are set.
 */
package com.gartafen.quan.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import org.xutils.common.util.LogUtil;

public class Mp3Utils {
    /**
     * Created lazily by the synchronized getMp3Player.
     */
    private static Mp3Utils mp3Utils;
    private MediaPlayer mediaPlayer;
    /**
     * URL of the prepared player. Null means nothing is prepared, which makes the next play
     * prepare again.
     */
    private String currUrl;
    private MediaPlayer.OnCompletionListener listener;
    private OnStopListener onStopListener;
    private PlayProgressListener progressListener;
    private boolean isProgressRunning = false;

    public static synchronized Mp3Utils getMp3Player() {
        if (mp3Utils == null) {
            mp3Utils = new Mp3Utils();
        }
        return mp3Utils;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }

    public void setOnStopListener(OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

    /**
     * Releases any current player, playing or paused, after notifying the stop listener, then
     * creates a fresh one at full volume on the music stream. The completion listener is only
     * attached here, so setting it later affects only the next player.
     */
    public void initMediaPlayer(){
        try {
            if (mediaPlayer != null){
                if (onStopListener != null) {
                    onStopListener.onStop();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(1.0f, 1.0f);
            if (listener != null){
                mediaPlayer.setOnCompletionListener(listener);
            }
        } catch (Exception e) {
            LogUtil.e("", e);
        }
    }

    public boolean play(String url) {
        synchronized (this) {
            try {
                // The same URL only calls start again, which resumes after pause. A new URL, or
                // one after stop or a failure cleared currUrl, is prepared synchronously, which
                // blocks the caller while it loads.
                if (currUrl == null || !currUrl.equals(url)) {
                    currUrl = url;
                    initMediaPlayer();
                    // reset puts the new player into the idle state before setDataSource.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare();
                }
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtil.e("", e);
                // Clearing currUrl makes a retry with the same URL prepare again instead of
                // calling start on the failed player.
                currUrl = null;
                return false;
            }
            return true;
        }
    }

    /**
     * Independent of the shared instance; the caller owns the returned player and releases it.
     */
    public static MediaPlayer play(Context context, int resId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        mediaPlayer.start();
        return mediaPlayer;
    }

    /**
     * True only for the URL currently loaded and actually playing; a paused player gives false.
     */
    public boolean isPlaying(String url) {
        return mediaPlayer != null && currUrl != null && currUrl.equals(url) && mediaPlayer.isPlaying();
    }

    /**
     * Keeps currUrl, so a later play of the same URL resumes from here.
     */
    public void pause(){
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Only a playing player is stopped and released. A paused player is kept along with currUrl,
     * so play with the same URL still resumes it.
     */
    public void stop(){
        synchronized(this) {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    currUrl = null;
                    if (onStopListener != null) {
                        onStopListener.onStop();
                    }
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (IllegalStateException e) {
                LogUtil.e("", e);
            }
        }
    }

    /**
     * Does nothing if the shared instance was never created; it never creates one.
     */
    public static void stopPlay() {
        if (mp3Utils != null) {
            mp3Utils.stop();
        }
    }

    /**
     * The new listener takes effect at once, and a running poller uses it on its next pass. The
     * poller ends when the listener, the player or currUrl becomes null or empty, for example
     * after stop. It then clears isProgressRunning so a later call can start a new poller. While
     * paused it keeps polling but reports nothing.
     */
    public void setProgressListener(final PlayProgressListener progressListener) {
        this.progressListener = progressListener;
        if (!isProgressRunning) {
            isProgressRunning = true;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fields are read again on each pass, so a stop from another thread ends
                        // the loop.
                        while (Mp3Utils.this.progressListener != null && Mp3Utils.this.mediaPlayer != null
                                && !TextUtils.isEmpty(Mp3Utils.this.currUrl)) {
                            if (Mp3Utils.this.mediaPlayer.isPlaying()) {
                                int pos = Mp3Utils.this.mediaPlayer.getCurrentPosition();
                                int duration = Mp3Utils.this.mediaPlayer.getDuration();
                                Mp3Utils.this.progressListener.onProgress(pos, duration);
                                ThreadPool.sleep(1000L);
                            } else {
                                ThreadPool.sleep(1000L);
                            }
                        }
                    } catch (Exception e) {
                        // stop or play on another thread released or replaced the player
                        LogUtil.e("", e);
                    }
                    isProgressRunning = false;
                }
            });
        }
    }

    public interface PlayProgressListener {
        void onProgress(int pos, int dur);
    }

    public interface OnStopListener {
        void onStop();
    }
}
