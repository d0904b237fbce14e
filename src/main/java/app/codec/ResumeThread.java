/*
 * On its own thread, restarts the sink, adds the paused span to video timing and marks the audio
 * resume. It then calls the callback with what 1, or 0 if any step threw.
 */
package app.codec;

import android.os.Handler;
import android.os.Message;

import milalia.internal.MilaLiaLog;

class ResumeThread extends Thread {

	final Recorder recorder;
	final Handler.Callback cb;

	ResumeThread(Recorder recorder, Handler.Callback callback) {
		super();
		this.recorder = recorder;
		this.cb = callback;
	}

	@Override
	public void run() {
		doResume();
	}

	public void doResume() {
		Message msg = new Message();
		try {
			recorder.frameSink.start();
			recorder.videoEncoder.resume();
			recorder.audioEncoder.markResume();
			msg.what = 1;
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		cb.handleMessage(msg);
	}
}
