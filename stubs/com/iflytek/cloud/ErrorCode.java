/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor jar and native library that no registry serves). */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
