package app.codec;

import android.os.Handler;
import android.os.Message;

import milalia.internal.MilaLiaLog;

class ReleaseThread extends Thread {

	final Recorder recorder;
	final Handler.Callback cb;

	ReleaseThread(Recorder recorder, Handler.Callback callback) {
		super();
		this.recorder = recorder;
		this.cb = callback;
	}

	@Override
	public void run() {
		doRelease();
	}

	/**
	 * Encoders stop before the sink so no writes arrive once stop3 has run.
	 */
	public void doRelease() {
		Message msg = new Message();
		try {
			recorder.videoEncoder.stop();
			recorder.audioEncoder.stop();
			recorder.frameSink.stop3();
			msg.what = 1;
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		cb.handleMessage(msg);
	}
}
