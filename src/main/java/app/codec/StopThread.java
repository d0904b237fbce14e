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
	 * The sink is started again before resume() so frames timed after the pause have a live sink.
	 */
	public void doStop() {
		Message msg = new Message();
		try {
			recorder.frameSink.start2();
			recorder.videoEncoder.resume();
			recorder.audioEncoder.markResume();
			msg.what = 1;
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		cb.handleMessage(msg);
	}
}
