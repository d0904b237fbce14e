/*
 * StatusListener given to GlCapabilities.detect by VideoRecorder2.isAvailable; it prints each
 * reported reason to standard error.
 */
package app.recorder2;

import app.graphics.gl.StatusListener;

class UnsupportedReasonLogger implements StatusListener {

    final VideoRecorder2 owner;

    UnsupportedReasonLogger(VideoRecorder2 owner) {
        this.owner = owner;
    }

    @Override
    public void onError(String msg) {
        System.err.println("not supported reason:\n" + msg);
    }

}
