/* Stand-in for iFlytek MSC (not served here): engine set-up callback. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
