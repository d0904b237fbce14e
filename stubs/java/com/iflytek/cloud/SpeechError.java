/* Stand-in for iFlytek MSC (not served here): a recognition error with its code. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** No speech was heard. */
    public static final int NO_SPEECH = 10118;

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
