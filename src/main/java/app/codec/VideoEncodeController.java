/*
 * Runs video encoding for one session: queueFrame posts each frame to a dedicated handler thread,
 * where handleMessage encodes it with the hardware encoder or the software VideoEncoder and writes
 * the output to a MediaEncoder sink. startEncoding chooses the path, falling back to software if
 * hardware setup throws, fills a pool of three direct buffers and starts the thread. pollBuffer
 * lends pool buffers and handleMessage returns them. pause and resume total the paused time that
 * is subtracted from timestamps, and stop quits the thread and frees the encoder.
 */
package app.codec;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.recorder.MediaEncoder;

import com.mob.tools.MobHandlerThread;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import milalia.internal.MilaLiaLog;
import milalia.internal.MilaLiaPrefs;

public class VideoEncodeController implements Handler.Callback {

	/**
	 * Static, so shared by every instance; keeps stop from freeing an encoder while a frame is
	 * being encoded.
	 */
	private static final Object sessionLock = new Object();
	/**
	 * Guards handler so queueFrame cannot post while stop is quitting and clearing it.
	 */
	private static final Object encodeLock = new Object();

	private Context context;
	private Handler handler;
	private ArrayList bufferPool;
	private MediaEncoder frameSink;
	/*software encodec*/
	private ByteBuffer inputBuffer;
	private VideoEncoder softwareEncoder;
	/*hareware encodec*/
	private HardwareEncoder hardwareEncoder;


	private int width;
	private int height;
	private int bitrate;
	private int frameRate;
	private long pauseStartUs;
	private long pausedDurationUs;
	private boolean mirror;
	private boolean rgbaInput;
	private boolean started;
	private boolean recyclingDisabled;
	private boolean softwareOnly;

	/**
	 * 构造
	 */
	public VideoEncodeController(Context context) {
		this.context = context.getApplicationContext();
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setBitrate(int bitrate) {
		// 0 becomes 1024 * 1536 = 1,572,864 bits per second; other values, negative ones included,
		// are kept.
		this.bitrate = bitrate == 0 ? 1024 * 1536 : bitrate;
	}

	/**
	 * 设置图像的宽高
	 *
	 * @param x 宽
	 * @param y 高
	 */
	public void setSize(int x, int y) {
		width = x;
		height = y;
		// Pooled buffers sized for the old dimensions are dropped, and startEncoding refills the
		// pool.
		if (bufferPool != null) {
			bufferPool.clear();
		}
	}

	/**
	 * 开始视频编解码处理
	 */
	public void startEncoding(MediaEncoder sink) {
		// 设置标识符
		if (started) {
			return;
		}
		started = true;
		frameSink = sink;

		// isSupported runs only when software is not forced, and it also sets the static format
		// HardwareEncoder uses when encoding.
		if (softwareOnly || !HardwareEncoder.isSupported(context)) {
			initSoftware();
		} else {
			try {
				initHardware();
			} catch (Throwable t) {
				MilaLiaLog.getLogger().w(t);
				hardwareEncoder = null;
				initSoftware();
			}
		}

		// The pool survives across sessions and is only topped up to three, so buffers already in
		// it are reused. With recycling disabled it stays empty.
		if (bufferPool == null) {
			bufferPool = new ArrayList<ByteBuffer>(3);
		}
		if (!recyclingDisabled) {
			// RGBA input reserves 4 bytes per pixel, RGB565 2; 1280x720 gives 3,686,400 or
			// 1,843,200 bytes.
			int bufferSize = width * height;
			bufferSize *= rgbaInput ? 4 : 2;

			while (bufferPool.size() < 3) {
				bufferPool.add(ByteBuffer.allocateDirect(bufferSize));
			}
		}

		pauseStartUs = 0;
		pausedDurationUs = 0;

		// 初始化线程
		MobHandlerThread handlerThread = new MobHandlerThread();
		handlerThread.start();

		// 获取编码线程的handler对象
		handler = new Handler(handlerThread.getLooper(), this);
	}

	/**
	 * 初始化软编
	 */
	private void initSoftware() {
		// Sized for I420 at width * height * 3 / 2, so 1280x720 gives 1,382,400 bytes. The same
		// buffer also receives the encoder's output.
		inputBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);

		softwareEncoder = new VideoEncoder();
		softwareEncoder.setBitrate(bitrate);
		softwareEncoder.setFrameRate(frameRate);
		softwareEncoder.setSize(width, height);
		softwareEncoder.setProfile(1);
		softwareEncoder.open();
		softwareEncoder.start();
		if (frameSink instanceof Mp4Recorder) {
			((Mp4Recorder) frameSink).setVideoEncoderName("x264");
		}
	}

	/**
	 * 初始化硬编
	 */
	private void initHardware() throws IOException {
		hardwareEncoder = new HardwareEncoder(context);
		hardwareEncoder.setBitrate(bitrate);
		hardwareEncoder.setFrameRate(frameRate);
		hardwareEncoder.setSize(width, height);
		hardwareEncoder.setIFrameInterval(1);
		if (mirror) {
			hardwareEncoder.enableMirror();
		}
		if (rgbaInput) {
			hardwareEncoder.enableRgbaInput();
		}
		hardwareEncoder.start();
		if (frameSink instanceof Mp4Recorder) {
			((Mp4Recorder) frameSink).setVideoEncoderName(MilaLiaPrefs.getInstance(context).getHwVideoEncoderName());
		}
	}

	/**
	 * Takes from the front of the pool. Returns null when the pool is missing or empty, so callers
	 * must handle null.
	 */
	public ByteBuffer pollBuffer() {
		ByteBuffer buffer = null;
		if (bufferPool != null) {
			synchronized (bufferPool) {
				if (bufferPool.size() > 0) {
					buffer = (ByteBuffer) bufferPool.remove(0);
				}
			}
		}
		return buffer;
	}

	public void queueFrame(ByteBuffer buffer, int angle) {
		synchronized (encodeLock) {
			// Before start or after stop the handler is null and the frame is dropped.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.arg1 = angle;
				msg.obj = buffer;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		ByteBuffer frame = (ByteBuffer) msg.obj;

		// Encodes only while started, on the handler thread. The buffer goes back to the pool
		// either way unless recycling is disabled.
		if (started) {
			synchronized (sessionLock) {
				if (hardwareEncoder != null) {
					encodeHardware(frame, msg.arg1);
				} else if (softwareEncoder != null) {
					encodeSoftware(frame, msg.arg1);
				}
			}
		}
		if (!recyclingDisabled) {
			synchronized (bufferPool) {
				bufferPool.add(frame);
			}
		}
		return false;
	}

	/**
	 * 软编
	 *
	 * @param angle 角度
	 */
	private void encodeSoftware(ByteBuffer frame, final int angle) {
		try {
			final long presentationTimeUs = System.nanoTime() / 1000 - pausedDurationUs;
			inputBuffer.position(0);
			// Software input is always I420; mirroring is passed as a negated height.
			if (rgbaInput) {
				YuvConverter.convertToI420Rotated(frame, inputBuffer, width, mirror ? -height : height, angle);
			} else {
				YuvConverter.convertToI420(frame, inputBuffer, width, mirror ? -height : height);
			}
			int len = softwareEncoder.encode(inputBuffer, presentationTimeUs);
			// When the first read yields data, it is written with this frame's timestamp and a
			// second read refills the buffer. The last write always sends len bytes stamped with
			// the encoder's own timestamp.
			if (len > 0) {
				int flags = softwareEncoder.getOutputFlags();
				int outLen = softwareEncoder.readOutput(inputBuffer, len);
				if (outLen > 0){
					frameSink.write(inputBuffer, outLen, presentationTimeUs, flags);
					flags = softwareEncoder.getOutputFlags();
					softwareEncoder.readOutput(inputBuffer, len);
				}
				frameSink.write(inputBuffer, len, softwareEncoder.getTimestamp(), flags);
			}
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
	}

	/**
	 * 硬编
	 */
	private void encodeHardware(ByteBuffer frame, int angle) {
		try {
			hardwareEncoder.encodeFrame(frame, angle, pausedDurationUs, frameSink);
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
	}

	public void setFrameRate(int rate) {
		// Clamped to 1–30, so 0 becomes 1 and 60 becomes 30.
		if (rate < 1) {
			rate = 1;
		} else if (rate > 30) {
			rate = 30;
		}
		this.frameRate = rate;
	}

	public int[] getSize() {
		return new int[] { width, height };
	}

	public void enableMirror() {
		mirror = true;
	}

	public void disableRecycling() {
		recyclingDisabled = true;
	}

	public void enableRgbaInput() {
		this.rgbaInput = true;
	}

	public void enableSoftwareOnly() {
		softwareOnly = true;
	}

	/**
	 * Pause and resume pair up: paused at 10,000,000 µs and resumed at 12,500,000 adds 2,500,000,
	 * shifting later timestamps back 2.5 s. Repeated pauses accumulate.
	 */
	public void pause() {
		pauseStartUs = System.nanoTime() / 1000;
	}

	public void resume() {
		long elapsed = System.nanoTime() / 1000 - pauseStartUs;
		pausedDurationUs += elapsed;
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;

		// Quitting the looper first stops new frames. The encoder is then freed under sessionLock
		// so no encode is part-way through.
		synchronized (encodeLock) {
			if (handler != null) {
				handler.getLooper().quit();
				handler = null;
			}
		}

		synchronized (sessionLock) {
			if (hardwareEncoder != null) {
				hardwareEncoder.stop();
				hardwareEncoder.release();
				hardwareEncoder = null;
			} else if (softwareEncoder != null) {
				softwareEncoder.stop();
				// Polls, logging each pass, until the software encoder reports nothing pending,
				// then closes it.
				while (softwareEncoder.getPending() != 0) {
					MilaLiaLog.getLogger().d("drop frame");
				}
				softwareEncoder.close();
				softwareEncoder = null;
			}
		}
	}

}
