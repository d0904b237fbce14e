/*
 * Holds one chat voice clip: its URL, its length and a playing flag, and can work out the length
 * lazily. getPlayTime(Callback) answers from the cached value once loaded and reports 0 while
 * offline. Otherwise it measures the clip inside an x.task() runnable, caches the result and then
 * reports it.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.utils.AndroidUtils;
import com.gartafen.quan.utils.NetUtils;

import org.xutils.x;

public class ChatAudioEntity {

    private long playTime;
    private String audioUrl;
    private boolean isPlaying;
    /**
     * Volatile because it is set inside the x.task() runnable and read by later callers that may
     * run on other threads.
     */
    private volatile boolean isLoaded;

    public ChatAudioEntity() {
    }

    public ChatAudioEntity(long playTime, String audioUrl) {
        this.playTime = playTime;
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void getPlayTime(final Callback callback) {
        if (isLoaded) {
            callback.onRecPlayTime(playTime);
        } else {
            // Offline reports 0 without setting isLoaded, so a later call retries the measurement.
            if (!NetUtils.isConnected()) {
                callback.onRecPlayTime(0);
            } else {
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        playTime = AndroidUtils.getDuration(audioUrl);
                        isLoaded = true;
                        callback.onRecPlayTime(playTime);
                    }
                });
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    interface Callback {
        void onRecPlayTime(long playTime);
    }
}
