/*
 * Wraps one MediaPlayer in a lazily created singleton that streams a URL and reports events to a
 * single IPlayerListener. playUrl resets the player and prepares it asynchronously; onPrepared
 * then starts playback unless a pause was requested. A Timer ticks once per second: it passes
 * playback position through mHandler and counts the seconds spent preparing. The playStatus field
 * gates play, pause, isPlaying and progress, so no playback call reaches MediaPlayer before
 * preparation ends. Error code -38 re-inits the player and replays the last URL on a new thread,
 * and mTimesFailed links that retry with onCompletion and progress reporting.
 */
package com.elneria.musiclogic;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elneria.musiclogic.utils.Logg;

import java.util.Timer;
import java.util.TimerTask;

public class StreamPlayer implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnErrorListener {
	private final String TAG = "StreamPlayer";
	private MediaPlayer mediaPlayer;
	public IPlayerListener playListener;
	/**
	 * Number of one-second timer ticks spent in PREPARING before onPreparingFailed fires, so about
	 * 60 seconds.
	 */
	private final int PrepareFailed=60;
	public interface IPlayerListener {
		/**
		 * 准备完成
		 */
		void onPrepared();
		/**
		 * 播放完成
		 */
		void onCompletion();
		/**
		 * 播放异常
		 *
		 * @param what
		 * @param extra
		 */
		void onError(int what, int extra);

		/**
		 * 播放进度
		 *
		 * @param duration
		 */
		void onPlayingProgress(int duration);

		/**
		 * 缓冲进度
		 */
		void onBuffering();

		/**
		 * Called directly from the timer thread, not through mHandler, once preparation has lasted
		 * PrepareFailed ticks.
		 */
		void onPreparingFailed();
	}

	/**
	 * 计时器
	 */
	private Timer mTimer = null;

	public static StreamPlayer getInstance() {
		return StreamPlayerHolder.instance;
	}

	private static class StreamPlayerHolder {
		/**
		 * The no-argument Handler in mHandler binds to the Looper of the thread that first calls
		 * getInstance, so that thread must have one.
		 */
		private static StreamPlayer instance = new StreamPlayer();
	}

	private StreamPlayer() {
	}
	/**
	 * Timer ticks seen while PREPARING; it is set back to 0 only in destroyTimer, which
	 * startTimer, stop and release all call.
	 */
	private int mPrepareing=0;
	/**
	 * 初始化播放器
	 */
	public void init(IPlayerListener playListener) {
		this.playListener = playListener;
		try {
			// Releasing first drops any earlier player and its timer, so calling init again leaves
			// exactly one player; startTimer below still runs if player setup throws.
			release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			Logg.d(TAG, "---init end---");
		} catch (Exception e) {
			Logg.e(TAG, "int failed , e.getMessage() = " + e.getMessage());
		}
		/* 每隔1s检测一下歌曲进度 */
		startTimer();
	}

	/**
	 * Calls destroyTimer first, which cancels any running timer and zeroes the preparing counter,
	 * so each call leaves one timer whose ticks start at once and repeat every 1000 ms on the
	 * Timer's own thread.
	 */
	protected void startTimer() {
		destroyTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer != null) {
					try {
						if (isPlaying()) {
							// Progress is posted to mHandler instead of calling the listener here,
							// so onPlayingProgress runs on the handler's thread.
							mHandler.sendEmptyMessage(Status.PLAYING);
						}else if(isPreparing()){//准备状态
							Logg.d(TAG, "---mPrepareing---"+mPrepareing);
							mPrepareing++;
							// The == test fires the failure once, on the 60th tick; later ticks
							// keep counting without firing again.
							if(mPrepareing==PrepareFailed){
								playListener.onPreparingFailed();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 0, 1000);
		Logg.d(TAG, "---startTimer---");
	}

	protected void destroyTimer() {
		mPrepareing=0;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer=null;
			Logg.d(TAG, "---destroyTimer---");
		}

	}

	public boolean isApPause() {
		return isApPause;
	}

	/**
	 * Setting this true before preparation ends makes onPrepared skip both start and the
	 * listener's onPrepared.
	 */
	public void setApPause(boolean isApPause) {
		this.isApPause = isApPause;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int position=0;
			switch (msg.what) {
			case Status.PLAYING:
				try {
					// Re-checks PREPARED because the state can change between the tick and this
					// message; a report also clears mTimesFailed, so a later completion is passed
					// to the listener.
					if (mediaPlayer != null && Status.PREPARED == playStatus) {
						position = mediaPlayer.getCurrentPosition();
						if (playListener != null) {
							mTimesFailed=0;
							// Position is sent in whole seconds, e.g. 83500 ms becomes 83.
							playListener.onPlayingProgress(position / 1000);
						}
					} else {
						Logg.d(TAG, "---mediaPlayer is null or playStatus is not PREPARED---");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	private boolean isApPause = false;

	private interface Status {
		public static final int PLAYING = 0x1001;
		public static final int PAUSE = 0x1002;
		public static final int INIT =0x1003;
		public static final int PREPARING=0x1004;
		public static final int PREPARED=0x1005;
	}

	/**
	 * Set to PREPARING by playUrl, to PREPARED by onPrepared, and back to INIT by stop and
	 * release.
	 */
	private int playStatus = Status.INIT;
	/**
	 * 是否正在准备
	 * 
	 * @return
	 */
	public boolean isPreparing() {
		return Status.PREPARING == playStatus;
	}

	/**
	 * playerIsplaying
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			try {
				if (Status.PREPARED == playStatus) {
					isPlaying = mediaPlayer.isPlaying();
				}
			} catch (Exception e) {
				Logg.e(TAG, "---isPlaying failed , e.getMessage---" + e.getMessage());
			}
		}
		return isPlaying;
	}

	public void play() {
		if (mediaPlayer != null && Status.PREPARED == playStatus) {
			isApPause = false;
			try {
				mediaPlayer.start();
				Logg.d(TAG, "---play end---");
			} catch (Exception e) {
				e.printStackTrace();
				Logg.e(TAG, "---play failed , e.getMessage---" + e.getMessage());
			}
		}
	}
	private int mTimesFailed=0;
	private String mDataSource;
	/**
	 * Play mp3
	 * 
	 * @param url
	 */
	public void playUrl(String url) {
		try {
			startTimer();
			// init calls startTimer as well, so in this case the timer is restarted a second time.
			if (mediaPlayer == null) {
				init(playListener);
			}

			// Set before reset/prepareAsync, so play, pause and isPlaying leave the player alone
			// until onPrepared.
			playStatus = Status.PREPARING;
			// reset returns the player to idle, which setDataSource needs; mDataSource is stored
			// only after setDataSource succeeds, so the -38 retry reuses the last accepted URL.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mDataSource=url;
			// Cleared so that onPrepared starts playback for this URL automatically.
			isApPause = false;
			mediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			Logg.e(TAG, "playUrl failed , e.getMessage() = " + e.getMessage());
		}

	}

	/**
	 * Pause mp3
	 */
	public void pause() {

		if (mediaPlayer != null && Status.PREPARED == playStatus) {
			try {
				mediaPlayer.pause();
				Logg.d(TAG, "---pause end---");
			} catch (Exception e) {
				Logg.e(TAG, "pause failed , e.getMessage() = " + e.getMessage());
			}

		}

	}

	/**
	 * Stop mp3
	 */
	public void stop() {
		destroyTimer();
		// The timer stops even when nothing is prepared. The player itself is stopped and reset
		// from PREPARED or PREPARING (there reset also drops the error stop raises), and stays
		// idle until the next playUrl.
		if (mediaPlayer != null && (Status.PREPARED == playStatus || Status.PREPARING == playStatus)) {
			try {
				mediaPlayer.stop();
				//释放资源
				mediaPlayer.reset();
				playStatus = Status.INIT;
				Logg.d(TAG, "---stop end---");
			} catch (Exception e) {
				e.printStackTrace();
				Logg.e(TAG, "stop failed , e.getMessage() = " + e.getMessage());
			}

		}
	}

	/**
	 * Release the player
	 */
	public void release() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				playStatus = Status.INIT;
				Logg.d(TAG, "---release end---");
			} catch (Exception e) {
				e.printStackTrace();
				Logg.e(TAG, "release failed , e.getMessage() = " + e.getMessage());
			}
		}
		// Runs even when there is no player, so release always stops the timer.
		destroyTimer();
	}

	/*
	 * 监听函数实现
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Logg.d(TAG, "---onCompletion---");
		// MediaPlayer calls onCompletion after onError returns false, so a nonzero count marks a
		// completion that follows a reported error; it is swallowed once. Example: error 100 sets
		// the count to 1 and reaches listener.onError, then this completion resets the count to 0
		// without calling listener.onCompletion.
		if(mTimesFailed>0){
			mTimesFailed=0;
		}else if (null != playListener) {
			playListener.onCompletion();
		}
	}
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		boolean isHandled = false;
		Logg.d(TAG,"["+"what:"+what+"][onError]["+mTimesFailed+"]");
		mTimesFailed++;
		// Only code -38 is retried, while mTimesFailed is 1 to 4. Returning true keeps MediaPlayer
		// from following up with onCompletion. Other errors, and a fifth -38, go to the listener.
		if(what==-38&&mTimesFailed<5) {
			// The retry thread calls init, which releases this player and builds a new one, then
			// prepares the last URL again; with no stored URL, only an idle new player remains.
			new Thread(){
				public void run() {
					try {
						init(playListener);
						if(!TextUtils.isEmpty(mDataSource)) {
							playUrl(mDataSource);
						}
					} catch (Exception ex) {
						Logg.e(TAG, "e.getLocalizedMessage() : " + ex.getLocalizedMessage());
					}
				}
			}.start();
			isHandled = true;
		}else if (null != playListener) {
			playListener.onError(what, extra);
		}
		return isHandled;
	}
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Logg.d(TAG, "---onPrepared---");
		// PREPARED is set before the pause check so a later play() can start a player that
		// isApPause left idle; that early return also skips the listener's onPrepared.
		playStatus = Status.PREPARED;
		if (null != mediaPlayer) {
			if (isApPause) {
				return;
			}
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (null != playListener) {
			playListener.onPrepared();
		}
		Logg.d(TAG, "---playUrl end---");

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
		// 获取当前MediaPlayer播放的位置
		if (mediaPlayer != null && Status.PREPARED == playStatus) {
			try {
				int currentPosition = mediaPlayer.getCurrentPosition();
				// 获取MediaPlayer的总时间
				int totalDuration = mediaPlayer.getDuration();

				Logg.d(TAG, "position = " + (currentPosition) + " ,duration = " + totalDuration + " , bufferingProgress = "
						+ bufferingProgress);

				// 判断是否在缓冲状态
				if (totalDuration != 0 && (currentPosition / 1000 < 0 || (currentPosition * 100L / totalDuration) > bufferingProgress)) {
					// 正在缓冲
					if (null != playListener) {
						playListener.onBuffering();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
