/*
 * Java side of a native FAAC encoder addressed by a handle. open creates the handle from the
 * sample rate, channel count and bit rate set beforehand, and fills a 16-byte config buffer. The
 * input and output buffers are direct buffers sized by native queries on the handle, so they must
 * be requested after open. encode passes in the filled input buffer and receives output into the
 * output buffer, and close ends the native encoder.
 */
package app.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FaacEncoder {

    private long handle;

    private ByteBuffer inputBuffer;
    private ByteBuffer outputBuffer;

    private ByteBuffer configBuffer;

    /**
     * Set the audio channel count.
     */
    private int channelCount;

    /**
     * Set the audio stream sample rate.
     */
    private int sampleRate;

    /**
     * Set the encoding bit rate.
     */
    private int bitRate;

    /**
     * Hands the config buffer over once and then returns null, so the header goes out once per
     * open; its position holds the header length.
     */
    public ByteBuffer takeConfigBuffer() {
        ByteBuffer buf = null;
        if (configBuffer != null) {
            buf = configBuffer;
            configBuffer = null;
        }
        return buf;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Allocated on first call and reused, so bytes left past the position stay there between calls
     * until close.
     */
    public ByteBuffer getInputBuffer() {
        if (inputBuffer == null) {
            inputBuffer = ByteBuffer.allocateDirect(b(handle));
        }
        return inputBuffer;
    }

    private native int b(long handle);

    public ByteBuffer getOutputBuffer() {
        if (outputBuffer == null) {
            outputBuffer = ByteBuffer.allocateDirect(c(handle));
        }
        return outputBuffer;
    }

    private native int c(long handle);

    /**
     * Throws when the native handle is 0; the native config length is stored as the buffer's
     * position, not its limit.
     */
    public void open() {
        this.handle = a(sampleRate, channelCount, bitRate);
        if (handle == 0) {
            throw new RuntimeException("failed to open encoder!");
        }

        configBuffer = ByteBuffer.allocateDirect(16);
        configBuffer.position(a(handle, configBuffer));
    }

    private native int a(long handle, Buffer configBuf);

    private native long a(int sampleRate, int channelCount, int bitRate);

    /**
     * The input size is inputBuf.position(), so only bytes before the position are encoded;
     * AudioEncodeController treats a positive result as the output byte count.
     */
    public int encode(ByteBuffer inputBuf, ByteBuffer outputBuf) {
        return a(handle, inputBuf, inputBuf.position(), outputBuf);
    }

    private native int a(long handle, Buffer inputBuf, int inputSize, Buffer outputBuf);

    /**
     * Throws when the native call returns 0; the buffers are dropped so a later open gets buffers
     * sized for its new handle.
     */
    public void close() {
        int ret = a(handle);
        if (ret == 0) {
            throw new RuntimeException("failed to close encoder!");
        }

        inputBuffer = null;
        outputBuffer = null;
    }

    private native int a(long handle);

}
