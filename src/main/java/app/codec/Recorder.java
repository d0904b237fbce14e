/*
 * Holds recording settings and the session objects that the prepare, pause, resume and stop
 * threads read and replace through package-visible fields. Setters only record values; each async
 * method starts a new thread that reports through the given callback. queueFrame, queueAudio and
 * pollBuffer forward to the controllers, so they need a finished prepare. Nothing here checks call
 * order or guards the fields between threads.
 */
package app.codec;

import android.os.Handler;

import app.recorder.MediaEncoder;
import app.recorder.ScreenRecorder;

import java.io.File;
import java.nio.ByteBuffer;

public class Recorder {

	ScreenRecorder screenRecorder;
	VideoEncodeController videoEncoder;
	AudioEncodeController audioEncoder;
	/**
	 * Either a caller-supplied sink or the Mp4Recorder also held in ownSink. PrepareThread
	 * compares the two to decide whether to pass the output path.
	 */
	MediaEncoder frameSink;
	Mp4Recorder ownSink;
	File outputFile;

	/**
	 * Index 0 is the width, index 1 the height.
	 */
	int[] size;
	boolean mirror;
	int bitrate;
	int sampleRate;
	int frameRate;
	int channelCount;
	boolean recyclingDisabled;
	boolean rgbaInput;
	boolean softwareOnly;
	boolean softwareAudio;

	public Recorder(ScreenRecorder screenRecorder) {
		this.screenRecorder = screenRecorder;
		this.size = new int[2];
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setSize(int x, int y) {
		size[0] = x;
		size[1] = y;
	}

	public void enableMirror() {
		mirror = true;
	}

	public void setFrameSink(MediaEncoder encoder) {
		frameSink = encoder;
	}

	public void prepareAsync(Handler.Callback cb) {
		new PrepareThread(this, cb).start();
	}

	/**
	 * Deletes any existing file at the path and creates the missing parent folders; a bare file
	 * name has none to create.
	 */
	public void setOutputPath(String savePath) {
		outputFile = new File(savePath);
		if (outputFile.exists()) {
			outputFile.delete();
		}
		File parentFile = outputFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
	}

	public void queueFrame(ByteBuffer frame, int angle) {
		videoEncoder.queueFrame(frame, angle);
	}

	public void setFlags(boolean isSoftwareOnly, boolean softwareAudio) {
		softwareOnly = isSoftwareOnly;
		this.softwareAudio = softwareAudio;
	}

	public void queueAudio(byte[] data, int offset, int length) {
		audioEncoder.write(data, offset, length);
	}

	public void disableRecycling() {
		recyclingDisabled = true;
	}

	public void pauseAsync(Handler.Callback cb) {
		new PauseThread(this, cb).start();
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void enableRgbaInput() {
		this.rgbaInput = true;
	}

	public void resumeAsync(Handler.Callback cb) {
		new ResumeThread(this, cb).start();
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public String getOutputPath() {
		return outputFile.getAbsolutePath();
	}

	public void stopAsync(Handler.Callback cb) {
		new StopThread(this, cb).start();
	}

	/**
	 * Lends a pooled frame buffer, or null when none is free or recycling is disabled. Filling it
	 * and passing it to queueFrame returns it to the pool after encoding.
	 */
	public ByteBuffer pollBuffer() {
		return videoEncoder.pollBuffer();
	}

}
