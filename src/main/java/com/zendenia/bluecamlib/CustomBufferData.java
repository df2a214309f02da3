/*
 * Holds one header and its raw bytes; the play activity wraps each incoming audio packet this way.
 */
package com.zendenia.bluecamlib;

public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
