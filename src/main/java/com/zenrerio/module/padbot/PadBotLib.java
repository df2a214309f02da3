/*
 * Loads the native library on class load and exposes padbot, an int-to-String native call.
 */
package com.zenrerio.module.padbot;

/*
* JNI的用法
* */
public class PadBotLib {
    public static native String padbot(int temp);

    static {
        System.loadLibrary("PadBotLib");
    }
}
