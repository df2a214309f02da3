/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor jar and native library that no registry serves). */
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String resultString;

    public UnderstanderResult(String resultString) {
        this.resultString = resultString;
    }

    /** The understanding as JSON. */
    public String getResultString() {
        return resultString;
    }
}
