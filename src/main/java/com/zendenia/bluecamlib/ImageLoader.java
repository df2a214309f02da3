package com.zendenia.bluecamlib;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/** In-memory cache of the latest snapshot of each camera, keyed by DID. */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** A null bitmap (an undecodable snapshot) keeps the previous one. */
    public synchronized void putImage(String did, Bitmap bitmap) {
        if (did != null && bitmap != null) images.put(did, bitmap);
    }

    /** Shows the cached snapshot as the frame's background; with none cached the frame is left as is. */
    public void loadImage(String did, FrameLayout frame) {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = images.get(did);
        }
        if (bitmap != null) frame.setBackground(new BitmapDrawable(frame.getResources(), bitmap));
    }
}
