/*
 * Encodes raw frames to H.264 ("video/avc") with an Android MediaCodec. The static isSupported
 * check rejects releases before Jelly Bean and listed models. Otherwise it probes the device's
 * encoders once for a YUV input format, caches that format and the chosen encoder's name in
 * preferences, and leaves the format in a static field. An instance is configured by setters, then
 * start builds the codec from the cached format. encodeFrame converts and queues one frame and
 * drains ready output to a MediaEncoder sink, and stop and release end the codec.
 */
package app.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import app.recorder.MediaEncoder;

import com.mob.tools.utils.DeviceHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

import milalia.internal.MilaLiaLog;
import milalia.internal.MilaLiaPrefs;

public class HardwareEncoder {

	/**
	 * Entries are matched exactly against "manufacturer::model", case included, so an entry with a
	 * different case never matches.
	 */
	private static final String[] unsupportedDevices = new String[]{
			"samsung::SM-N9108V",
			"samsung::SM-G9006V",
			"samsung::SM-N9006",
			"samsung::SM-G5308W",
			"samsung::SM-G9300",
			"Xiaomi::Redmi 3X",
			"samsung::SCH-P709",
			"samsung::GT-S7572",
			"huawei::mt2-l01",
			"coolpad::8297-t01",
			"smartisan::sm801",
			"samsung::SM-N9009",
			"samsung::SM-N9109W",
			"samsung::sm-j3109",
			"samsung::gt-i8262d",
	};

	/**
	 * Set by isSupported: -1 for a listed device or when no usable format exists, else the cached
	 * or probed format. encodeFrame reads it to pick a converter.
	 */
	private static int colorFormat;
	/**
	 * True only on API 16 or later, for an unlisted device, with a format other than -1. A stored
	 * 0 means not yet probed. The probe result, -1 included, is saved, so on an NV12 device the
	 * first call probes and stores 21 and later calls read 21 directly.
	 */
	static boolean isSupported(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			String model = DeviceHelper.getInstance(context).getModel();
			String device = DeviceHelper.getInstance(context).getManufacturer() + "::" + model;
			for (String d : unsupportedDevices) {
				if (d.equals(device)) {
					// Listed devices return before preferences are read, so a cached format is
					// neither used nor changed.
					colorFormat = -1;
					return false;
				}
			}

			MilaLiaPrefs prefs = MilaLiaPrefs.getInstance(context);
			colorFormat = prefs.getHwVideoColorFormat();
			if (colorFormat == 0) {
				colorFormat = selectColorFormat(context);
				prefs.setHwVideoColorFormat(colorFormat);
			}
			if (colorFormat != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Records the chosen encoder's name in preferences as a side effect. When several encoders
	 * accept a layout, the last one scanned is kept.
	 */
	private static int selectColorFormat(Context context) {
		boolean supportI420 = false;
		boolean supportNv12 = false;
		boolean supportTopaz = false;
		String i420Encoder = null;
		String nv12Encoder = null;

		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (codecInfo.isEncoder()) {
				String codecName = codecInfo.getName();
				// Topaz is skipped before its types are read, so it only sets the flag, and later
				// wins outright with the semi-planar format.
				if ("OMX.IMG.TOPAZ.VIDEO.Encoder".equals(codecName)) {
					supportTopaz = true;
					continue;
				}
				String[] types = codecInfo.getSupportedTypes();
				for(String type : types) {
					if ("video/avc".equals(type)) {
						int[] colorFormats = null;
						// A capability query that throws is logged and that encoder's formats are
						// ignored, so the scan goes on.
						try {
							MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
							colorFormats = capabilities.colorFormats;
						} catch (Throwable e) {
							MilaLiaLog.getLogger().w(e);
						}
						if (colorFormats != null && colorFormats.length > 0) {
							for(int clrFmt : colorFormats) {
								if (clrFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) { // I420
									supportI420 = true;
									i420Encoder = codecName;
									MilaLiaLog.getLogger().d("found i420(19) encoder: " + codecName);
								} else if (clrFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) { // NV12
									supportNv12 = true;
									nv12Encoder = codecName;
									MilaLiaLog.getLogger().d("found Nv12(21) encoder: " + codecName);
								}
							}
						}
					}
				}
			}
		}

		// Priority is Topaz, then NV12, then I420; with none of them the result stays -1.
		int colorFormat = -1;
		if (supportTopaz) {
			colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			MilaLiaPrefs.getInstance(context).setHwVideoEncoderName("OMX.IMG.TOPAZ.VIDEO.Encoder");
		} else if (supportNv12) {
			colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			MilaLiaPrefs.getInstance(context).setHwVideoEncoderName(nv12Encoder);
		} else if (supportI420) {
			colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
			MilaLiaPrefs.getInstance(context).setHwVideoEncoderName(i420Encoder);
		}
		return colorFormat;
	}


	private Context context;
	private MediaCodec.BufferInfo bufferInfo;
	private MediaCodec codec;
	private int width;
	private int height;
	private int frameRate;
	private int iFrameInterval;
	private int bitrate;
	private boolean mirror;
	private boolean rgbaInput;

	public HardwareEncoder(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * Reads the color format from preferences, not the static field, so isSupported must have
	 * stored one. Must run before encodeFrame, which needs codec and bufferInfo.
	 */
	public void start() throws IOException {
		MilaLiaPrefs prefs = MilaLiaPrefs.getInstance(context);
		int colorFormat = prefs.getHwVideoColorFormat();
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 0);

		codec = MediaCodec.createEncoderByType("video/avc");
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		bufferInfo = new MediaCodec.BufferInfo();
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void enableMirror() {
		this.mirror = true;
	}

	/**
	 * Timestamps are microseconds from System.nanoTime minus the paused total: 5,000,000,000 ns
	 * with 2,000,000 µs paused gives pts 3,000,000. Waiting for an input buffer has no timeout.
	 */
	public void encodeFrame(ByteBuffer frame, int angle, long pausedDuration, MediaEncoder frameSink) {
		long pts = System.nanoTime() / 1000 - pausedDuration;

		ByteBuffer[] inBuffers = codec.getInputBuffers();
		int inBufferIndex = codec.dequeueInputBuffer(-1);

		if (inBufferIndex >= 0) {
			ByteBuffer inBuffer = inBuffers[inBufferIndex];
			inBuffer.position(0);
			if (rgbaInput) {
				// Only I420 takes the I420 converters; any other value, NV12 included, uses the
				// NV21 ones. Mirroring is passed as a negated height.
				if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) { // I420
					YuvConverter.convertToI420Rotated(frame, inBuffer, width, mirror ? -height : height, angle);
				} else {
					YuvConverter.convertToNv21Rotated(frame, inBuffer, width, mirror ? -height : height, angle);
				}
			} else {
				if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) { // I420
					YuvConverter.convertToI420(frame, inBuffer, width, mirror ? -height : height);
				} else {
					YuvConverter.convertToNv21(frame, inBuffer, width, mirror ? -height : height);
				}
			}
			codec.queueInputBuffer(inBufferIndex, 0, inBuffer.limit(), pts, 0);
		}

		ByteBuffer[] buffers = codec.getOutputBuffers();
		// A timeout of 0 never waits, so the loop drains only output already ready; data for this
		// frame may come out on a later call.
		int index = codec.dequeueOutputBuffer(bufferInfo, 0);
		while (index >= 0) {
			ByteBuffer buffer = buffers[index];
			if (buffer != null) {
				// Sink flags are 1 for a sync frame, 2 for codec config, else 0. Sync is tested
				// first, so a buffer marked with both gets 1.
				int flags = 0;
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
					flags = 1;
				} else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
					flags = 2;
				}
				frameSink.write(buffer, bufferInfo.size, bufferInfo.presentationTimeUs, flags);
			}
			codec.releaseOutputBuffer(index, false);
			index = codec.dequeueOutputBuffer(bufferInfo, 0);
		}
	}

	public void enableRgbaInput() {
		this.rgbaInput = true;
	}

	public void stop() {
		codec.stop();
	}

	public void release() {
		codec.release();
	}

	public void setIFrameInterval(int iFrameInterval) {
		this.iFrameInterval = iFrameInterval;
	}

}
