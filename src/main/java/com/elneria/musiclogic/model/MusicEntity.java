package com.elneria.musiclogic.model;

/** One playable song: its album, artist and track. */
public class MusicEntity {
    public Album album;
    public Artist artist;
    public Track track;

    public MusicEntity(Album album, Artist artist, Track track) {
        this.album = album;
        this.artist = artist;
        this.track = track;
    }
}
