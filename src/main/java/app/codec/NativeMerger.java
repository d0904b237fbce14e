/*
 * Declares one native call taking video and audio file paths plus a start and length in
 * microseconds.
 */
package app.codec;

public class NativeMerger {

    public native boolean a(String videoFile, String audioFile, long startUs, long lengthUs);

}
