/*
 * Gives app code one shared entry point to the playback service: init starts PlayService, whose
 * onCreate publishes its static reference, and every other method forwards to that reference.
 * isAvailable checks that reference, so before the service is created or after it is destroyed,
 * commands do nothing and queries return false, -1 or null. Because startService is asynchronous,
 * isAvailable can still be false right after init returns.
 */
package com.elneria.musiclogic;

import android.content.Context;
import android.content.Intent;

import com.elneria.musiclogic.model.MusicEntity;

import java.util.List;

public class OnlinePlayerProxy {

    private OnlinePlayerProxy() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is built lazily, and JVM class
     * initialization builds it exactly once even across threads.
     */
    public static OnlinePlayerProxy getInstance() {
        return OnlinePlayerHolder.instance;
    }

    private static class OnlinePlayerHolder {
        private static OnlinePlayerProxy instance = new OnlinePlayerProxy();
    }

    /**
     * This only requests the start; onCreate runs later on the main thread, and calling it again
     * while the service runs does not create a second service instance.
     */
    public void init(Context context, String appKey) {
        Intent serviceStart = new Intent(context, PlayService.class);
        context.startService(serviceStart);
    }

    public boolean isAvailable() {
        return null != PlayService.playService;
    }

    public boolean isPlaying() {
        return isAvailable() && PlayService.playService.isPlaying();
    }

    /**
     * -1 means no service exists; any other value is an index into the play list.
     */
    public int getCurrentPosition() {
        return isAvailable() ? PlayService.playService.getCurrentPosition() : -1;
    }

    public void setCurrentPosition(int currentPosition) {
        if (isAvailable()) PlayService.playService.setCurrentPosition(currentPosition);
    }

    public List<MusicEntity> getPlayList() {
        return (isAvailable()) ? PlayService.playService.getAudioList() : null;
    }

    public String getAlbumId() {
        return (isAvailable()) ? PlayService.playService.getAlbumId() : null;
    }

    public String getLastPlayingUrl() {
        return (isAvailable()) ? PlayService.playService.getLastPlayingUrl() : null;
    }

    public void setPlayCallback(PlayService.PlayingCallBack playCallback) {
        if (isAvailable()) PlayService.playService.setPlayingCallback(playCallback);
    }

    public void setAppStatusCallback(PlayService.AppStatus appStatusCallback) {
        if (isAvailable()) PlayService.playService.setAppStatusCallback(appStatusCallback);
    }

    public void setPlayList(List<MusicEntity> musicList, String albumId) {
        if (isAvailable()) PlayService.playService.setAudioList(musicList, albumId);
    }

    public void setPlayList(List<MusicEntity> musicList) {
        if (isAvailable()) PlayService.playService.setAudioList(musicList);
    }

    public void setBuffering(boolean isBuffering) {
        if (isAvailable()) PlayService.playService.setBuffering(isBuffering);
    }

    public boolean isStartStream() {
        return isAvailable() && PlayService.playService.isStartStream();
    }

    public void setStartStream(boolean startStream) {
        if (isAvailable()) PlayService.playService.setStartStream(startStream);
    }

    public boolean isSameAudio(String url) {
        return isAvailable() && PlayService.playService.isSame(url);
    }

    public boolean isBuffering() {
        return isAvailable() && PlayService.playService.isBuffering();
    }

    /**
     * This runs on the service's worker with isPlay false, so choosing the entry that is already
     * playing pauses it instead of restarting it.
     */
    public void play(int position) {
        if (isAvailable()) PlayService.playService.playAsync(position, false);
    }

    /**
     * pre and next do not switch at once: the service posts the switch 500 ms later, and a newer
     * call cancels the pending one.
     */
    public void pre() {
        if (isAvailable()) PlayService.playService.playPre();
    }

    public void next() {
        if (isAvailable()) PlayService.playService.playNext();
    }

    public void stop() {
        if (isAvailable()) PlayService.playService.stop();
    }

    public void pause() {
        if (isAvailable()) PlayService.playService.pause();
    }

    public void release() {
        if (isAvailable()) PlayService.playService.release();
    }
}
