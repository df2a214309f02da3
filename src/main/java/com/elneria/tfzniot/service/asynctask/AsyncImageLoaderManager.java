package com.elneria.tfzniot.service.asynctask;

/**
 * Owner of background image loading. The app loads no images through it, so release() (called
 * on exit) has nothing to free.
 */
public class AsyncImageLoaderManager {
    private static final AsyncImageLoaderManager INSTANCE = new AsyncImageLoaderManager();

    public static AsyncImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
