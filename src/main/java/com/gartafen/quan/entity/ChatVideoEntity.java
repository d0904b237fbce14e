/*
 * Holds one chat video: its URL, a click URL and its length in seconds. It formats that length as
 * a minutes:seconds label and offers a callback-based length lookup that measures the file through
 * x.task() unless isLoaded is set.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.utils.AndroidUtils;

import org.xutils.x;

public class ChatVideoEntity {

    private long playTime;
    private String videoUrl;
    private String clickUrl;
    private boolean isLoaded;

    /**
     * Zero-pads both parts to two digits, e.g. 125 gives "02:05". Minutes above 99 print in full,
     * e.g. 6000 gives "100:00", and zero or negative gives an empty string.
     */
    public String getVideoTimeStr() {
        if (playTime <= 0) return "";
        long minutes = playTime / 60;
        long seconds = playTime % 60;

        StringBuilder builder = new StringBuilder();
        if (minutes < 10) builder.append("0");
        builder.append(minutes).append(":");
        if (seconds < 10) builder.append("0");
        builder.append(seconds);
        return builder.toString();
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void getPlayTime(final Callback callback) {
        if (isLoaded) {
            callback.onRecPlayTime(playTime);
        } else {
            // No connectivity check here. The callback is invoked from inside the task runnable,
            // so it may not arrive on the caller's thread.
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    playTime = AndroidUtils.getDuration(videoUrl);
                    callback.onRecPlayTime(playTime);
                }
            });
        }
    }
    
    interface Callback {
        void onRecPlayTime(long playTime);
    }
}
