package app.recorder2;

import android.os.Handler;

/**
 * Simple interface indicating that this class is capable of receiving
 * a callback.
 */
public interface HandlerCallbackSink {

    /**
     * Sets the callback on the object.
     *
     * @param callback to set
     */
    void setCallback(Handler.Callback callback);
}
