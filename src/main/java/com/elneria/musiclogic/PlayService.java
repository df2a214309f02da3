/*
 * Runs a started Android service that owns the play list, the current index and the last started
 * url, and drives StreamPlayer with them. Commands from OnlinePlayerProxy reach it through the
 * static playService reference set in onCreate. Play requests run on TaskExecutorService, while
 * next and previous are posted to a main-thread handler with a 500 ms delay. StreamPlayer events
 * arrive through the IPlayerListener methods, which choose the next track on completion and
 * broadcast PLAY_PROGRESS and PLAY_STATUS_CHANGED intents. start and play proceed only when audio
 * focus is granted, and focus changes pause or resume the player.
 */
package com.elneria.musiclogic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elneria.musiclogic.model.MusicEntity;
import com.elneria.musiclogic.model.PlayType;
import com.elneria.musiclogic.utils.Logg;
import com.elneria.musiclogic.utils.PlayerPreference;

import java.util.List;
import java.util.Random;

public class PlayService extends Service implements
        StreamPlayer.IPlayerListener {

    /**
     * Set in onCreate and cleared in onDestroy; OnlinePlayerProxy treats null as the service being
     * unavailable.
     */
    protected static PlayService playService;
    /**
     * These are extra keys for the PLAY_STATUS_CHANGED and PLAY_PROGRESS broadcasts; PLAYING_TIME
     * carries milliseconds, and PLAYING_STATUS carries one of the PlayingStatus values.
     */
    public static final String ALBUM_ID = "AlbumId";
    public static final String ALBUM = "Album";
    public static final String ARTIST = "Artist";
    public static final String NAME = "Name";
    public static final String TOTAL_TIME = "TotalTime";
    public static final String PLAYING_TIME = "PlayingTime";
    public static final String PLAYING_STATUS = "PlayingStatus";
    public static final String TRACK_ID = "TrackId";
    public static final String PATH = "Path";
    public static final String PLAY_CMD = "PlayCmd";
    public static final String PLAY_PROGRESS = "com.elneria.musiclogic.play.Progresss";
    public static final String PLAY_STATUS_CHANGED = "com.elneria.musiclogic.play.StatusChanged";

    /**
     * This is the what of the delayed switch message from playNext and playPre; only mHandler
     * matches it.
     */
    private static final int SWITCH_SONG = 0x1002;
    /**
     * Url of the stream last started; play compares against it to tell a resume from a new stream,
     * and stop and release clear it.
     */
    private String lastPlayingUrl;
    private String albumId;
    private List<MusicEntity> audioList;
    /**
     * Index into audioList, written by play and setCurrentPosition and read by playNext, playPre,
     * onCompletion and playStatusChanged.
     */
    private int currentPosition;
    /**
     * Reset to false at the top of each play and set true once a start or resume is issued.
     */
    private boolean isStartStream;
    /**
     * True from a new stream's start until a status broadcast other than BUFFERING; onBuffering
     * reports nothing while it is true.
     */
    private boolean isBuffering;
    private TelephonyManager mTeleManager;
    private AudioManager mAudioManager;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the service,
     * which for a service is the main thread; realPlay therefore runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SWITCH_SONG:
                    realPlay(msg.arg1, true);
                    break;
            }
        }
    };

    protected String getAlbumId() {
        return albumId;
    }

    protected boolean isPlaying() {
        return StreamPlayer.getInstance().isPlaying();
    }

    protected boolean isBuffering() {
        return isBuffering;
    }

    protected void setBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    protected boolean isStartStream() {
        return isStartStream;
    }

    protected void setStartStream(boolean startStream) {
        isStartStream = startStream;
    }

    protected String getLastPlayingUrl() {
        return lastPlayingUrl;
    }

    protected void setLastPlayingUrl(String lastPlayingUrl) {
        this.lastPlayingUrl = lastPlayingUrl;
    }

    protected int getCurrentPosition() {
        return currentPosition;
    }

    protected void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    protected List<MusicEntity> getAudioList() {
        return audioList;
    }

    /**
     * Clears albumId so a list without an album does not keep the previous album.
     */
    protected void setAudioList(List<MusicEntity> audioList) {
        this.audioList = audioList;
        this.albumId = null;
    }

    protected void setAudioList(List<MusicEntity> audioList, String albumId) {
        this.audioList = audioList;
        this.albumId = albumId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this service; callers reach it through the static playService
        // reference.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playService = this;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mTeleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The phone listener registered here is removed in onDestroy with LISTEN_NONE.
        mTeleManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        StreamPlayer.getInstance().init(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Releases the player and shuts down TaskExecutorService; clearing lastPlayingUrl makes isSame
     * return false afterwards.
     */
    protected void release() {
        abandonAudioFocus();
        StreamPlayer.getInstance().release();
        TaskExecutorService.shutdown();
        lastPlayingUrl = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference first makes proxy calls during teardown no-ops, and dropping the
        // pending switch keeps realPlay from firing after the player is released.
        playService = null;
        Logg.d(TAG, "-----onDestroy()-----------");
        mHandler.removeMessages(SWITCH_SONG);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // stop goes through StreamPlayer.stop and broadcasts STOP before release tears the player
        // down.
        stop();
        release();
        mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Set when a stream starts or buffering begins; the next progress tick clears it, broadcasts
     * PLAY and requests focus again.
     */
    private boolean isNewPlaying;

    @Override
    public void onPrepared() {

    }
    /**
     * The last second handled, kept so repeated ticks can be dropped.
     */
    private int lastSecond;

    @Override
    public void onPlayingProgress(int second) {
        // Drops a tick that repeats the previous second, except 0: ticks 5, 5, 6 handle only 5 and
        // 6, while 0, 0 handles both.
        if (second > 0 && second == lastSecond) {
            return;
        }
        Logg.e(TAG, "-----onPlayingProgress-----" + second);
        lastSecond = second;
        if (isNewPlaying) {
            isNewPlaying = false;
            playStatusChanged(PlayingStatus.PLAY);
            // Focus is requested on the worker instead of this callback's thread, with count and
            // lastTime set around the call as in playAsync.
            TaskExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TaskExecutorService.count = 0;
                    TaskExecutorService.lastTime = SystemClock.elapsedRealtime();
                    requestAudioFocus();
                    TaskExecutorService.lastTime = 0;
                }
            });
        }
        final Intent intent = new Intent(PLAY_PROGRESS);
        // Seconds become milliseconds: second 7 is sent as 7000.
        intent.putExtra(PLAYING_TIME, second * 1000);
        this.sendBroadcast(intent);
        if (playingCallback != null) {
            playingCallback.onPlayingProgress(second);
        }
    }

    @Override
    public void onCompletion() {
        Logg.d(TAG, "---onCompletion()---");
        PlayType mPlayType = PlayerPreference.getLastPlayType(this);
        int nextPosition = currentPosition;
        // SINGLE repeats the track, and SHUFFLE draws an index from 0 to size minus 1. LOOPER and
        // every other type wrap forward, so with 4 entries, index 3 goes to 0.
        switch (mPlayType) {
            case SINGLE:
                nextPosition = currentPosition;
                break;
            case SHUFFLE:
                nextPosition = new Random().nextInt(audioList.size());
                break;
            case LOOPER:
                nextPosition = (currentPosition + 1) % audioList.size();
                break;
            default:
                nextPosition = (currentPosition + 1) % audioList.size();
                break;
        }
        // With a playing callback and an app that is not in the background, the callback decides
        // through onPlayNext and the service plays nothing. With no callback or a background app,
        // the service plays the index itself.
        if (playingCallback != null) {
            if (appStatusCallback != null && appStatusCallback.isBackground()) {
                Logg.d(TAG, "appStatusCallback.isBackground() = " + appStatusCallback.isBackground());
                playAsync(nextPosition, false);
            } else {
                playingCallback.onPlayNext(nextPosition);
            }
        } else {
            playAsync(nextPosition, false);
        }
    }

    @Override
    public void onBuffering() {
        Logg.d(TAG, "---onBuffering---");
        // Only the first buffering event while not playing is reported; BUFFERING is broadcast as
        // PAUSE with isBuffering set, and isNewPlaying makes the next tick announce PLAY.
        if (!isBuffering && !StreamPlayer.getInstance().isPlaying()) {
            playStatusChanged(PlayingStatus.BUFFERING);
            isNewPlaying = true;
        }
    }

    @Override
    public void onError(int what, int extra) {
        Logg.e(TAG, "---onError---");
    }

    @Override
    public void onPreparingFailed() {
        Logg.e(TAG, "---onPreparingFailed---");
        // stop clears lastPlayingUrl and broadcasts STOP before the callback hears of the failure,
        // so a retry of the same path starts a fresh stream.
        stop();
        if (playingCallback != null) {
            playingCallback.onPrepareFailed();
        }
    }

    protected boolean isSame(String path) {
        // Null or empty paths never match.
        return !TextUtils.isEmpty(path) && path.equals(lastPlayingUrl);
    }

    private void start(String url) {
        // The url is loaded only when focus is granted; otherwise nothing changes besides the log.
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logg.d(TAG, "audioPolicy.play() success");
            StreamPlayer.getInstance().playUrl(url);
        } else {
            Logg.d(TAG, "audioPolicy.play() failed");
        }
    }

    protected void play() {
        // Resumes the already loaded source without reloading it, again only when focus is
        // granted.
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logg.d(TAG, "audioPolicy.play() success");
            StreamPlayer.getInstance().play();
        } else {
            Logg.d(TAG, "audioPolicy.play() failed");
        }
    }

    protected void pause() {
        // Focus is given up before pausing, and PAUSE is broadcast even if the player was not
        // playing.
        abandonAudioFocus();
        StreamPlayer.getInstance().pause();
        playStatusChanged(PlayingStatus.PAUSE);
    }

    protected void playAsync(final int position, final boolean isPlay) {
        TaskExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // TaskExecutorService.count is reset and lastTime is stamped with
                    // elapsedRealtime before the work, and lastTime is zeroed after it; exceptions
                    // are printed here so they stay on the worker.
                    TaskExecutorService.count = 0;
                    TaskExecutorService.lastTime = SystemClock.elapsedRealtime();
                    play(position, isPlay);
                    TaskExecutorService.lastTime = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void play(final int position, boolean isPlay) {
        // Rejects a null or empty list and any index at or past the end; if get still throws, the
        // catch leaves entity null and the method returns.
        if (audioList == null || audioList.size() < 1 || position >= audioList.size()) {
            return;
        }
        // isStartStream and isBuffering start false for each request, and the branch that starts
        // or resumes sets them again.
        isStartStream = false;
        currentPosition = position;
        MusicEntity entity = null;
        try {
            entity = audioList.get(position);
        } catch (Exception e) {
        }
        if (entity == null) {
            return;
        }
        Logg.d(TAG, entity.track.name + "    " + entity.track.path);
        isBuffering = false;
        // Four cases: playing and same url, where isPlay=true restarts the stream and false
        // pauses; playing and a new url starts it; paused and same url resumes without reloading;
        // otherwise the url starts.
        if (isPlaying()) {
            String url = entity.track.path;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.equals(lastPlayingUrl)) {
                if (isPlay) {
                    lastPlayingUrl = url;
                    isStartStream = true;
                    // Marking the restart this way makes the first progress tick announce PLAY and
                    // keeps onBuffering quiet.
                    isNewPlaying = true;
                    isBuffering = true;
                    start(lastPlayingUrl);
                    Logg.d(TAG, "-----startNewStreamUrl()-----------");
                } else {
                    pause();
                    Logg.d(TAG, "-----pause-----------");
                }
            } else {
                lastPlayingUrl = url;
                isStartStream = true;
                isNewPlaying = true;
                isBuffering = true;
                start(lastPlayingUrl);
                Logg.d(TAG, "-----startNewStreamUrl()-----------");
            }
        } else {
            if (TextUtils.isEmpty(entity.track.path)) {
                return;
            }
            if (entity.track.path.equals(lastPlayingUrl)) {
                // On the resume path isBuffering stays false, so onBuffering can still report.
                play();
                isStartStream = true;
                isNewPlaying = true;
                Logg.d(TAG, "-----continue play()-----------");
            } else {
                lastPlayingUrl = entity.track.path;
                isStartStream = true;
                isNewPlaying = true;
                isBuffering = true;
                start(lastPlayingUrl);
                Logg.d(TAG, "-----startNewStreamUrl()-----------");
            }
        }
    }

    protected void playNext() {
        // Only a null list is rejected here.
        if (audioList == null)
            return;
        PlayType mPlayType = PlayerPreference.getLastPlayType(this);
        int nextPosition = currentPosition;
        switch (mPlayType) {
            case SINGLE:
                nextPosition = currentPosition;
                break;
            case SHUFFLE:
                nextPosition = new Random().nextInt(audioList.size());
                break;
            case LOOPER:
                nextPosition = (currentPosition + 1) % audioList.size();
                break;
            default:
                nextPosition = (currentPosition + 1) % audioList.size();
                break;
        }
        // Dropping the pending switch collapses rapid calls into one, 500 ms after the last.
        // currentPosition changes only when play runs, so every call before then computes from the
        // same index: three quick calls at index 2 of 5 under LOOPER all target 3.
        mHandler.removeMessages(SWITCH_SONG);
        Message msg = Message.obtain();
        msg.what = SWITCH_SONG;
        msg.arg1 = nextPosition;
        mHandler.sendMessageDelayed(msg, 500);
    }

    protected void playPre() {
        if (audioList == null) {
            return;
        }
        PlayType mPlayType = PlayerPreference.getLastPlayType(this);
        int nextPosition = currentPosition;
        switch (mPlayType) {
            case SINGLE:
                nextPosition = currentPosition;
                break;
            case SHUFFLE:
                nextPosition = new Random().nextInt(audioList.size());
                break;
            case LOOPER:
                // Backward wrap: index 0 of 5 entries goes to 4.
                nextPosition = currentPosition - 1;
                if (nextPosition < 0) nextPosition = audioList.size() - 1;
                break;
            default:
                nextPosition = currentPosition - 1;
                if (nextPosition < 0) nextPosition = audioList.size() - 1;
                break;
        }
        mHandler.removeMessages(SWITCH_SONG);
        Message msg = Message.obtain();
        msg.what = SWITCH_SONG;
        msg.arg1 = nextPosition;
        mHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * mHandler calls this with isPlay true. It dispatches like onCompletion, so a foreground app
     * with a callback receives onPlayNext instead of playback.
     */
    protected void realPlay(int position, boolean isPlay) {
        if (playingCallback != null) {
            if (appStatusCallback != null && appStatusCallback.isBackground()) {
                playAsync(position, isPlay);
            } else {
                playingCallback.onPlayNext(position);
            }
        } else {
            playAsync(position, isPlay);
        }
    }

    /**
     * onDestroy unregisters it only when it is non-null.
     */
    ExecuteReceiver receiver = null;

    protected class ExecuteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent inIntent) {

        }
    };

    protected void stop() {
        // Focus is abandoned before the player stops.
        abandonAudioFocus();
        StreamPlayer.getInstance().stop();
        // The player is reset, so a later play() of the same path starts a fresh stream.
        lastPlayingUrl = null;
        playStatusChanged(PlayingStatus.STOP);
    }

    /**
     * Track details come from the current entry only when the list exists and currentPosition is
     * below its size; otherwise the broadcast carries just the action and isBuffering is left
     * unchanged.
     */
    private void playStatusChanged(int status) {
        final Intent intent = new Intent(PLAY_STATUS_CHANGED);
        if (audioList != null && currentPosition < audioList.size()) {
            MusicEntity entity = audioList.get(currentPosition);
            if (entity != null) {
                intent.putExtra(ALBUM, entity.album.albumName);
                intent.putExtra(ALBUM_ID, entity.album.albumId);
                intent.putExtra(NAME, entity.track.name);
                intent.putExtra(ARTIST, entity.artist.artistName);
                intent.putExtra(TRACK_ID, entity.track.id);
                intent.putExtra(PATH, entity.track.path);
            }
            // BUFFERING never reaches listeners as such: it is sent as PAUSE and sets isBuffering,
            // while every other status clears isBuffering.
            if (status == PlayingStatus.BUFFERING) {
                isBuffering = true;
                intent.putExtra(PLAYING_STATUS, PlayingStatus.PAUSE);
            } else {
                isBuffering = false;
                intent.putExtra(PLAYING_STATUS, status);
            }
        }
        PlayService.this.sendBroadcast(intent);

    }

    /**
     * These are the values for the PLAYING_STATUS extra and the argument of playStatusChanged.
     */
    public static class PlayingStatus {
        public static final int PLAY = 0x1001;
        public static final int PAUSE = 0x1002;
        public static final int STOP = 0x1003;
        public static final int BUFFERING = 0x1004;
    }

    /**
     * When the app is in the foreground, onPlayNext hands the chosen index to the app instead of
     * the service playing it; onPrepareFailed follows stop in onPreparingFailed.
     */
    public interface PlayingCallBack {
        void onPlayingProgress(int second);
        void onPlayNext(int position);
        void onPrepareFailed();
    }

    PlayingCallBack playingCallback;

    protected PlayingCallBack getPlayingCallback() {
        return playingCallback;
    }

    protected void setPlayingCallback(PlayingCallBack callback) {
        this.playingCallback = callback;
    }

    /**
     * Queried in onCompletion and realPlay; when it is absent or returns false, the service plays
     * the next index itself.
     */
    public interface AppStatus {
        boolean isBackground();
    }

    AppStatus appStatusCallback;

    public AppStatus getAppStatusCallback() {
        return appStatusCallback;
    }

    public void setAppStatusCallback(AppStatus callback) {
        this.appStatusCallback = callback;
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any gain resumes the player and broadcasts PLAY or PAUSE depending on whether it
            // actually plays. Any loss pauses only if the player is playing, but always broadcasts
            // PAUSE.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logg.d(TAG, "AUDIOFOCUS_GAIN");
                    StreamPlayer.getInstance().play();
                    playStatusChanged(isPlaying() ? PlayingStatus.PLAY : PlayingStatus.PAUSE);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Logg.d(TAG, "AUDIOFOCUS_LOSS");
                    if (isPlaying()) StreamPlayer.getInstance().pause();
                    playStatusChanged(PlayingStatus.PAUSE);
                    break;
            }
        }
    };

    private int requestAudioFocus() {
        // Below FROYO the system is not asked and 0 is returned; on newer versions this requests
        // lasting focus on the music stream.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? 0 :
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        // Skipped below FROYO and when the manager is null, so it can be called before onCreate
        // has set the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (mAudioManager != null && mAudioFocusChangeListener != null) {
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            }
        }
    }

    /**
     * Registered in onCreate for call state and removed in onDestroy.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        }
    };

    /**
     * The tag used by every Logg call in this service.
     */
    public static final String TAG = "PlayService";
}
