package com.elneria.tfzniot.utils;

/** Byte helpers used when reading gateway replies. */
public class ZKFun {

    /** count bytes from begin; throws if the range runs past the end of src. */
    public static byte[] subdataWithRange(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /** The first two bytes as an unsigned big-endian value: {0x01, 0x2C} gives 300. */
    public static int bytesOnly2ToInt(byte[] b) {
        return (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
    }

    public static int bytesOnly2ToInt(String hex) {
        return bytesOnly2ToInt(hexStringToBytes(hex));
    }

    public static byte[] hexStringToBytes(String hex) {
        return ZK.hexStringToBytes(hex);
    }
}
