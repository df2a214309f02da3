package com.elneria.tfzniot.pellerio.lib.sdk.struct;

/**
 * A recorded-file entry of the device; only used as a callback parameter type, so it has no fields.
 */
public class H264_DVR_FILE_DATA {
}
