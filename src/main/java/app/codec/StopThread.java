package app.codec;

import android.os.Handler;
import android.os.Message;

import milalia.internal.MilaLiaLog;

class StopThread extends Thread {

	final Recorder recorder;
	final Handler.Callback cb;

	StopThread(Recorder recorder, Handler.Callback callback) {
		super();
		this.recorder = recorder;
		this.cb = callback;
	}

	@Override
	public void run() {
		doStop();
	}

	/**
	 * Encoders stop before the sink so no writes arrive once the sink has stopped.
	 */
	public void doStop() {
		Message msg = new Message();
		try {
			recorder.videoEncoder.stop();
			recorder.audioEncoder.stop();
			recorder.frameSink.stop();
			msg.what = 1;
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		cb.handleMessage(msg);
	}
}
