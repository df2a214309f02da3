/*
 * Plain holder for four public int edges: left, top, right and bottom.
 */
package com.elneria.tfzniot.pellerio.lib.sdk.struct;

public class sdkRect {
    public int st_0_left;
    public int st_1_top;
    public int st_2_right;
    public int st_3_bottom;
}
