/*
 * Holds one song's fields, and its identity is its id alone. equals and hashCode use id when it is
 * non-empty and fall back to object identity otherwise, so two Tracks with the same id but
 * different paths, durations or favourite flags are equal.
 */
package com.elneria.musiclogic.model;

import android.text.TextUtils;

public class Track {
    /**
     * 歌曲Id，若为网络歌曲也要设置此值
     */
    public String id;
    /**
     * 歌曲名称
     */
    public String name;
    /**
     * 歌曲名称拼音
     */
    public String pinyin;
    /**
     * 歌曲长度
     */
    public long duration;
    /**
     * 歌曲路径
     */
    public String path;

    public boolean isFavorate(){
        return isFavorate;
    }
    public void setFavorate(boolean isFavorate){
        this.isFavorate = isFavorate;
    }

    /**
     * Public, and also reachable through isFavorate and setFavorate; changing it never affects
     * equals or hashCode.
     */
    public boolean isFavorate;

    public Track(String id, String name, String pinyin, long duration, String path, boolean isFavorate) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.duration = duration;
        this.path = path;
        this.isFavorate=isFavorate;
    }

    public Track() {

    }

    @Override
    public boolean equals(Object obj) {
        boolean b = false;
        if (this == obj) {
            b = true;
        } else if (obj instanceof Track && !TextUtils.isEmpty(id)) {
            Track c = (Track) obj;
            b = id.equals(c.id);
        }
        return b;
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(id) ? super.hashCode() : id.hashCode();
    }

}
