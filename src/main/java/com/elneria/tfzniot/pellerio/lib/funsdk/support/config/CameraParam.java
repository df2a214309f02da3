package com.elneria.tfzniot.pellerio.lib.funsdk.support.config;

/**
 * The image part of the device's "Camera.Param" config: mirror (left-right) and flip (up-down).
 */
public class CameraParam {
    public static final String CONFIG_NAME = "Camera.Param";

    private boolean pictureMirror;
    private boolean pictureFlip;

    public boolean getPictureMirror() {
        return pictureMirror;
    }

    public void setPictureMirror(boolean mirror) {
        pictureMirror = mirror;
    }

    public boolean getPictureFlip() {
        return pictureFlip;
    }

    public void setPictureFlip(boolean flip) {
        pictureFlip = flip;
    }
}
