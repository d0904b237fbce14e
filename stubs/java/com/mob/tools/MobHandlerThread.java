/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools;

import android.os.HandlerThread;

/**
 * A HandlerThread with the library's name.
 */
public class MobHandlerThread extends HandlerThread {

    public MobHandlerThread() {
        super("MobHandlerThread");
    }

}
