// Stand-in for the iFlytek speech SDK (not served): hears that a synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
