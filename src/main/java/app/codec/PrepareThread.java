/*
 * Builds and starts a recording session off the caller's thread from the settings stored on a
 * Recorder. The order is the video and audio controllers, a file sink if none was supplied, the
 * sink parameters, the sink prepare, and finally both encoders. The callback runs on this worker
 * thread with what 1 on success, or 0 after a logged failure at any step.
 */
package app.codec;

import android.os.Handler;
import android.os.Message;

import milalia.internal.MilaLiaLog;

class PrepareThread extends Thread {

	final Recorder recorder;
	final Handler.Callback cb;

	PrepareThread(Recorder recorder, Handler.Callback callback) {
		super();
		this.recorder = recorder;
		this.cb = callback;
	}

	@Override
	public void run() {
		doPrepare();
	}

	public void doPrepare() {
		Message msg = new Message();
		try {
			// A new controller each time replaces any earlier one on the Recorder.
			recorder.videoEncoder = new VideoEncodeController(recorder.screenRecorder.getContext());
			recorder.videoEncoder.setBitrate(recorder.bitrate);
			recorder.videoEncoder.setFrameRate(recorder.frameRate);
			recorder.videoEncoder.setSize(recorder.size[0], recorder.size[1]);
			if (recorder.mirror) {
				recorder.videoEncoder.enableMirror();
			}
			if (recorder.recyclingDisabled) {
				recorder.videoEncoder.disableRecycling();
			}
			if (recorder.rgbaInput) {
				recorder.videoEncoder.enableRgbaInput();
			}
			if (recorder.softwareOnly) {
				recorder.videoEncoder.enableSoftwareOnly();
			}

			recorder.audioEncoder = new AudioEncodeController(recorder.screenRecorder.getContext());
			recorder.audioEncoder.setSampleRate(recorder.sampleRate);
			recorder.audioEncoder.setChannelCount(recorder.channelCount);
			if (recorder.softwareAudio) {
				recorder.audioEncoder.disableHardware();
			}

			// With no sink supplied, a file sink is created once and given each recording's output
			// path; outputFile must then have been set.
			if (recorder.frameSink == null) {
				recorder.frameSink = recorder.ownSink = new Mp4Recorder(recorder.screenRecorder.getContext());
				recorder.ownSink.setRecorderInfo(recorder.screenRecorder.getClass().getName());
			}
			// Sink parameters come from the controllers, so adjusted values reach it: a requested
			// frame rate of 60 arrives as 30.
			int[] size = recorder.videoEncoder.getSize();
			recorder.frameSink.setDimensions(size[0], size[1], recorder.videoEncoder.getFrameRate());
			recorder.frameSink.setSampleParams(recorder.audioEncoder.getSampleRate(),
					recorder.audioEncoder.getChannelCount());

			if (recorder.frameSink == recorder.ownSink) {
				recorder.ownSink.setSavePath(recorder.outputFile.getAbsolutePath());
			}
			// The sink is prepared before either encoder starts, since both are handed it when
			// they start.
			recorder.frameSink.prepare();

			recorder.videoEncoder.startEncoding(recorder.frameSink);
			recorder.audioEncoder.start(recorder.frameSink);
			msg.what = 1;
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		cb.handleMessage(msg);
	}
}
