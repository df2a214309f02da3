/*
 * Header for a buffered payload, holding its byte length and a start code; the play activity sets
 * the start code to its fixed audio marker.
 */
package com.zendenia.bluecamlib;

public class CustomBufferHead {
    public int length;
    public int startcode;
}
