/*
 * Holds an album's fields, with equality and hash resting only on albumId. When albumId is null or
 * empty, equals falls back to identity and hashCode to Object's, which keeps the two consistent.
 */
package com.elneria.musiclogic.model;

import android.text.TextUtils;

public class Album {
    /**
     * 专辑ID
     */
    public String albumId;
    /**
     * 专辑名称
     */
    public String albumName;
    /**
     * 专辑图片的url
     */
    public String albumPath;
    /**
     * 专辑名称的拼音
     */
    public String albumPinyin;

    public Album(String albumId, String albumName, String albumPath, String albumPinyin) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.albumPath = albumPath;
        this.albumPinyin = albumPinyin;
    }

    public Album() {
    }

    @Override
    public boolean equals(Object obj) {
        boolean b = false;
        if (this == obj) {
            b = true;
        } else if (obj instanceof Album && !TextUtils.isEmpty(albumId)) {
            Album davinci = (Album) obj;
            b = albumId.equals(davinci.albumId);
        }
        return b;
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(albumId) ? super.hashCode() : albumId.hashCode();
    }

}
