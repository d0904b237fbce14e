/*
 * On its own thread, pauses video timing, marks the audio pause and releases the sink. It then
 * calls the callback on that thread with what 1, or 0 if any step threw.
 */
package app.codec;

import android.os.Handler;
import android.os.Message;

import milalia.internal.MilaLiaLog;

class PauseThread extends Thread {

	final Recorder recorder;
	final Handler.Callback cb;

	PauseThread(Recorder recorder, Handler.Callback callback) {
		super();
		this.recorder = recorder;
		this.cb = callback;
	}

	@Override
	public void run() {
		doPause();
	}

	public void doPause() {
		Message msg = new Message();
		try {
			recorder.videoEncoder.pause();
			recorder.audioEncoder.markPause();
			recorder.frameSink.release();
			msg.what = 1;
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		cb.handleMessage(msg);
	}
}
