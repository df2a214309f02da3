/*
 * Holds an artist's fields and compares artists only by artistId; musicId, albumId, name and
 * pinyin play no part in equals or hashCode.
 */
package com.elneria.musiclogic.model;

import android.text.TextUtils;

public class Artist {
    public String artistId;
    public String musicId;
    public String artistName;
    public String artistPinyin;
    public String albumId;

    public Artist(String artistId, String artistName, String artistPinyin) {
        this.artistId = artistId;
        this.artistName = artistName;
        this.artistPinyin = artistPinyin;
    }

    public Artist() {
    }

    @Override
    public boolean equals(Object obj) {
        boolean b = false;
        if (this == obj) {
            b = true;
        } else if (obj instanceof Artist && !TextUtils.isEmpty(artistId)) {
            Artist davinci = (Artist) obj;
            b = artistId.equals(davinci.artistId);
        }
        return b;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, the same as an empty string; both cases compare by identity in
        // equals, so equal objects still share a hash.
        return artistId != null ? artistId.hashCode() : 0;
    }

}
