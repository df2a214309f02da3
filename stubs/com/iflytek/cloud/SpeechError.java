/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor jar and native library that no registry serves). */
package com.iflytek.cloud;

public class SpeechError {
    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? "speech error (code " + errorCode + ")" : "speech error";
    }
}
