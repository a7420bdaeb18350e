// Stand-in for the iFlytek speech SDK (not served): why speaking failed. This stand-in never fails,
// so it makes none.
package com.iflytek.cloud;

public class SpeechError {
    public String getErrorDescription() {
        return "";
    }
}
