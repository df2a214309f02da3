/*
 * Runs a voice assistant screen that greets the user through the iFlytek synthesizer, listens with
 * the iFlytek speech understander, and turns the recognized sentence into device commands, sensor
 * queries, scenes, music playback or spoken answers. Recognized text is split into words by the IK
 * analyzer and matched against rooms, devices, functions and scenes read from DBManager. Device
 * and query requests go out through ApiClient, and their replies arrive as messages in MyHandler.
 * Every reply is spoken through reWakeUp and speak. When speech completes, isReWake decides
 * whether listening starts again or the activity finishes. Follow-up questions keep partial slots
 * in the op fields, and countFailed caps the retries.
 */
package com.elneria.tfzniot.vr;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.musiclogic.OnlinePlayerProxy;
import com.elneria.musiclogic.PlayService;
import com.elneria.musiclogic.model.Album;
import com.elneria.musiclogic.model.Artist;
import com.elneria.musiclogic.model.MusicEntity;
import com.elneria.musiclogic.model.Track;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.logic.media.MusicData;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.http.BaiduWeatheResult;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.IosWaveView;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ToolUtil;
import com.elneria.tfzniot.utils.db.DBManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.UnderstanderResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class VoiceUI extends BaseActivity {

	/**
	 * Registered in initView and unregistered in onDestroy. The null check there covers an
	 * activity destroyed before initView ran.
	 */
	ExitReceiver exitReceiver;
	public static final String TAG = "VoiceUI";
	LinearLayout topLayout;
	ImageView statusIcon;
	TextView statusText;

	/**
	 * Broadcast after a light command reply, on success and also on failure when the failure
	 * message carries LIGHT_CMD_SEND_FINISH in arg1.
	 */
	public static final String VR_GET_LIGHT_STATUS = "com.elneria.tfzniot.GET_LIGHT_STATUS";
	public static final int LIGHT_CMD_SEND_FINISH = 0x2001;// 灯操作命令发送完成广播标志
	private SpeechUnderstander mSpeechUnderstander;// 语义理解器

	public static final String END_REC = "com.elneria.tfzniot.END_REC";
	public static final String STOP_TTS = "com.elneria.tfzniot.STOP_TTS";
	/**
	 * These what codes are handed to ApiClient together with handler, so each reply comes back to
	 * MyHandler under the code of its request. RE_WAKE_UP and DELAY_FINISH go to mInternalHandler
	 * instead.
	 */
	private static final int INFRARED_SEND = 0x2002;
	private static final int QUERY_PM25 = 0x2003;
	private static final int QUERY_SENSOR = 0x2004;
	private static final int WEATHER = 0x2005;
	private static final int EXE_SCENE = 0x2006;
	private static final int QUERY_LIGHT_STATUS_SUCCESS = 0x2007;
	public static final int HIGH_VERSION_QUERY_TEMP_HUM_REQ = 0x3001;
	private static final int RE_WAKE_UP = 0x1001;

	private static final int DELAY_FINISH = 0x1002;

	private static final String THINKING = "正在思考...";
	private static final String RECEIVING = "正在收听...";

	/**
	 * status becomes STATUS_Speaking when speech begins and STATUS_Recognition when it ends. It
	 * returns to STATUS_None on a result, on an error, before every spoken reply and at each
	 * wakeUp.
	 */
	public static final int STATUS_None = 0;
	public static final int STATUS_WaitingReady = 2;
	public static final int STATUS_Ready = 3;
	public static final int STATUS_Speaking = 4;
	public static final int STATUS_Recognition = 5;

	/**
	 * 当前流程状态枚举变量
	 */

	private int status = STATUS_None;
	/**
	 * Stamped when the end of speech is detected. The time field is stamped at the start of speech
	 * and zeroed on a result or an error.
	 */
	private long speechEndTime = -1;

	public TextView calendarText;
	public LinearLayout weatherLayout;
	public WebView webview;
	public ImageView speakImg;
	public LinearLayout thLayout;
	public TextView tempValue;
	public TextView humValue;

	private static final int GET_JOKE = 8200;
	public IosWaveView iosWave;
	private SpeechSynthesizer mTts;

	public LinearLayout pm25Layout;
	public TextView pm25Value;
	public LinearLayout lightSenceLayout;
	public TextView lightSenceValue;
	/**
	 * Counts consecutive follow-up prompts within one conversation. With MAX_FAILED_COUNT at 3,
	 * the first and second misses re-ask the question, and the third gives up with the retry-later
	 * phrase and lets the activity finish. It is reset when a new slot is first filled, when a
	 * scene matches by its tokens, and when a query is sent.
	 */
	private int countFailed = 0;
	private final int MAX_FAILED_COUNT = 3;

	/**
	 * handler must exist before any ApiClient request, because replies are posted to it. The
	 * synthesizer created at the end triggers mTtsInitListener, which speaks the first greeting,
	 * and the greeting's completion opens the first listening session.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.voice_ui);
		setFinishOnTouchOutside(false);
		handler = new MyHandler();
		topLayout = (LinearLayout) findViewById(R.id.top_layout);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		statusText = (TextView) findViewById(R.id.status_text);
		tempLayout = findViewById(R.id.temp_layout);
		thLayout = (LinearLayout) findViewById(R.id.th_layout);
		tempValue = (TextView) findViewById(R.id.temp_value);
		humValue = (TextView) findViewById(R.id.hum_value);
		pm25Layout = (LinearLayout) findViewById(R.id.pm25_layout);
		pm25Value = (TextView) findViewById(R.id.pm25_value);
		lightSenceLayout = (LinearLayout) findViewById(R.id.light_sense_layout);
		lightSenceValue = (TextView) findViewById(R.id.light_sense_value);
		weatherLayout = (LinearLayout) findViewById(R.id.weather_layout);
		calendarText = (TextView) findViewById(R.id.calendar_text);
		calendarText.setMovementMethod(ScrollingMovementMethod.getInstance());
		webview = (WebView) findViewById(R.id.webview);
		// Returning false makes the WebView load clicked links itself rather than passing them to
		// another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		speakImg = (ImageView) findViewById(R.id.speak_layout);
		iosWave = (IosWaveView) findViewById(R.id.siri_wave);
		exitReceiver = new ExitReceiver();
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction(END_REC);
		exitFilter.addAction(STOP_TTS);
		// On Android 13 and later the receiver is registered as not exported, so only this app's
		// END_REC and STOP_TTS broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(exitReceiver, exitFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitReceiver, exitFilter);
		}

		mSpeechUnderstander = SpeechUnderstander.createUnderstander(this,
				initListener);
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);

	}

	/**
	 * The ImageView's drawable must be an AnimationDrawable, or the cast throws
	 * ClassCastException. The animation starts when synthesis begins and is stopped by
	 * speakAnimEnd when it completes.
	 */
	private void speakAnimStart(ImageView img) {
		AnimationDrawable animationDrawable = (AnimationDrawable) img
				.getDrawable();
		animationDrawable.start();
	}

	private void speakAnimEnd(ImageView img) {
		AnimationDrawable animationDrawable = (AnimationDrawable) img
				.getDrawable();
		animationDrawable.stop();
	}

	/**
	 * Listening is not started here; it follows the greeting spoken once the synthesizer reports
	 * it is ready. When offline, only the warning text is shown, and the idle animation still
	 * starts 200 ms later.
	 */
	@Override
	public void initData() {
		iosWave.start();
		if (!CommonUtil.isNetworkAvailable(ctx)) {
			statusText.setText(getString(R.string.netLinkErrorText));
		}
		mInternalHandler.postDelayed(defaultRun, 200);
	}

	/**
	 * Runs when the already running activity is launched again. It repeats a random greeting and
	 * sets isReWake, so the end of the greeting opens a new listening session. When offline, it
	 * only shows the network error.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (CommonUtil.isNetworkAvailable(ctx)) {
			speak(answerList.get(new Random().nextInt(answerList.size())));
			isReWake = true;
		} else {
			statusText.setText(getString(R.string.netLinkErrorText));
		}
		mInternalHandler.postDelayed(defaultRun, 200);
	}

	/**
	 * Called at the start of every wakeUp, so each listening session gets the same language,
	 * endpoint and audio-file settings. Each session's recording goes to /msc/sud.wav on external
	 * storage.
	 */
	public void setParam() {
		mSpeechUnderstander.setParameter("language", "zh_cn");
		mSpeechUnderstander.setParameter("accent", "mandarin");
		// 设置端点检测前摇时间(毫秒)
		mSpeechUnderstander.setParameter("vad_bos", "4000");
		// One second of trailing silence ends the utterance and leads to onEndOfSpeech.
		mSpeechUnderstander.setParameter("vad_eos", "1000");
		// Asks the SDK to include punctuation in the recognized text.
		mSpeechUnderstander.setParameter("asr_ptt", "1");
		// 设置音频格式与保存路径
		mSpeechUnderstander.setParameter("audio_format", "wav");
		mSpeechUnderstander.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/sud.wav");
	}

	/**
	 * If a session is still running, this call only stops it and does not start a new one.
	 * Otherwise it starts listening with speechUnderstandListener. A non-zero start code is only
	 * logged, so the screen stays in its current state and no retry is made.
	 */
	private void wakeUp() {
		setParam();
		status = STATUS_None;
		if (mSpeechUnderstander.isUnderstanding()) {// 开始前检查状态
			mSpeechUnderstander.stopUnderstanding();
		} else {
			ret = mSpeechUnderstander.startUnderstanding(speechUnderstandListener);
			if (ret != 0) {

				Logg.d(TAG, "语义理解失败,错误码:" + ret);
			} else {
				Logg.d(TAG, getString(R.string.text_begin));
			}
		}
	}

	/**
	 * 初始化监听。
	 */
	private InitListener initListener = new InitListener() {

		// A failed initialization is only logged; later startUnderstanding calls then report their
		// own error codes.
		@Override
		public void onInit(int code) {
			Logg.d(TAG, "speechUnderstanderListener init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Logg.d(TAG, "初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		// Synthesis can only start after this success callback, which is why the first greeting is
		// spoken here rather than in initData. Setting isReWake makes the greeting's completion
		// post RE_WAKE_UP.
		@Override
		public void onInit(int code) {
			Logg.d(TAG, "InitListener init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Logg.d(TAG, "初始化失败,错误码：" + code);
			} else {
				// 初始化成功，之后可以调用startSpeaking方法
				speak(answerList.get(new Random().nextInt(answerList.size())));
				isReWake = true;
			}
		}
	};
	/**
	 * Return code of the latest startUnderstanding call.
	 */
	int ret = 0;
	private int default_timer = 0;
	private int think_timer = 0;
	/**
	 * Idle animation that reposts itself every 200 ms and cycles four frames by default_timer % 4.
	 * For example, the sixth run sees default_timer 5 and shows frame 1. It keeps running until
	 * statusResume removes it.
	 */
	private Runnable defaultRun = new Runnable() {

		@Override
		public void run() {
			int index = default_timer % 4;
			switch (index) {
			case 0:
				statusIcon.setImageResource(R.drawable.icon_default_0);
				break;
			case 1:
				statusIcon.setImageResource(R.drawable.icon_default_1);
				break;
			case 2:
				statusIcon.setImageResource(R.drawable.icon_default_2);
				break;
			case 3:
				statusIcon.setImageResource(R.drawable.icon_default_3);
				break;
			default:
				break;
			}
			default_timer++;
			mInternalHandler.postDelayed(defaultRun, 200);
		}
	};

	/**
	 * Listening animation that shows one of five frames at random every 200 ms until statusResume
	 * removes it.
	 */
	private Runnable receiverRun = new Runnable() {

		@Override
		public void run() {
			Random random = new Random();
			int index = random.nextInt(5);
			switch (index) {
			case 0:
				statusIcon.setImageResource(R.drawable.icon_receiving_0);
				break;
			case 1:
				statusIcon.setImageResource(R.drawable.icon_receiving_1);
				break;
			case 2:
				statusIcon.setImageResource(R.drawable.icon_receiving_2);
				break;
			case 3:
				statusIcon.setImageResource(R.drawable.icon_receiving_3);
				break;
			case 4:
				statusIcon.setImageResource(R.drawable.icon_receiving_4);
				break;
			default:
				break;
			}
			mInternalHandler.postDelayed(receiverRun, 200);
		}
	};
	/**
	 * Recognition animation that cycles three frames by think_timer % 3 every 200 ms.
	 */
	private Runnable thinkRun = new Runnable() {

		@Override
		public void run() {
			int index = think_timer % 3;
			switch (index) {
			case 0:
				statusIcon.setImageResource(R.drawable.icon_recognition_1);
				break;
			case 1:
				statusIcon.setImageResource(R.drawable.icon_recognition_2);
				break;
			case 2:
				statusIcon.setImageResource(R.drawable.icon_recognition_3);
				break;
			default:
				break;
			}
			think_timer++;
			mInternalHandler.postDelayed(thinkRun, 200);
		}
	};

	/**
	 * The callbacks move the screen through its states: onBeginOfSpeech shows receiving,
	 * onEndOfSpeech shows thinking, and onResult or onError returns to the default look and picks
	 * the next step.
	 */
	private SpeechUnderstanderListener speechUnderstandListener = new SpeechUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {
			status = STATUS_None;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != result) {
						String text = result.getResultString();
						if (!TextUtils.isEmpty(text)) {
							Logg.d(TAG, text);
							time = 0;

							statusResume();
							topLayout
									.setBackgroundResource(R.drawable.bg_default);
							statusIcon
									.setImageResource(R.drawable.icon_default_0);
							try {
								Gson gson = new GsonBuilder().create();
								
								//解析讯飞识别结果到本地
								IflytekRecResult recResult = gson.fromJson(
										text, IflytekRecResult.class);
								statusText.setText(recResult.text);
								
								// During a follow-up the new words are wrapped in the stored slots
								// in the order status, room, device, new text, query. For example,
								// opStatus "打开" and opDev "吊灯" with the answer "客厅" give "打开吊灯客厅",
								// which is then parsed as one sentence.
								if (isAppend) {
									voiceReq(opStatus + opRoom + opDev
											+ recResult.text + opQuery,recResult);
								} else {
									voiceReq(recResult.text,recResult);
								}
							} catch (Exception e) {
								Logg.e(TAG, e.getMessage(), e);
								isReWake = false;
								reWakeUp("操作失败");
							}

						}
					} else {
						Logg.d(TAG, "识别结果不正确");
					}
				}
			});
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		// statusResume stops the listening animation before thinkRun is posted, so only one
		// animation chain runs at a time.
		@Override
		public void onEndOfSpeech() {
			Logg.d(TAG, "结束说话");
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			speechEndTime = System.currentTimeMillis();
			status = STATUS_Recognition;
			statusResume();
			topLayout.setBackgroundResource(R.drawable.bg_recognition);
			mInternalHandler.postDelayed(thinkRun, 200);
			statusText.setText(THINKING);
		}

		// statusResume first removes the idle animation chain, so receiverRun becomes the only one
		// running.
		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			time = System.currentTimeMillis();
			status = STATUS_Speaking;
			statusResume();
			topLayout.setBackgroundResource(R.drawable.bg_receiving);
			statusIcon.setImageResource(R.drawable.icon_receiving_1);
			statusText.setText(RECEIVING);
			mInternalHandler.postDelayed(receiverRun, 200);
			Logg.d(TAG, "开始说话");
		}

		// During a follow-up, every error counts toward MAX_FAILED_COUNT: counts 1 and 2 re-ask,
		// and count 3 clears the slots and finishes after speaking. Outside a follow-up, a random
		// phrase is spoken and listening restarts. Error code 10118 draws the phrase from
		// noSpeakList and other codes from unKnownList. The same index r is used for the displayed
		// and the spoken phrase.
		@Override
		public void onError(SpeechError error) {
			Logg.d(TAG, error.getPlainDescription(true)
					+ "," + error.getErrorCode());
			time = 0;
			status = STATUS_None;
			statusResume();
			topLayout.setBackgroundResource(R.drawable.bg_default);
			statusIcon.setImageResource(R.drawable.icon_default_0);
			statusText.setText(getString(R.string.reg_failed_retry));
			// 提醒多次后退出“没听清”
						if (isAppend) {
							countFailed++;
							if (countFailed < MAX_FAILED_COUNT) {
								reWakeUp(getString(R.string.reg_failed_retry));
							} else {
								resetAppendValue();
								isReWake = false;
								reWakeUp(getString(R.string.reg_failed_retry_later));
							}
						} else {
							isReWake = true;
							resetAppendValue();
							if (error
									.getErrorCode() == 10118) {
								int r = new Random().nextInt(noSpeakList.size());
								statusText.setText(noSpeakList.get(r));
								reWakeUp(noSpeakList.get(r));
							} else {
								int r = new Random().nextInt(unKnownList
										.size());
								statusText.setText(unKnownList.get(r));
								reWakeUp(unKnownList.get(r));
							}
						}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Static, so the value is shared by all instances. setTTSParam reads only voicerCloud.
	 */
	public static String voicerCloud = "xiaoyan";// 默认发音人
	public static String voicerLocal = "xiaoyan";// 默认发音人
	/**
	 * Read when synthesis completes: true posts RE_WAKE_UP to listen again, and false finishes the
	 * activity. Callers set it before reWakeUp, and MyHandler clears it for every request reply,
	 * so a reported device result ends the session.
	 */
	boolean isReWake = true;

	/**
	 * 初始化TTS参数
	 * 
	 */
	private void setTTSParam() {
		mTts.setParameter("params", null);
		// 设置使用云端引擎
		mTts.setParameter("engine_type", "cloud");
		// 设置发音人
		mTts.setParameter("voice_name", voicerCloud);
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音调
		mTts.setParameter("pitch", "50");
		// 设置合成音量
		mTts.setParameter("volume", "50");
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
		// 设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");
		mTts.setParameter("audio_format", "wav");
		// 设置音频保存路径
		mTts.setParameter("tts_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/tts.wav");
	}

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		// For texts longer than 100 characters, OPEN_WAKE is broadcast when playback starts and
		// CLOSE_WAKE when it completes. Both checks read currentSpeakText, the text of the latest
		// speak call.
		@Override
		public void onSpeakBegin() {
			Logg.d(TAG, "开始播放");
			speakAnimStart(speakImg);
			if (!TextUtils.isEmpty(currentSpeakText)) {
				if (currentSpeakText.length() > 100) {
					sendBroadcast(new Intent("com.elneria.tfzniot.OPEN_WAKE"));
				}
			}
		}

		@Override
		public void onSpeakPaused() {
			Logg.d(TAG, "暂停播放");
		}

		@Override
		public void onSpeakResumed() {
			Logg.d(TAG, "继续播放");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		// The error argument is not checked, so a failed synthesis still either restarts listening
		// or finishes the activity, according to isReWake.
		@Override
		public void onCompleted(SpeechError error) {
			if (!TextUtils.isEmpty(currentSpeakText)) {
				if (currentSpeakText.length() > 100) {
					sendBroadcast(new Intent("com.elneria.tfzniot.CLOSE_WAKE"));
				}
			}
			speakAnimEnd(speakImg);
			if (isReWake) {
				mInternalHandler.sendEmptyMessage(RE_WAKE_UP);
			} else {
				finish();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};
	DevInfo devQuery;
	private String dateStr;
	/**
	 * Created during construction on the main thread, so it uses the main looper. It drives the
	 * animation runnables, RE_WAKE_UP and the delayed DELAY_FINISH, while ApiClient replies go to
	 * handler. onDestroy clears both handlers.
	 */
	private Handler mInternalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RE_WAKE_UP:
				wakeUp();
				break;
			case DELAY_FINISH:
				finish();
				break;
			default:
				break;
			}
		}

	};
	String currentSpeakText;

	/**
	 * 朗读方法。
	 */
	private void speak(String text) {
		// 设置参数
		setTTSParam();

		currentSpeakText = text;
		int code = mTts.startSpeaking(text, mTtsListener);

		if (code != ErrorCode.SUCCESS) {
			Logg.d(TAG, "语音合成失败,错误码: " + code);
		}
	}

	/**
	 * One greeting is chosen at random at startup and on each relaunch. Each entry ends with a
	 * comma.
	 */
	public ArrayList<String> answerList = new ArrayList<String>() {
		{
			add("干啥,");
			add("我在,");
			add("嗯,");
			add("在的,");
			add("干吗,");
			add("请讲,");
			add("请说,");
			add("啥事,");
		}

	};
	/**
	 * Rebuilt by voiceReq for every utterance. Its table is read by analy and onVoiceResponse.
	 */
	VoiceData voiceData;
	/**
	 * Room id of the last room slot filled, used to list that room's lights. resetAppendValue sets
	 * it to 0.
	 */
	long opRoomId;
	public ArrayList<String> unKnownList = new ArrayList<String>() {
		{
			add("不明白你在说什么");
			add("什么意思我不懂");
			add("没听清");
			add("这个我不知道");
			add("对不起我不知道怎么回答");
			add("这个我不懂，聊点别的吧");
			add("这个我不懂，换个话题");
		}

	};
	public ArrayList<String> noSpeakList = new ArrayList<String>() {
		{
			add("您好像没有说话哦");
			add("说点什么呢");
			add("随便聊聊吧");
		}

	};
	/**
	 * Movement words and their action codes. iflytekAnalyse broadcasts a code as the "action"
	 * extra of an "action.MOVE" intent.
	 */
	public class PadBotAction {
		public final static int FORWARD = 0x1001;
		public static final int BACKWARD = 0x1002;
		public static final int UP = 0x1003;
		public static final int DOWN = 0x1004;
		public static final int LEFT = 0x1005;
		public static final int RIGHT = 0x1006;
		public static final int STOP = 0x1007;
		public static final String STR_FORWARD = "前进";
		public static final String STR_BACKWARD = "后退";
		public static final String STR_UP = "抬头";
		public static final String STR_DOWN = "低头";
		public static final String STR_STOP = "停";
		public static final String STR_LEFT = "左";
		public static final String STR_RIGHT = "右";
	}

	/**
	 * The list order sets the priority of the substring test in iflytekAnalyse. For example, text
	 * containing both "前进" and "左" sends FORWARD.
	 */
	public ArrayList<String> padBotCmdList = new ArrayList<String>() {
		{
			add(PadBotAction.STR_FORWARD);
			add(PadBotAction.STR_BACKWARD);
			add(PadBotAction.STR_UP);
			add(PadBotAction.STR_DOWN);
			add(PadBotAction.STR_LEFT);
			add(PadBotAction.STR_RIGHT);
			add(PadBotAction.STR_STOP);
		}

	};

	public HashMap<String, Integer> cmdMap = new HashMap<String, Integer>() {
		{
			put(PadBotAction.STR_FORWARD, PadBotAction.FORWARD);
			put(PadBotAction.STR_BACKWARD, PadBotAction.BACKWARD);
			put(PadBotAction.STR_UP, PadBotAction.UP);
			put(PadBotAction.STR_DOWN, PadBotAction.DOWN);
			put(PadBotAction.STR_LEFT, PadBotAction.LEFT);
			put(PadBotAction.STR_RIGHT, PadBotAction.RIGHT);
			put(PadBotAction.STR_STOP, PadBotAction.STOP);
		}

	};
	private static final int EVENT_ERROR = 11;

	/**
	 * Builds one FuncData per function of every device in every room of application.dev_key,
	 * reading the database again on each call and on the UI thread. The sentence is then tokenized
	 * with per-token logging. analy looks for a direct room, device and function match, and
	 * onVoiceResponse handles both the matched and the unmatched case.
	 */
	private void voiceReq(String cmd,IflytekRecResult recResult) {
		ArrayList<RoomInfo> rooms = DBManager.getInstance().obtainRoomList(
				application.dev_key);
		voiceData = new VoiceData();
		voiceData.voiceText = cmd;
		voiceData.table = new ArrayList<FuncData>();
		for (RoomInfo room : rooms) {
			ArrayList<DevInfo> devs = DBManager.getInstance().obtainDevList(
					room.roomId);
			for (DevInfo dev : devs) {
				ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(
						dev.deviceId);
				for (FuncInfo func : funcs) {
					FuncData funcData = new FuncData();
					funcData.funcid = func.funcId;
					funcData.iText = new IText(room.roomId, dev.deviceId,
							room.roomName, dev.deviceName, func.funcName,
							func.funcType);
					voiceData.table.add(funcData);
					Logg.d("SPOON", room.roomName + ", " + dev.deviceName + ","
							+ func.funcName);
				}
			}
		}
		ArrayList<String> parts = participle(cmd, true);
		FuncData funcData = analy(parts);
		onVoiceResponse(funcData,parts,recResult);
	}

	/**
	 * Returns the first table entry, in database order, that satisfies all three tests. The
	 * instruct must be contained in some token, so a token "打开" satisfies an instruct "开". The
	 * room and the device must each equal a token or have all of their own tokens present. It
	 * returns null for an empty table or when no entry passes.
	 */
	private FuncData analy(ArrayList<String> parts) {
		if (voiceData.table == null || voiceData.table.size() < 1) {
			return null;
		} else {

			for (FuncData data : voiceData.table) {
				boolean dev = false;
				boolean room = false;
				boolean action = false;
				for (String actionStr : parts) {
					if (!TextUtils.isEmpty(data.iText.instruct)
							&& actionStr.contains(data.iText.instruct)) {
						action = true;
						break;
					}
				}
				for (String roomStr : parts) {
					if (roomStr.equals(data.iText.room)) {
						room = true;
						break;
					}
				}
				// Fallback for names that the segmenter splits into several words: the room
				// matches when each of its tokens appears among the parts, in any order. A name
				// that produces no tokens counts as matched.
				if (!room) {
					ArrayList<String> tempList = participle(data.iText.room,
							false);
					boolean isContains = true;
					for (String tempStr : tempList) {
						if (!parts.contains(tempStr)) {
							isContains = false;
							break;
						}
					}
					if (isContains) {
						room = true;
					}
				}

				for (String devStr : parts) {
					if (devStr.equals(data.iText.device)) {
						dev = true;
						break;
					}
				}
				if (!dev) {
					ArrayList<String> tempList = participle(data.iText.device,
							false);
					boolean isContains = true;
					for (String tempStr : tempList) {
						if (!parts.contains(tempStr)) {
							isContains = false;
							break;
						}
					}
					if (isContains) {
						dev = true;
					}
				}
				if (dev && room && action) {
					Logg.d(TAG, data.iText.instruct + " , " + data.iText.room
							+ " , " + data.iText.device);
					return data;
				}
			}
			return null;
		}

	}

	/**
	 * A new IKAnalyzer is built on each call, and false selects fine-grained rather than smart
	 * segmentation. On IOException, the tokens collected so far are returned. A null text makes
	 * StringReader throw NullPointerException. When debug is true, each token is logged.
	 */
	private ArrayList<String> participle(String text, boolean debug) {
		ArrayList<String> partList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		Analyzer analyzer = new IKAnalyzer(false);
		StringReader reader = new StringReader(text);
		TokenStream ts;
		try {
			ts = analyzer.tokenStream("", reader);
			CharTermAttribute term = ts.getAttribute(CharTermAttribute.class);
			while (ts.incrementToken()) {
				if (debug) {
					Logg.d(TAG, term.toString() + "|");
				}
				sb.append(term.toString() + "|");
				partList.add(term.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return partList;
	}

	/**
	 * STOP_TTS only cuts the current speech. Any other registered action, which is END_REC, closes
	 * the activity.
	 */
	public class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logg.d(TAG, "action = " + intent.getAction());
			if (STOP_TTS.equals(intent.getAction())) {
				mTts.stopSpeaking();
			} else {
				finish();
			}
		}

	}

	/**
	 * isReWake is cleared first, so a synthesis completion arriving during shutdown finishes the
	 * activity instead of listening again. Pending animation and reply messages are removed before
	 * the SDK objects are released. The WAKEUP broadcast is sent before the receiver is
	 * unregistered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logg.d(TAG, "---onDestroy()---");
		isReWake = false;
		iosWave.stop();
		statusResume();
		mInternalHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		mTts.stopSpeaking();
		// 退出时释放连接
		mTts.destroy();
		mSpeechUnderstander.cancel();
		mSpeechUnderstander.destroy();
		sendBroadcast(new Intent("com.elneria.tfzniot.WAKEUP"));
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
		}
	}

	/**
	 * Each template is tokenized, and it matches when all of its tokens occur exactly among the
	 * parts. Templates are tried in order, and the first match stops the loop. On a match, opQuery
	 * is always set to the first template, even when only "温度" matched, so a follow-up sentence
	 * ends with that word.
	 */
	private boolean isTempHum(ArrayList<String> text) {
		if (text.size() < 1) {
			return false;
		} else {
			String[] templetArr = { "温湿度", "温度", "湿度" };
			boolean ishp = true;
			for (String templet : templetArr) {
				ishp = true;
				ArrayList<String> temples = participle(templet, false);
				for (String temp : temples) {
					if (!text.contains(temp)) {
						ishp = false;
						break;
					}
				}
				if (ishp) {
					break;
				}
			}

			if (ishp) {
				opQuery = templetArr[0];
			}
			return ishp;
		}

	}

	/**
	 * Same exact-token test over the five spellings. opQuery is set to the first spelling
	 * whichever one matched.
	 */
	private boolean isPM25(ArrayList<String> text) {
		if (text.size() < 1) {
			return false;
		} else {
			String[] templetArr = { "pm2.5", "PM二点五", "PM2点五", "PM两点五",
					"PM2.5" };
			boolean ispm25 = true;
			for (String templet : templetArr) {
				ispm25 = true;
				ArrayList<String> temples = participle(templet, false);
				for (String temp : temples) {
					Logg.d(TAG, text + "  ： " + temp);
					if (!text.contains(temp)) {
						ispm25 = false;
						break;
					}
				}
				if (ispm25) {
					break;
				}
			}

			if (ispm25) {
				opQuery = templetArr[0];
			}
			return ispm25;
		}

	}

	/**
	 * Same exact-token test with a single template.
	 */
	private boolean isGuangGan(ArrayList<String> text) {
		if (text.size() < 1) {
			return false;
		} else {
			String[] templetArr = { "光感" };
			boolean isgg = true;
			for (String templet : templetArr) {
				isgg = true;
				ArrayList<String> temples = participle(templet, false);
				for (String temp : temples) {
					if (!text.contains(temp)) {
						isgg = false;
						break;
					}
				}
				if (isgg) {
					break;
				}
			}

			if (isgg) {
				opQuery = templetArr[0];
			}
			return isgg;
		}

	}
	/**
	 * Tries an exact-token pass and then a looser pass. On any match, opQuery is set to the first
	 * template.
	 */
	private boolean isCloseAllLight(ArrayList<String> text) {
		if (text.size() < 1) {
			return false;
		} else {
			String[] templetArr = { "关闭所有灯", "关所有灯", "关闭运行的灯", "关运行的灯" };
			boolean isClose = true;
			for (String templet : templetArr) {
				isClose = true;
				ArrayList<String> temples = participle(templet, false);
				for (String temp : temples) {
					if (!text.contains(temp)) {
						isClose = false;
						break;
					}
				}
				if (isClose) {
					break;
				}
			}
			// In the looser pass, every template token only has to be a substring of some part.
			// For example, a template token "灯" is satisfied by a part "灯光".
			if (!isClose) {
				for (String templet : templetArr) {
					boolean isContains = false;
					ArrayList<String> temples = participle(templet, false);
					for (String temp : temples) {
						isContains = false;
						for (String txt : text) {
							if (txt.contains(temp)) {
								isContains = true;
								break;
							}
						}
						if (!isContains) {
							break;
						}
					}
					if (isContains) {
						isClose = true;
						break;
					}
				}
			}
			if (isClose) {
				opQuery = templetArr[0];
			}
			return isClose;
		}

	}

	/**
	 * Uses the same two passes as isCloseAllLight but leaves opQuery unchanged, and it returns
	 * true as soon as the looser pass matches.
	 */
	private boolean isStopMusic(ArrayList<String> text) {
		if (text.size() < 1) {
			return false;
		} else {
			String[] templetArr = { "关闭音乐", "停止音乐", "停止歌曲", "关闭歌曲" };
			boolean isClose = true;
			for (String templet : templetArr) {
				isClose = true;
				ArrayList<String> temples = participle(templet, false);
				for (String temp : temples) {
					if (!text.contains(temp)) {
						isClose = false;
						break;
					}
				}
				if (isClose) {
					break;
				}
			}
			if (!isClose) {
				for (String templet : templetArr) {
					boolean isContains = false;
					ArrayList<String> temples = participle(templet, false);
					for (String temp : temples) {
						isContains = false;
						for (String txt : text) {
							if (txt.contains(temp)) {
								isContains = true;
								break;
							}
						}
						if (!isContains) {
							break;
						}
					}
					if (isContains) {
						return true;
					}
				}
			}
			return isClose;
		}

	}
	/**
	 * Uses the same two passes with farewell templates and does not touch opQuery.
	 */
	private boolean isExitVr(ArrayList<String> text) {
		if (text.size() < 1) {
			return false;
		} else {
			String[] templetArr = { "拜拜", "再见", "休息" };
			boolean isExit = true;
			for (String templet : templetArr) {
				isExit = true;
				ArrayList<String> temples = participle(templet, false);
				for (String temp : temples) {
					if (!text.contains(temp)) {
						isExit = false;
						break;
					}
				}
				if (isExit) {
					break;
				}
			}
			if (!isExit) {
				for (String templet : templetArr) {
					boolean isContains = false;
					ArrayList<String> temples = participle(templet, false);
					for (String temp : temples) {
						isContains = false;
						for (String txt : text) {
							if (txt.contains(temp)) {
								isContains = true;
								break;
							}
						}
						if (!isContains) {
							break;
						}
					}
					if (isContains) {
						return true;
					}
				}
			}

			return isExit;
		}

	}

	/**
	 * First looks for a scene name that equals a single token, then for a scene whose name tokens
	 * all appear. Both passes return the first scene in database order. Only the token pass resets
	 * countFailed. Returns null for empty parts or when no scene matches.
	 */
	private SceneInfo findScene(ArrayList<String> text) {
		if (text.size() < 1) {
			return null;
		} else {
			ArrayList<SceneInfo> patterns = DBManager.getInstance()
					.obtainSceneList(application.dev_key);
			for (SceneInfo pattern : patterns) {
				if (text.contains(pattern.sceneName)) {
					return pattern;
				}
			}
			for (SceneInfo pattern : patterns) {
				ArrayList<String> tempList = participle(pattern.sceneName, false);
				boolean isContains = true;
				for (String tempStr : tempList) {
					if (!text.contains(tempStr)) {
						isContains = false;
						break;
					}
				}
				if (isContains) {
					countFailed = 0;
					return pattern;
				}
			}
			return null;
		}

	}

	/**
	 * Must run before another animation runnable is posted, so that only one chain reposts itself.
	 * Resetting the counters makes the next cycle start at frame 0.
	 */
	private void statusResume() {
		mInternalHandler.removeCallbacks(thinkRun);
		mInternalHandler.removeCallbacks(defaultRun);
		mInternalHandler.removeCallbacks(receiverRun);
		think_timer = 0;
		default_timer = 0;
	}

	/**
	 * Every reply first clears isReWake and the follow-up slots, so the spoken result ends the
	 * conversation. Codes without a case, such as those used by scene sends, speak nothing.
	 */
	public class MyHandler extends CommonHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isReWake = false;
			resetAppendValue();
			switch (msg.what) {

			// Deliberately continues into INFRARED_SEND, so a light reply both requests fresh
			// light states and reports success.
			case LIGHT_CMD_SEND_FINISH:
				sendBroadcast(new Intent(VR_GET_LIGHT_STATUS));
			case INFRARED_SEND:
				statusText.setText("操作成功");
				reWakeUp("操作成功");
				break;
			// A failed request arrives as what 0, with the request code in arg1. Light failures
			// still broadcast the status request.
			case 0:
				if(msg.arg1==LIGHT_CMD_SEND_FINISH){
					sendBroadcast(new Intent(VR_GET_LIGHT_STATUS));
				}
				statusText.setText("操作失败");
				reWakeUp("操作失败");
				break;
			// devQuery was chosen by checkRoomForSimpleQuery. Its storage index is parsed as
			// decimal to find the stored reading. The first four hex characters of an
			// eight-character value are the number shown, so "003C1234" gives 0x003C = 60. For
			// another length the view keeps its previous text, yet success is still spoken.
			case QUERY_PM25:
				if (devQuery == null) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				int deviceStorageIndex = Integer
						.parseInt(devQuery.deviceStorageIndex);
				if (!application.allSensorDevStorageMap
						.containsKey(deviceStorageIndex)) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				String pm25 = application.allSensorDevStorageMap
						.get(deviceStorageIndex);
				if (pm25.length() == 8) {
					int value = Integer.parseInt(pm25.substring(0, 4), 16);

					pm25Value.setText(String.valueOf(value));
				}
				tempLayout.setVisibility(View.GONE);
				pm25Layout.setVisibility(View.VISIBLE);
				statusText.setText("操作成功");
				reWakeUp("PM2.5为" + pm25Value.getText().toString());
				break;

			// Same lookup and hex decoding as QUERY_PM25, shown in the light-sense view. For
			// example, "01F40000" gives 500.
			case QUERY_SENSOR:
				if (devQuery == null) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				int storageIndex = Integer.parseInt(devQuery.deviceStorageIndex);
				if (!application.allSensorDevStorageMap.containsKey(storageIndex)) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				String sensor = application.allSensorDevStorageMap
						.get(storageIndex);
				if (sensor.length() == 8) {
					int value = Integer.parseInt(sensor.substring(0, 4), 16);

					lightSenceValue.setText(String.valueOf(value));
				}
				tempLayout.setVisibility(View.GONE);
				lightSenceLayout.setVisibility(View.VISIBLE);
				statusText.setText("操作成功");
				reWakeUp("光感为" + lightSenceValue.getText().toString());
				break;
			// With a date string, the result date must be 0 to 3 days away by ToolUtil.getDaySub,
			// and an empty dateStr forces 0. A null result or a status other than "success" skips
			// this check. No reWakeUp follows the layout change, so this case speaks nothing.
			case WEATHER:
				BaiduWeatheResult result = (BaiduWeatheResult) msg.obj;
				if (result != null) {
					if ("success".equals(result.status)) {
						int intervalDays = ToolUtil.getDaySub(result.date,
								dateStr);
						if (TextUtils.isEmpty(dateStr)) {
							intervalDays = 0;
						}
						if (intervalDays >= 0 && intervalDays <= 3) {

						} else {
							statusText.setText("操作失败");
							reWakeUp("操作失败,只支持最近4天的查询");
							break;
						}
					}
				}
				tempLayout.setVisibility(View.GONE);
				weatherLayout.setVisibility(View.VISIBLE);
				statusText.setText("操作成功");
				if (TextUtils.isEmpty(_regionStr)) {
					_regionStr = "";
				}
				if (TextUtils.isEmpty(_dateStr)) {
					_dateStr = "";
				}

				break;
			case EXE_SCENE:
				statusText.setText("操作完成");
				reWakeUp("操作完成");
				break;

			// Decodes the first four hex characters as tenths of a degree and the next four as
			// tenths of a percent. For example, "00FA0258" gives 250 → 25.0℃ and 600 → 60.0%.
			// Values above 100 are shown as invalid. The stored string needs at least eight
			// characters, or substring throws.
			case 9001:
				if (devQuery == null) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				int sensorIndex = Integer.parseInt(devQuery.deviceStorageIndex);
				if (!application.temphumDevStorageMap.containsKey(sensorIndex)) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				String ss = application.temphumDevStorageMap.get(sensorIndex);

				int temp = Integer.parseInt(ss.substring(0, 4), 16);
				int hum = Integer.parseInt(ss.substring(4, 8), 16);
				if (temp > 32768) {
					temp = 32768 - temp;
				}
				double dtemp = (double) temp / 10;
				double dhum = (double) hum / 10;
				if (dtemp > 100) {
					tempValue.setText("无效");
				} else {
					tempValue.setText(String.valueOf(dtemp) + "℃");
				}
				if (dhum > 100) {
					humValue.setText("无效");
				} else {
					humValue.setText(String.valueOf(dhum) + "%");
				}
				tempLayout.setVisibility(View.GONE);
				thLayout.setVisibility(View.VISIBLE);
				statusText.setText("操作成功");
				reWakeUp("温度" + tempValue.getText().toString() + ",湿度"
						+ humValue.getText().toString());
				break;

			// The reply to queryTempHum. The decoding matches the case above, but the reading
			// comes from allSensorDevStorageMap.
			case HIGH_VERSION_QUERY_TEMP_HUM_REQ:
				if (devQuery == null) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				int index = Integer.parseInt(devQuery.deviceStorageIndex);
				if (!application.allSensorDevStorageMap.containsKey(index)) {
					statusText.setText("操作失败");
					reWakeUp("操作失败");
					break;
				}
				String _temphum = application.allSensorDevStorageMap.get(index);

				int _temp = Integer.parseInt(_temphum.substring(0, 4), 16);
				int _hum = Integer.parseInt(_temphum.substring(4, 8), 16);
				if (_temp > 32768) {
					_temp = 32768 - _temp;
				}
				double _dtemp = (double) _temp / 10;
				double _dhum = (double) _hum / 10;
				if (_dtemp > 100) {
					tempValue.setText("无效");
				} else {
					tempValue.setText(String.valueOf(_dtemp) + "℃");
				}
				if (_dhum > 100) {
					humValue.setText("无效");
				} else {
					humValue.setText(String.valueOf(_dhum) + "%");
				}
				tempLayout.setVisibility(View.GONE);
				thLayout.setVisibility(View.VISIBLE);
				statusText.setText("操作成功");
				reWakeUp("温度" + tempValue.getText().toString() + ",湿度"
						+ humValue.getText().toString());
				break;
			// Removes every literal "null" substring before showing and speaking the text.
			case GET_JOKE:
				String content = (String) msg.obj;
				if (!TextUtils.isEmpty(content)) {
					content = content.replace("null", "");
				}
				statusText.setText("操作完成");
				calendarText.setText(content);
				tempLayout.setVisibility(View.GONE);
				calendarText.setVisibility(View.VISIBLE);
				reWakeUp(content);
				break;
			// lights was filled by queryRunningLights before the request. Each light is looked up
			// by storage index, parsed as decimal, and then route index, parsed as hex, so "0A"
			// becomes 10. A state of 1 marks it running. If none is running, "done" is spoken.
			// Otherwise closeAllLight sends the off commands, and each command's reply then
			// arrives as LIGHT_CMD_SEND_FINISH.
			case QUERY_LIGHT_STATUS_SUCCESS:
				mRunningInfos.clear();
				for (DevInfo info : lights) {
					if (("dev_Light".equals(info.deviceType) || "dev_HotelLight"
							.equals(info.deviceType))
							&& !StringUtils.isEmpty(info.deviceStorageIndex)
							&& !StringUtils
									.isEmpty(info.deviceRouteIndex)) {

						if (application.devStorageRouIndexMap
								.containsKey(Integer
										.parseInt(info.deviceStorageIndex))) {
							if (application.devStorageRouIndexMap
									.containsKey(Integer
											.parseInt(info.deviceStorageIndex))) {
								if (application.devStorageRouIndexMap
										.get(Integer
												.parseInt(info.deviceStorageIndex))
										.containsKey(
												Integer.parseInt(
														info.deviceRouteIndex,
														16))) {
									int devStatus = application.devStorageRouIndexMap
											.get(Integer
													.parseInt(info.deviceStorageIndex))
											.get(Integer.parseInt(
													info.deviceRouteIndex, 16));
									if (devStatus == 1) {
										info.isRunning = true;
										mRunningInfos.add(info);
									} else {
										info.isRunning = false;
									}
								}
							}
						}
					}
				}
				if (mRunningInfos.size() < 1) {
					isReWake = false;
					resetAppendValue();
					statusText.setText("操作完成");
					reWakeUp("操作完成");
				} else {
					closeAllLight();
				}
			default:
				break;
			}
		}
	}

	/**
	 * True while a follow-up question is pending. onResult then wraps the next sentence in the
	 * stored slots. onVoiceResponse clears it on entry and sets it again whenever it asks a
	 * question.
	 */
	boolean isAppend = false;

	/**
	 * Only rooms that hold a device of devType whose deviceStudyStatus is not "N" are considered.
	 * There are three passes: a room name equal to a token, all room-name tokens present, and each
	 * room-name token a substring of some part. The first matching room's device is stored in
	 * devQuery, which the sensor replies in MyHandler read.
	 */
	private boolean checkRoomForSimpleQuery(ArrayList<String> parts,
			String devType) {
		ArrayList<RoomInfo> rooms = DBManager.getInstance().obtainRoomList(
				application.dev_key);
		boolean blroom = false;
		ArrayList<String> roomNames = new ArrayList<String>();
		HashMap<String, DevInfo> devMap = new HashMap<String, DevInfo>();
		for (RoomInfo room : rooms) {
			DevInfo devInfo = DBManager.getInstance().qryDevByTypeInRoom(
					room.roomId, devType);
			if (devInfo != null) {
				if (!"N".equals(devInfo.deviceStudyStatus)) {
					roomNames.add(room.roomName);
					devMap.put(room.roomName, devInfo);
					if (parts.contains(room.roomName)) {
						blroom = true;
						devQuery = devInfo;
						Logg.d(TAG, room.roomName + " " + opQuery);
						break;
					}
				}
			}
		}

		if (!blroom) {
			for (String rName : roomNames) {
				ArrayList<String> tempList = participle(rName, false);
				boolean isContains = true;
				for (String tempStr : tempList) {
					if (!parts.contains(tempStr)) {
						isContains = false;
						break;
					}
				}

				if (isContains) {
					DevInfo devInfo = devMap.get(rName);
					if (devInfo != null) {
						blroom = true;
						devQuery = devInfo;
						Logg.d(TAG, rName + " " + opQuery);
						break;
					}
				}
			}

			if (!blroom) {
				for (String rName : roomNames) {
					boolean isContains = false;
					ArrayList<String> tempList = participle(rName, false);
					for (String tempStr : tempList) {
						isContains = false;
						for (String part : parts) {
							if (part.contains(tempStr)) {
								isContains = true;
								break;
							}
						}
						if (!isContains) {
							break;
						}
					}
					if (isContains) {
						DevInfo devInfo = devMap.get(rName);
						if (devInfo != null) {
							blroom = true;
							devQuery = devInfo;
							Logg.d(TAG, rName + " " + opQuery);
							break;
						}
					}
				}
			}

		}
		return blroom;
	}

	/**
	 * Slots carried across follow-up turns and cleared by resetAppendValue.
	 */
	String opStatus = "";
	String opRoom = "";
	String opDev = "";
	String opQuery = "";

	/**
	 * Without a direct match, the sentence is scanned for slots: a word containing "灯", a known
	 * device, an on/off word and a room. The slots then choose between asking which light or which
	 * room, closing all lights, sensor queries, scenes and iflytekAnalyse. Filling a slot that was
	 * empty resets countFailed, so progress restarts the retry budget. With a direct match, the
	 * command is sent for that device type.
	 */
	private void onVoiceResponse(FuncData funcData, ArrayList<String> parts,IflytekRecResult recResult) {
		isAppend = false;
		if (funcData == null) {
			boolean light = false, realLight = false, status = false, room = false;
			for (String part : parts) {
				if (part.contains("灯")) {
					light = true;
					if (voiceData != null && voiceData.table != null) {
						for (FuncData fd : voiceData.table) {
							if (fd != null && part.trim().equals(fd.iText.device.trim())) {
								if (TextUtils.isEmpty(opDev)) {
									countFailed = 0;
								}
								opDev = part.trim();
								Logg.d(TAG, "opDev = " + opDev);
								realLight = true;
								break;
							}
						}
					}
				}
				// Any token containing "开" or "关" counts, and the last such token becomes
				// opStatus.
				if (part.contains("开") || part.contains("关")) {
					if (TextUtils.isEmpty(opStatus)) {
						countFailed = 0;
					}
					status = true;
					opStatus = part;
					Logg.d(TAG, "opStatus = " + opStatus);
				}
				if (voiceData != null && voiceData.table != null) {
					for (FuncData fd : voiceData.table) {
						if (fd != null && part.trim().equals(fd.iText.room.trim())) {
							if (TextUtils.isEmpty(opRoom)) {
								countFailed = 0;
							}
							room = true;
							opRoom = part.trim();
							opRoomId = fd.iText.roomid;
							Logg.d(TAG, "opRoom = " + opRoom);
							break;
						}
					}
				}
			}
			// When no token equals a room name, the first table entry whose room tokens are all
			// present supplies opRoom and opRoomId.
			if (!room) {
				for (FuncData fd : voiceData.table) {
					ArrayList<String> tempList = participle(fd.iText.room,
							false);
					boolean isContains = true;
					for (String tempStr : tempList) {
						if (!parts.contains(tempStr)) {
							isContains = false;
							break;
						}
					}
					if (isContains) {
						if (TextUtils.isEmpty(opRoom)) {
							countFailed = 0;
						}
						room = true;
						opRoom = fd.iText.room;
						opRoomId = fd.iText.roomid;
						Logg.d(TAG, "opRoom = " + opRoom);
						break;
					}
				}
			}
			if (!realLight) {
				for (FuncData fd : voiceData.table) {
					ArrayList<String> tempList = participle(fd.iText.device,
							false);
					boolean isContains = true;
					for (String tempStr : tempList) {
						if (!parts.contains(tempStr)) {
							isContains = false;
							break;
						}
					}
					if (isContains) {
						if (TextUtils.isEmpty(opDev)) {
							countFailed = 0;
						}
						realLight = true;
						opDev = fd.iText.device;
						Logg.d(TAG, "opDev = " + opDev);
						break;
					}
				}
			}
			// A light word was heard but no specific device matched. If a room is known, its
			// lights are listed and the user is asked which one. Without a room, a close-all
			// phrase closes every running light, and anything else is answered with "什么灯".
			if (light) {
				if (!realLight) {
					Logg.d(TAG, "什么灯");
					if (room) {
						ArrayList<String> lightNames = DBManager.getInstance()
								.obtainLightList("dev_Light", opRoomId);
						ArrayList<String> hotelLightNames = DBManager.getInstance()
								.obtainLightList("dev_HotelLight", opRoomId);
						if(hotelLightNames != null && hotelLightNames.size() > 0){
							lightNames.addAll(hotelLightNames);
						}
						if (lightNames.size() > 0) {
							StringBuffer sb = new StringBuffer("在此房间里有");
							for (String name : lightNames) {
								sb.append(name + ",");
							}
							if (!TextUtils.isEmpty(opStatus)
									&& opStatus.contains("开")) {
								sb.append("你要打开哪个灯?");
							} else {
								sb.append("你要关闭哪个灯?");
							}
							isAppend = true;
							countFailed++;
							if (countFailed < MAX_FAILED_COUNT) {
								reWakeUp(sb.toString());
							} else {
								isReWake = false;
								reWakeUp(getString(R.string.reg_failed_retry_later));
							}
						} else {
							reWakeUp("在此房间里没有灯");
						}
					} else if(isCloseAllLight(parts)){
						queryRunningLights();
					}else {
						isAppend = true;
						countFailed++;
						if (countFailed < MAX_FAILED_COUNT) {
							reWakeUp("什么灯");
						} else {
							resetAppendValue();
							isReWake = false;
							reWakeUp(getString(R.string.reg_failed_retry_later));
						}
					}
				} else {
					// A device is known but analy found no direct match. With an on/off word, the
					// room is asked for, or the room's lights are listed. Without one, the
					// sentence falls back to sensor queries, scenes and iflytekAnalyse.
					if (status) {
						if (!room) {
							Logg.d(TAG, "哪个房间");
							isAppend = true;
							countFailed++;
							if (countFailed < MAX_FAILED_COUNT) {
								reWakeUp("哪个房间");
							} else {
								isReWake = false;
								reWakeUp(getString(R.string.reg_failed_retry_later));
							}
						} else {
							Logg.d(TAG, "房间数据正常");
							ArrayList<String> lightNames = DBManager
									.getInstance().obtainLightList("dev_Light",
											opRoomId);
							ArrayList<String> hotelLightNames = DBManager.getInstance()
									.obtainLightList("dev_HotelLight", opRoomId);
							if(hotelLightNames != null && hotelLightNames.size() > 0){
								lightNames.addAll(hotelLightNames);
							}
							if (lightNames.size() > 0) {
								StringBuffer sb = new StringBuffer("在此房间里有");
								for (String name : lightNames) {
									sb.append(name + ",");
								}
								if (!TextUtils.isEmpty(opStatus)
										&& opStatus.contains("开")) {
									sb.append("你要打开哪个灯?");
								} else {
									sb.append("你要关闭哪个灯?");
								}
								isAppend = true;
								countFailed++;
								if (countFailed < MAX_FAILED_COUNT) {
									reWakeUp(sb.toString());
								} else {
									isReWake = false;
									reWakeUp(getString(R.string.reg_failed_retry_later));
								}
							} else {
								reWakeUp("在此房间里没有灯");
							}
						}
					} else {
						if (isTempHum(parts)) {
							Logg.d(TAG, "isTempHum");
							if (!checkRoomForSimpleQuery(parts, "dev_GanYing")) {
								Logg.d(TAG, "哪个房间");
								isAppend = true;
								countFailed++;
								if (countFailed < MAX_FAILED_COUNT) {
									reWakeUp("哪个房间");
								} else {
									isReWake = false;
									reWakeUp(getString(R.string.reg_failed_retry_later));
								}
							} else {
								queryTempHum();
							}
						} else if (isPM25(parts)) {
							Logg.d(TAG, "isPM25");
							if (!checkRoomForSimpleQuery(parts, "dev_pm2.5")) {
								Logg.d(TAG, "哪个房间");
								isAppend = true;
								countFailed++;
								if (countFailed < MAX_FAILED_COUNT) {
									reWakeUp("哪个房间");
								} else {
									isReWake = false;
									reWakeUp(getString(R.string.reg_failed_retry_later));
								}
							} else {
								querySensor(QUERY_PM25);
							}
						} else if (isGuangGan(parts)) {
							Logg.d(TAG, "isGuangGan");
							if (!checkRoomForSimpleQuery(parts,
									"dev_guanggan")) {
								Logg.d(TAG, "哪个房间");
								isAppend = true;
								countFailed++;
								if (countFailed < MAX_FAILED_COUNT) {
									reWakeUp("哪个房间");
								} else {
									isReWake = false;
									reWakeUp(getString(R.string.reg_failed_retry_later));
								}
							} else {
								querySensor(QUERY_SENSOR);
							}
						} else {
							SceneInfo sceneInfo = findScene(parts);
							if (sceneInfo != null) {
								excute(sceneInfo);
							} else {
								Logg.d(TAG, "干什么");
								if (isAppend) {
									countFailed++;
									if (countFailed < MAX_FAILED_COUNT) {
										reWakeUp(getString(R.string.reg_failed_retry));
									} else {
										resetAppendValue();
										isReWake = false;
										reWakeUp(getString(R.string.reg_failed_retry_later));
									}
								} else {
									iflytekAnalyse(recResult, parts);
								}
							}
						}
					}
				}
			} else {
				// No light word: try temperature and humidity, PM2.5 and light-sense queries, then
				// scenes, and finally iflytekAnalyse.
				if (isTempHum(parts)) {
					Logg.d(TAG, "isTempHum");
					if (!checkRoomForSimpleQuery(parts, "dev_GanYing")) {
						Logg.d(TAG, "哪个房间");
						isAppend = true;
						countFailed++;
						if (countFailed < MAX_FAILED_COUNT) {
							reWakeUp("哪个房间");
						} else {
							isReWake = false;
							reWakeUp(getString(R.string.reg_failed_retry_later));
						}
					} else {
						queryTempHum();
					}
				} else if (isPM25(parts)) {
					Logg.d(TAG, "isPM25");
					if (!checkRoomForSimpleQuery(parts, "dev_pm2.5")) {
						Logg.d(TAG, "哪个房间");
						isAppend = true;
						countFailed++;
						if (countFailed < MAX_FAILED_COUNT) {
							reWakeUp("哪个房间");
						} else {
							isReWake = false;
							reWakeUp(getString(R.string.reg_failed_retry_later));
						}
					} else {
						querySensor(QUERY_PM25);
					}
				} else if (isGuangGan(parts)) {
					Logg.d(TAG, "isGuangGan");
					if (!checkRoomForSimpleQuery(parts, "dev_guanggan")) {
						Logg.d(TAG, "哪个房间");
						isAppend = true;
						countFailed++;
						if (countFailed < MAX_FAILED_COUNT) {
							reWakeUp("哪个房间");
						} else {
							isReWake = false;
							reWakeUp(getString(R.string.reg_failed_retry_later));
						}

					} else {
						querySensor(QUERY_SENSOR);
					}
				} else {
					SceneInfo sceneInfo = findScene(parts);
					if (sceneInfo != null) {
						excute(sceneInfo);
					} else {
						Logg.d(TAG, "没有灯");

						if (isAppend) {
							countFailed++;
							if (countFailed < MAX_FAILED_COUNT) {
								reWakeUp(getString(R.string.reg_failed_retry));
							} else {
								resetAppendValue();
								isReWake = false;
								reWakeUp(getString(R.string.reg_failed_retry_later));
							}
						} else {
							iflytekAnalyse(recResult, parts);
						}


					}
				}
			}

		} else {
			// qryDevInfo must return a device here, because its type is read without a check. A
			// function type of "light_on" opens and anything else closes. Curtain function types
			// map through curtainStatusMap. IR device types send the stored function.
			// dev_CenterAirCondition and unlisted types send nothing and speak nothing.
			DevInfo devInfo = DBManager.getInstance().qryDevInfo(
					funcData.iText.deviceid);
			if ("dev_Light".equals(devInfo.deviceType) || "dev_HotelLight".equals(devInfo.deviceType)) {
				sendOperatorCmd(
						devInfo,
						"light_on".equals(funcData.iText.functype));

			} else if ("dev_Curtain".equals(devInfo.deviceType) || "dev_WireLessCurtain".equals(devInfo.deviceType)) {
				if (!TextUtils.isEmpty(funcData.iText.functype)
						&& curtainStatusMap
								.containsKey(funcData.iText.functype)) {
					pressCurtainKeyLogic(
							devInfo,
							curtainStatusMap.get(funcData.iText.functype));
				} else {
					isReWake = false;
					resetAppendValue();
					statusText.setText("操作失败");
					reWakeUp("操作失败");
				}
			} else if ("dev_WateringValve".equals(devInfo.deviceType)) {
				wateringValve(devInfo,
						"light_on".equals(funcData.iText.functype));

			} else if ("dev_TV".equals(devInfo.deviceType)
					|| "dev_AirCondition".equals(devInfo.deviceType)
					|| "dev_XiaoMi".equals(devInfo.deviceType)
					|| "dev_Custom".equals(devInfo.deviceType)) {
				FuncInfo func = DBManager.getInstance().qryFuncById(
						funcData.funcid);
				sendIRCmd(func);
			} else if ("dev_CenterAirCondition".equals(devInfo.deviceType)) {
			}
		}
	}

	/**
	 * Checks run in order: movement words in the raw text, stop music, leaving the assistant, then
	 * the recognized service. When there is no service, the answer text or a random unknown phrase
	 * is spoken.
	 */
	private void iflytekAnalyse(IflytekRecResult recResult,
			ArrayList<String> parts) {
		// 操作小车
		if (recResult != null && !TextUtils.isEmpty(recResult.text)) {
			// Commands are matched as substrings of the raw text, in list order, and the first
			// match wins. The single-character commands match any text that contains them, except
			// that the stop command yields to a stop-music phrase.
			for (String cmd : padBotCmdList) {
				if (recResult.text.contains(cmd)
						&& !(PadBotAction.STR_STOP.equals(cmd) && isStopMusic(parts))) {
					int action = cmdMap.get(cmd);
					Intent intent = new Intent("action.MOVE")
							.putExtra("action", action);
					sendBroadcast(intent);
					statusText.setText("操作成功");
					isReWake = false;
					reWakeUp("操作成功");
					return;
				}
			}
		}
		
		//关闭音乐
		
		if (isStopMusic(parts)) {
			isReWake = false;
			reWakeUp("没问题");
			OnlinePlayerProxy.getInstance().stop();
			return;
		}else if (isExitVr(parts)) {
			isReWake = false;
			reWakeUp("好的,我走喽");
			return;
		}
		// 最后处理笑话，歌曲，日历问题。
		if (recResult != null && !TextUtils.isEmpty(recResult.service)) {
			String service = recResult.service;
			if (DomainConstant.domainMap.containsKey(service)) {
				switch (DomainConstant.domainMap.get(service)) {
				// Shows and speaks the answer, then finishes the activity. No answer text means
				// nothing is spoken.
				case 65539:
				case 65541:
					if (recResult.answer != null
							&& !TextUtils.isEmpty(recResult.answer.text)) {
						String answer = recResult.answer.text;
						Logg.d(TAG, "answer = " + answer);
						isReWake = false;
						resetAppendValue();
						calendarText.setText(answer);
						tempLayout.setVisibility(View.GONE);
						calendarText.setVisibility(View.VISIBLE);
						reWakeUp(answer);
					}

					break;

				// Same as the cases above, except that isReWake is true, so listening starts again
				// after the answer.
				case 65540:
				case 65542:
					if (recResult.answer != null
							&& !TextUtils.isEmpty(recResult.answer.text)) {
						String answer = recResult.answer.text;
						Logg.d(TAG, "answer = " + answer);
						isReWake = true;
						resetAppendValue();
						calendarText.setText(answer);
						tempLayout.setVisibility(View.GONE);
						calendarText.setVisibility(View.VISIBLE);
						reWakeUp(answer);
					}
					break;

				case 65543: // 网址展示在webview上
					if (recResult.semantic != null
							&& recResult.semantic.slots != null
							&& !TextUtils
									.isEmpty(recResult.semantic.slots.url)) {

						// When a URL is loaded nothing is spoken, so no completion callback fires
						// and the page stays on screen.
						tempLayout.setVisibility(View.GONE);
						weatherLayout.setVisibility(View.VISIBLE);
						webview.loadUrl(recResult.semantic.slots.url);
						isReWake = false;
						resetAppendValue();
					} else {
						isReWake = true;
						resetAppendValue();
						reWakeUp("无效的网址");
					}
					break;
				// Loads the result page and speaks the forecast entry whose date equals the
				// requested date, as city, spoken date, temperature range, weather and wind. When
				// no entry matches, it speaks that only the nearest four days are supported.
				case 65537:

					if (recResult.webPage != null
							&& !TextUtils.isEmpty(recResult.webPage.url)) {
						tempLayout.setVisibility(View.GONE);
						weatherLayout.setVisibility(View.VISIBLE);
						webview.loadUrl(recResult.webPage.url);
						isReWake = false;
						resetAppendValue();
						if (recResult.semantic != null
								&& recResult.semantic.slots != null
								&& recResult.semantic.slots.datetime != null
								&& !TextUtils
										.isEmpty(recResult.semantic.slots.datetime.date)) {
							if (recResult.data != null
									&& recResult.data.result != null
									&& recResult.data.result.size() > 0) {
								boolean isSuccess = false;
								for (DataEle ele : recResult.data.result) {
									if (ele.date
											.equals(recResult.semantic.slots.datetime.date)) {
										isSuccess = true;
										reWakeUp(ele.city + recResult.semantic.slots.datetime.dateOrig + "温度:"
												+ ele.tempRange + ","
												+ ele.weather + "," + ele.wind);
										break;
									}
								}
								if (!isSuccess) {
									reWakeUp("只支持最近4天的查询");
								}
							} else {
								reWakeUp("查询失败");
							}
						} else {
							reWakeUp("查询失败");
						}
					} else {
						isReWake = true;
						resetAppendValue();
						reWakeUp("查询失败");
					}
					break;
				// Filters the local library by artist and song, by either one alone, or takes
				// everything when neither slot is set. A non-empty list starts playing at position
				// 0, and the break leaves the switch. DELAY_FINISH closes the activity 2 s later,
				// while playback continues through OnlinePlayerProxy.
				case 65538:
					isReWake = false;
					resetAppendValue();
					if (recResult.semantic != null
							&& recResult.semantic.slots != null) {

						ArrayList<MusicEntity> items = new ArrayList<MusicEntity>();
						if (!TextUtils.isEmpty(recResult.semantic.slots.artist)
								&& !TextUtils
										.isEmpty(recResult.semantic.slots.song)) {
							ArrayList<MusicEntity> musics = MusicData.musics;
							for (MusicEntity ms : musics) {
								if (recResult.semantic.slots.artist
										.equals(ms.artist.artistName)
										&& recResult.semantic.slots.song
												.equals(ms.track.name)) {
									items.add(ms);
								}
							}
						} else if (!TextUtils
								.isEmpty(recResult.semantic.slots.artist)) {
							ArrayList<MusicEntity> musics = MusicData.musics;
							for (MusicEntity ms : musics) {
								if (recResult.semantic.slots.artist
										.equals(ms.artist.artistName)) {
									items.add(ms);
								}
							}
						} else if (!TextUtils
								.isEmpty(recResult.semantic.slots.song)) {
							ArrayList<MusicEntity> musics = MusicData.musics;
							for (MusicEntity ms : musics) {
								if (recResult.semantic.slots.song
										.equals(ms.track.name)) {
									items.add(ms);
								}
							}
						} else {
							ArrayList<MusicEntity> musics = MusicData.musics;
							for (MusicEntity ms : musics) {
								items.add(ms);
							}
						}
						if (items.size() > 0) {
							reWakeUp("没问题");

							OnlinePlayerProxy.getInstance().setPlayList(items);
							OnlinePlayerProxy.getInstance().setPlayCallback(
									new PlayService.PlayingCallBack() {

										@Override
										public void onPrepareFailed() {

										}

										@Override
										public void onPlayingProgress(
												int second) {
										}

										@Override
										public void onPlayNext(int position) {
											OnlinePlayerProxy.getInstance()
													.play(position);
										}
									});
							OnlinePlayerProxy.getInstance().play(0);
							mInternalHandler.sendEmptyMessageDelayed(
									DELAY_FINISH, 2000L);
							break;
						}

					} else {
						ArrayList<MusicEntity> items = new ArrayList<MusicEntity>();
						ArrayList<MusicEntity> musics = MusicData.musics;
						for (MusicEntity ms : musics) {
							items.add(ms);
						}
						if (items.size() > 0) {
							reWakeUp("没问题");

							OnlinePlayerProxy.getInstance().setPlayList(items);
							OnlinePlayerProxy.getInstance().setPlayCallback(
									new PlayService.PlayingCallBack() {

										@Override
										public void onPrepareFailed() {

										}

										@Override
										public void onPlayingProgress(
												int second) {
										}

										@Override
										public void onPlayNext(int position) {
											OnlinePlayerProxy.getInstance()
													.play(position);
										}
									});
							OnlinePlayerProxy.getInstance().play(0);
							mInternalHandler.sendEmptyMessageDelayed(
									DELAY_FINISH, 2000L);
							break;
						}
					}

					// 本地未找到时播放识别结果中返回的歌曲
					if (recResult.data == null || recResult.data.result == null
							|| recResult.data.result.size() < 1) {
						reWakeUp("没有找到歌曲");
					} else {
						reWakeUp("没问题");
						ArrayList<MusicEntity> items = new ArrayList<MusicEntity>();
						for (DataEle ele : recResult.data.result) {
							Track track = new Track("", ele.name, "", 0L,
									ele.downloadUrl, false);
							Artist art = new Artist("", ele.singer, "");
							Album album = new Album();
							MusicEntity entity = new MusicEntity(album, art,
									track);
							items.add(entity);
						}
						OnlinePlayerProxy.getInstance().setPlayList(items);
						OnlinePlayerProxy.getInstance().setPlayCallback(
								new PlayService.PlayingCallBack() {

									@Override
									public void onPrepareFailed() {

									}

									@Override
									public void onPlayingProgress(int second) {

									}

									@Override
									public void onPlayNext(int position) {
										OnlinePlayerProxy.getInstance().play(
												position);
									}
								});
						OnlinePlayerProxy.getInstance().play(0);
						mInternalHandler.sendEmptyMessageDelayed(DELAY_FINISH,
								2000L);
					}

					break;
				default:
					break;
				}
			} else {
				if (recResult.answer != null
						&& !TextUtils.isEmpty(recResult.answer.text)) {
					String answer = recResult.answer.text;
					Logg.d(TAG, "answer = " + answer);
					isReWake = false;
					resetAppendValue();
					calendarText.setText(answer);
					tempLayout.setVisibility(View.GONE);
					calendarText.setVisibility(View.VISIBLE);
					reWakeUp(answer);
				} else {
					isReWake = true;
					resetAppendValue();
					int r = new Random().nextInt(unKnownList.size());
					statusText.setText(unKnownList.get(r));
					reWakeUp(unKnownList.get(r));
				}

			}
		} else {
			isReWake = true;
			resetAppendValue();
			int r = new Random().nextInt(unKnownList.size());
			statusText.setText(unKnownList.get(r));
			reWakeUp(unKnownList.get(r));
		}
	}

	/**
	 * Only the two retry phrases are copied to the status text. Callers set any other text
	 * themselves. Every call ends in speech, whose completion then applies isReWake.
	 */
	private void reWakeUp(String text) {
		if (getString(R.string.reg_failed_retry_later).equals(text) || getString(R.string.reg_failed_retry).equals(text)) {
			statusText.setText(text);
		}
		status = STATUS_None;
		speak(text);
	}
	/**
	 * Ends any follow-up, so the next sentence is parsed on its own.
	 */
	private void resetAppendValue() {
		opStatus = "";
		opRoom = "";
		opRoomId = 0L;
		opDev = "";
		opQuery = "";
		isAppend = false;
	}

	/**
	 * Requires a key from application and a device code, route index and storage index. The route
	 * index is parsed as hex, so "0A" sends 10. A connectType of 4098 selects netHost and
	 * netRemoteport, otherwise host and remoteport; the other senders follow the same rule. The
	 * reply is expected in MyHandler.
	 */
	private void sendOperatorCmd(DevInfo info, boolean isOpen) {
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			if (StringUtils.isEmpty(info.deviceCode)
					|| StringUtils.isEmpty(info.deviceRouteIndex)
					|| StringUtils.isEmpty(info.deviceStorageIndex)) {
				isReWake = false;
				resetAppendValue();
				statusText.setText("操作失败");
				reWakeUp("操作失败");
			} else {
				if (Constants.getInstance().connectType == 4098) {
					ApiClient.innerLightOperatorCmd(info, handler,
							LIGHT_CMD_SEND_FINISH, application.netHost,
							application.netRemoteport, application.hostport,
							application.zk, info.deviceCode,
							info.deviceRouteIndex, info.deviceStorageIndex,
							Integer.parseInt(info.deviceRouteIndex, 16),
							info.deviceIp, isOpen);
				} else {
					ApiClient.innerLightOperatorCmd(info, handler,
							LIGHT_CMD_SEND_FINISH, application.host,
							application.remoteport, application.hostport,
							application.zk, info.deviceCode,
							info.deviceRouteIndex, info.deviceStorageIndex,
							Integer.parseInt(info.deviceRouteIndex, 16),
							info.deviceIp, isOpen);
				}
			}
		}
	}

	/**
	 * Single commands reply as INFRARED_SEND and are spoken as success. Scene sends pass another
	 * code and stay silent.
	 */
	private void sendIRCmd(FuncInfo func) {
		sendIRCmd(func,INFRARED_SEND);
	}
	private void sendIRCmd(FuncInfo func,int what) {
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			if (func == null
					|| StringUtils.isEmpty(func.funcStorageVal)) {
				// Posted to the UI thread because this method is also called from the scene
				// thread, and the failure path changes views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isReWake = false;
						resetAppendValue();
						statusText.setText("操作失败");
						reWakeUp("操作失败");
					}
				});
			} else {
				if (Constants.getInstance().connectType == 4098) {
					ApiClient.innerIROperator(handler, what,
							application.netHost, application.netRemoteport,
							application.hostport, application.zk,
							func, null);
				} else {
					ApiClient.innerIROperator(handler, what, application.host,
							application.remoteport, application.hostport,
							application.zk, func, null);
				}
			}
		}
	}

	/**
	 * Builds an eight-slot value with "2" in the slots it does not set. The route index is parsed
	 * as decimal, and slots routeIndex-1 and routeIndex are written: key 1 gives "0","1", key 2
	 * gives "0","0" and key 3 gives "1","0". For example, route "3" writes value[2] and value[3].
	 * The route must be 1 to 7 for both slots to fit, and other keys send nothing.
	 */
	private void pressCurtainKeyLogic(DevInfo devInfo, int keyCode) {
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			if (StringUtils.isEmpty(devInfo.deviceCode)
					|| StringUtils.isEmpty(devInfo.deviceRouteIndex)
					|| StringUtils.isEmpty(devInfo.deviceStorageIndex)) {
				isReWake = false;
				resetAppendValue();
				statusText.setText("操作失败");
				reWakeUp("操作失败");
			} else {
				switch (keyCode) {
				case 1:
					String[] value = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
							.valueOf(0);
					value[Integer.parseInt(devInfo.deviceRouteIndex)] = String
							.valueOf(1);
					conPressLightKeylogic(devInfo.deviceCode, value,
							devInfo.deviceIp);
					break;
				case 2:
					String[] value1 = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value1[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
							.valueOf(0);
					value1[Integer.parseInt(devInfo.deviceRouteIndex)] = String
							.valueOf(0);
					conPressLightKeylogic(devInfo.deviceCode, value1,
							devInfo.deviceIp);
					break;
				case 3:
					String[] value2 = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value2[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
							.valueOf(1);
					value2[Integer.parseInt(devInfo.deviceRouteIndex)] = String
							.valueOf(0);
					conPressLightKeylogic(devInfo.deviceCode, value2,
							devInfo.deviceIp);
					break;
				}

			}
		}
	}

	/**
	 * Maps curtain function types to the key codes that pressCurtainKeyLogic expects.
	 */
	HashMap<String, Integer> curtainStatusMap = new HashMap<String, Integer>() {
		{
			put("curtain_on", 1);
			put("curtain_stop", 2);
			put("curtain_off", 3);
		}

	};
	long time;
	/**
	 * Hidden whenever a result view is shown.
	 */
	View tempLayout;

	private void conPressLightKeylogic(String deviceId, String[] value,
			String ip) {
		conPressLightKeylogic(deviceId, value,ip,LIGHT_CMD_SEND_FINISH);
	}
	/**
	 * Sends one eight-slot command for all routes of a device code. The what code decides which
	 * MyHandler case the reply reaches, and LIGHT_CMD_SEND_FINISH is the default.
	 */
	private void conPressLightKeylogic(String deviceId, String[] value,
			String ip,int what) {
		if (Constants.getInstance().connectType == 4098) {
			ApiClient.innerLightOperatorAllCmd(handler, what,
					application.netHost, application.netRemoteport,
					application.hostport, zk, deviceId, value, ip);
		} else {
			ApiClient.innerLightOperatorAllCmd(handler, what, application.host,
					application.remoteport, application.hostport, zk, deviceId,
					value, ip);
		}
	}

	/**
	 * Here the route index is parsed as hex, and both slot routeIndex-1 and slot routeIndex get
	 * the same value: "1" to open and "0" to close. For example, route "2" writes value[1] and
	 * value[2].
	 */
	private void wateringValve(DevInfo info, boolean isOpen) {
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			if (StringUtils.isEmpty(info.deviceCode)
					|| StringUtils.isEmpty(info.deviceRouteIndex)) {
				isReWake = false;
				resetAppendValue();
				statusText.setText("操作失败");
				reWakeUp("操作失败");
			} else {

				if (!isOpen) {
					String[] value1 = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value1[Integer.parseInt(info.deviceRouteIndex, 16) - 1] = String
							.valueOf(0);
					value1[Integer.parseInt(info.deviceRouteIndex, 16)] = String
							.valueOf(0);
					conPressLightKeylogic(info.deviceCode, value1,
							info.deviceIp);
				} else {
					String[] value = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value[Integer.parseInt(info.deviceRouteIndex, 16) - 1] = String
							.valueOf(1);
					value[Integer.parseInt(info.deviceRouteIndex, 16)] = String
							.valueOf(1);
					conPressLightKeylogic(info.deviceCode, value,
							info.deviceIp);
				}

			}

		}
	}

	/**
	 * The matching devQuery must already be set by checkRoomForSimpleQuery. The reply arrives as
	 * HIGH_VERSION_QUERY_TEMP_HUM_REQ.
	 */
	private void queryTempHum() {
		countFailed = 0;
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			Logg.d(TAG, "high version...");
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.highVersionQueryStatusReq(handler,
						HIGH_VERSION_QUERY_TEMP_HUM_REQ, application.netHost,
						application.netRemoteport, application.hostport, zk);
			} else {
				ApiClient.highVersionQueryStatusReq(handler,
						HIGH_VERSION_QUERY_TEMP_HUM_REQ, application.host,
						application.remoteport, application.hostport, zk);
			}

		}
	}

	/**
	 * type becomes the reply code, QUERY_PM25 or QUERY_SENSOR, which chooses how MyHandler decodes
	 * the reading.
	 */
	private void querySensor(int type) {
		countFailed = 0;
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			Logg.d(TAG, "high version...");
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.highVersionQueryStatusReq(handler, type,
						application.netHost, application.netRemoteport,
						application.hostport, zk);
			} else {
				ApiClient.highVersionQueryStatusReq(handler, type,
						application.host, application.remoteport,
						application.hostport, zk);
			}

		}
	}

	/**
	 * The scene maps below are cleared and filled by the excute thread while it holds the
	 * configMap lock. sendPatternCMD reads them on that same thread.
	 */
	HashMap<Long, ArrayList<DevInfo>> configMap = new HashMap<Long, ArrayList<DevInfo>>();

	HashMap<Long, ArrayList<AssFuncScene>> lastConfigMap = new HashMap<Long, ArrayList<AssFuncScene>>();

	HashMap<Long, ArrayList<AssFuncScene>> airConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();

	HashMap<Long, ArrayList<AssFuncScene>> tvConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();

	HashMap<Long, ArrayList<AssFuncScene>> curtainConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();

	HashMap<Long, ArrayList<AssFuncScene>> xiaomiConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();

	HashMap<Long, ArrayList<AssFuncScene>> customConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();

	/**
	 * Runs on a new thread, because sending a scene sleeps between commands. Devices are filtered
	 * per room: sensors are dropped, lights and curtains are kept unless marked "N", IR devices
	 * are kept only if one function has a stored value, and other types are dropped. Scene entries
	 * for curtains and IR devices are sorted into per-type maps by room. Only rooms that the scene
	 * uses enter configMap.
	 */
	private void excute(final SceneInfo sceneInfo) {
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			new Thread() {
				public void run() {
					synchronized (configMap) {
					configMap.clear();
					lastConfigMap.clear();
					tvConFuncsMap.clear();
					airConFuncsMap.clear();
					curtainConFuncsMap.clear();
					xiaomiConFuncsMap.clear();
					customConFuncsMap.clear();

					final ArrayList<AssFuncScene> contextuals = DBManager
							.getInstance().qryAssFuncScene(sceneInfo.sceneId);
					for (AssFuncScene cont : contextuals) {
						if (!lastConfigMap.containsKey(cont.roomId)) {
							ArrayList<AssFuncScene> sceneFuncs = new ArrayList<AssFuncScene>();
							lastConfigMap.put(cont.roomId, sceneFuncs);
						}
						lastConfigMap.get(cont.roomId).add(cont);
					}
					ArrayList<RoomInfo> roomList = DBManager.getInstance()
							.obtainRoomList(application.dev_key);

					for (RoomInfo room : roomList) {
						ArrayList<DevInfo> mRoomDevInfos = new ArrayList<DevInfo>();
						ArrayList<DevInfo> devList = DBManager.getInstance().obtainDevList(
								room.roomId);
						for (int i = 0; i < devList.size(); i++) {
							DevInfo tempDev = devList.get(i);
							if ("dev_GanYing".equals(tempDev.deviceType)
									|| "dev_WXWenShiDu"
											.equals(tempDev.deviceType)
									|| "dev_JiaQuan".equals(tempDev.deviceType)
									|| "dev_GasSensor"
											.equals(tempDev.deviceType)
									|| "dev_WXGasSensor"
											.equals(tempDev.deviceType)) {
								// After a removal, i is stepped back so that the device shifted
								// into slot i is not skipped.
								devList.remove(tempDev);
								i--;
								continue;
							}
							if ("dev_Light".equals(tempDev.deviceType)
									|| "dev_HotelLight".equals(tempDev.deviceType)
									||"dev_Curtain".equals(tempDev.deviceType)
									||"dev_WireLessCurtain".equals(tempDev.deviceType)) {
								if ("N".equals(tempDev.deviceStudyStatus)) {
									devList.remove(tempDev);
									i--;
									continue;
								}
								continue;
							}
							if ("dev_TV".equals(tempDev.deviceType)
									|| "dev_AirCondition"
											.equals(tempDev.deviceType)
									|| "dev_XiaoMi".equals(tempDev.deviceType)
									|| "dev_Custom".equals(tempDev.deviceType)) {

								ArrayList<FuncInfo> funcs = DBManager
										.getInstance().qryFuncs(
												tempDev.deviceId);
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if (!StringUtils
											.isEmpty(func.funcStorageVal)) {
										isStudyed = true;
										break;
									}
								}
								if (!isStudyed) {
									devList.remove(tempDev);
									i--;
									continue;
								}
								continue;
							}
							// 其他类型设备不参与场景
							devList.remove(tempDev);
							i--;

						}
						if (devList.size() > 0) {

							Logg.e("SPOON",
									" devList.size() = " + devList.size());
							Logg.e("SPOON", " room.roomId = " + room.roomId);
							if (lastConfigMap.containsKey(room.roomId)) {
								ArrayList<AssFuncScene> mContextuals = lastConfigMap
										.get(room.roomId);
								Logg.e("SPOON",
										" mContextuals.size() = "
												+ mContextuals.size());
								for (int index = 0; index < devList.size(); index++) {
									DevInfo dev = devList.get(index);
									// Lights that are not part of the scene are removed. Lights in
									// the scene are marked on when the linked function type is
									// "light_on", and off otherwise.
									if ("dev_Light".equals(dev.deviceType)
											|| "dev_HotelLight".equals(dev.deviceType)) {
										boolean isAddPattern = false;
										for (AssFuncScene con : mContextuals) {
											if (dev.deviceId == con.deviceId) {
												isAddPattern = true;
												if ("light_on"
														.equals(DBManager
																.getInstance()
																.qryFuncById(
																		con.funcId).funcType)) {
													dev.isRunning = true;
												} else {
													dev.isRunning = false;
												}
												Logg.e("SPOON",
														" dev.isRunning = "
																+ dev.isRunning);
												break;
											}
										}
										if (!isAddPattern) {
											devList.remove(index);
											index--;

										}
									}

								}

								for (AssFuncScene conFunc : mContextuals) {

									DevInfo devInfo = DBManager.getInstance()
											.qryDevInfo(conFunc.deviceId);
									if (devInfo != null) {
										if ("dev_AirCondition"
												.equals(devInfo.deviceType)) {
											if (!airConFuncsMap
													.containsKey(room.roomId)) {
												airConFuncsMap
														.put(room.roomId,
																new ArrayList<AssFuncScene>());
											}
											airConFuncsMap.get(room.roomId)
													.add(conFunc);
										} else if ("dev_TV"
												.equals(devInfo.deviceType)) {
											if (!tvConFuncsMap
													.containsKey(room.roomId)) {
												tvConFuncsMap
														.put(room.roomId,
																new ArrayList<AssFuncScene>());
											}
											tvConFuncsMap.get(room.roomId).add(
													conFunc);
										} else if("dev_Curtain".equals(devInfo.deviceType)||"dev_WireLessCurtain".equals(devInfo.deviceType)){
											if (!curtainConFuncsMap
													.containsKey(room.roomId)) {
												curtainConFuncsMap
														.put(room.roomId,
																new ArrayList<AssFuncScene>());
											}
											curtainConFuncsMap.get(room.roomId)
													.add(conFunc);
										}else if ("dev_XiaoMi"
												.equals(devInfo.deviceType)) {
											if (!xiaomiConFuncsMap
													.containsKey(room.roomId)) {
												xiaomiConFuncsMap
														.put(room.roomId,
																new ArrayList<AssFuncScene>());
											}
											xiaomiConFuncsMap.get(
													room.roomId).add(conFunc);
										} else if ("dev_Custom"
												.equals(devInfo.deviceType)) {
											if (!customConFuncsMap
													.containsKey(room.roomId)) {
												customConFuncsMap
														.put(room.roomId,
																new ArrayList<AssFuncScene>());
											}
											customConFuncsMap.get(
													room.roomId).add(conFunc);
										}
									}
								}
							}

							mRoomDevInfos.addAll(devList);
							if (lastConfigMap.containsKey(room.roomId)) {
								configMap.put(room.roomId, mRoomDevInfos);
							}
						}
					}
					sendPatternCMD();
					}
				};
			}.start();
		}

	}

	/**
	 * Groups the scene's lights by device code and sends one eight-slot command per code, with "1"
	 * or "0" at slot routeIndex-1 and "2" elsewhere. For example, routes 1 on and 3 off give
	 * 1,2,0,2,2,2,2,2. TV, air conditioner, XiaoMi and custom functions follow, then curtains.
	 * There is a 500 ms pause after each send, and finally EXE_SCENE is spoken as done.
	 */
	public void sendPatternCMD() {

		Set<Long> keys = configMap.keySet();
		Iterator<Long> it = keys.iterator();
		long key;
		ArrayList<DevInfo> devList;

		ArrayList<DevInfo> lightCon = new ArrayList<DevInfo>();

		while (it.hasNext()) {
			key = it.next();

			devList = configMap.get(key);

			for (DevInfo dev : devList) {
				if ("dev_Light".equals(dev.deviceType)
						|| "dev_HotelLight".equals(dev.deviceType)) {
					lightCon.add(dev);
					Logg.e("SPOON", dev.deviceName + "  =dev.name ");
				}
			}

		}

		HashMap<String, ArrayList<DevInfo>> devCodeMaps = new HashMap<String, ArrayList<DevInfo>>();
		for (DevInfo info : lightCon) {
			if (!devCodeMaps.containsKey(info.deviceCode)) {
				devCodeMaps.put(info.deviceCode, new ArrayList<DevInfo>());
			}
			devCodeMaps.get(info.deviceCode).add(info);
		}

		Set<String> strKeys = devCodeMaps.keySet();
		Iterator<String> strIt = strKeys.iterator();
		String key1;

		while (strIt.hasNext()) {
			key1 = strIt.next();
			ArrayList<DevInfo> lightCon1 = devCodeMaps.get(key1);
			String[] value = new String[] { "2", "2", "2", "2", "2", "2", "2",
					"2" };
			// The IP comes from the first device in the group that has one.
			String ip = null;
			for (DevInfo info : lightCon1) {
				if (StringUtils.isEmpty(ip)) {
					ip = info.deviceIp;
				}
				if (info.isRunning) {

					value[Integer.parseInt(info.deviceRouteIndex) - 1] = String
							.valueOf(1);
				} else {
					value[Integer.parseInt(info.deviceRouteIndex) - 1] = String
							.valueOf(0);
				}
				Logg.e("SPOON", info.deviceName + "  ||||=dev.name ");
			}
			conPressLightKeylogic(key1, value, ip, 4369);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Iterator<Long> tvCoit = tvConFuncsMap.keySet().iterator();
		long roomId;
		ArrayList<AssFuncScene> conFuncs;
		FuncInfo func;
		while (tvCoit.hasNext()) {
			roomId = tvCoit.next();
			conFuncs = tvConFuncsMap.get(roomId);
			for (AssFuncScene afs : conFuncs) {
				func = DBManager.getInstance().qryFuncById(afs.funcId);
				sendIRCmd(func, 8738);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		Iterator<Long> airConit = airConFuncsMap.keySet().iterator();
		long roomId2;
		ArrayList<AssFuncScene> conFuncs2;
		FuncInfo func2;
		while (airConit.hasNext()) {
			roomId2 = airConit.next();
			conFuncs2 = airConFuncsMap.get(roomId2);
			for (AssFuncScene afs : conFuncs2) {
				func2 = DBManager.getInstance().qryFuncById(afs.funcId);
				sendIRCmd(func2, 8738);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		Iterator<Long> xiaomiConit = xiaomiConFuncsMap.keySet().iterator();
		long roomIdXiaomi;
		ArrayList<AssFuncScene> xiaomiFuncs;
		FuncInfo func3;
		while (xiaomiConit.hasNext()) {
			roomIdXiaomi = xiaomiConit.next();
			xiaomiFuncs = xiaomiConFuncsMap.get(roomIdXiaomi);
			for (AssFuncScene afs : xiaomiFuncs) {
				func3 = DBManager.getInstance().qryFuncById(afs.funcId);
				sendIRCmd(func3, 8738);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
		// custom
		Iterator<Long> customConit = customConFuncsMap.keySet().iterator();
		long customRoomId;
		ArrayList<AssFuncScene> customFuncs;
		FuncInfo func4;
		while (customConit.hasNext()) {
			customRoomId = customConit.next();
			customFuncs = customConFuncsMap.get(customRoomId);
			for (AssFuncScene afs : customFuncs) {
				func4 = DBManager.getInstance().qryFuncById(afs.funcId);
				sendIRCmd(func4, 8738);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
		
		

		Iterator<Long> curCoit = curtainConFuncsMap.keySet().iterator();
		long curKey;
		ArrayList<AssFuncScene> curFuncList;
		while (curCoit.hasNext()) {
			curKey = curCoit.next();
			curFuncList = curtainConFuncsMap.get(curKey);
			for (AssFuncScene afs : curFuncList) {

				DevInfo devInfo = DBManager.getInstance().qryDevInfo(
						afs.deviceId);
				FuncInfo func0 =DBManager.getInstance().qryFuncById(
						afs.funcId);
				// Curtain function codes 1 to 3 write the same slot patterns as
				// pressCurtainKeyLogic. Both the device and the function must exist in the
				// database.
				switch (func0.funcCode) {
				case 1:
					String[] value = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
							.valueOf(0);
					value[Integer.parseInt(devInfo.deviceRouteIndex)] = String
							.valueOf(1);
					conPressLightKeylogic(devInfo.deviceCode, value,
							devInfo.deviceIp, 4369);
					break;
				case 2:
					String[] value1 = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value1[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
							.valueOf(0);
					value1[Integer.parseInt(devInfo.deviceRouteIndex)] = String
							.valueOf(0);
					conPressLightKeylogic(devInfo.deviceCode, value1,
							devInfo.deviceIp, 4369);
					break;
				case 3:
					String[] value2 = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					value2[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
							.valueOf(1);
					value2[Integer.parseInt(devInfo.deviceRouteIndex)] = String
							.valueOf(0);
					conPressLightKeylogic(devInfo.deviceCode, value2, devInfo.deviceIp,4369);
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		handler.sendEmptyMessage(EXE_SCENE);
	}

	/**
	 * An empty path speaks a not-found message. Otherwise the file is handed to an audio viewer,
	 * and this activity finishes.
	 */
	private void mediaPlay(String musicPath) {

		if (TextUtils.isEmpty(musicPath)) {
			calendarText.setText("没有找到音乐");
			tempLayout.setVisibility(View.GONE);
			calendarText.setVisibility(View.VISIBLE);
			reWakeUp("没有找到音乐");

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + musicPath);
			intent.setDataAndType(uri, "audio/*");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("oneshot", 0);
			intent.putExtra("configchange", 0);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * lights holds every light captured by queryRunningLights. mRunningInfos holds the ones that
	 * reported running, and the QUERY_LIGHT_STATUS_SUCCESS case refills it.
	 */
	ArrayList<DevInfo> lights = new ArrayList<DevInfo>();
	ArrayList<DevInfo> mRunningInfos = new ArrayList<DevInfo>();

	/**
	 * Collects all ordinary and hotel lights of application.dev_key, adds their room names, and
	 * then asks for current states. The reply is matched against lights in the
	 * QUERY_LIGHT_STATUS_SUCCESS case.
	 */
	private void queryRunningLights() {
		countFailed = 0;
		if (application.getDamKey() == null) {
			isReWake = false;
			resetAppendValue();
			statusText.setText("操作失败");
			reWakeUp("操作失败");
		} else {
			lights.clear();
			ArrayList<DevInfo> devList = DBManager.getInstance()
					.obtainLightList("dev_Light", application.dev_key);
			ArrayList<DevInfo> hotelList = DBManager.getInstance()
					.obtainLightList("dev_HotelLight", application.dev_key);
			if(hotelList != null && hotelList.size() > 0){
				devList.addAll(hotelList);
			}
			for (DevInfo dev : devList) {
				dev.roomName = DBManager.getInstance().qryRoomNameById(
						dev.roomId);
			}
			lights.addAll(devList);
			Logg.d(TAG, "high version...");
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.highVersionQueryStatusReq(handler,
						QUERY_LIGHT_STATUS_SUCCESS, application.netHost,
						application.netRemoteport, application.hostport, zk);
			} else {
				ApiClient.highVersionQueryStatusReq(handler,
						QUERY_LIGHT_STATUS_SUCCESS, application.host,
						application.remoteport, application.hostport, zk);
			}

		}
	}

	private void closeAllLight() {
		// The copy taken before the thread starts keeps a later refill of mRunningInfos from
		// changing the list being sent.
		final ArrayList<DevInfo> runningSnapshot = new ArrayList<DevInfo>(mRunningInfos);
		new Thread() {
			public void run() {
				HashMap<String, ArrayList<DevInfo>> devCodeMaps = new HashMap<String, ArrayList<DevInfo>>();
				for (DevInfo info : runningSnapshot) {
					if (!devCodeMaps.containsKey(info.deviceCode)) {
						devCodeMaps.put(info.deviceCode,
								new ArrayList<DevInfo>());
					}
					devCodeMaps.get(info.deviceCode).add(info);
				}

				Set<String> strKeys = devCodeMaps.keySet();
				Iterator<String> strIt = strKeys.iterator();
				String key1;
				// For each device code, running routes get "0" at slot routeIndex-1 and all other
				// slots stay "2". For example, running routes 2 and 5 set value[1] and value[4].
				while (strIt.hasNext()) {
					key1 = strIt.next();
					ArrayList<DevInfo> lightCon = devCodeMaps.get(key1);
					String[] value = new String[] { "2", "2", "2", "2", "2",
							"2", "2", "2" };
					String ip = null;
					for (DevInfo devinfo : lightCon) {
						if (StringUtils.isEmpty(ip)) {
							ip = devinfo.deviceIp;
						}
						if (devinfo.isRunning) {
							value[Integer.parseInt(devinfo.deviceRouteIndex) - 1] = String
									.valueOf(0);
						}
						Logg.e("SPOON", devinfo.deviceName + "  ||||=dev.name ");
					}
					conPressLightKeylogic(key1, value, ip);

				}
			}
		}.start();

	}

	/**
	 * Plays an asset file and posts RE_WAKE_UP when it ends, so listening resumes after the tone.
	 * If loading or playing fails, the player is released and no new listening session is
	 * requested.
	 */
	private void playBeepTone(String beepName) {
		MediaPlayer mediaPlayer = null;
		try {
			Logg.d(TAG, "playBeepTone");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mInternalHandler.sendEmptyMessage(RE_WAKE_UP);
				}
			});
			AssetManager assetManager = getAssets();
			AssetFileDescriptor fileDescriptor = assetManager
					.openFd(beepName);
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());

			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logg.e(TAG, e.getMessage(), e.getCause());
			if (mediaPlayer != null) {
				try {
					mediaPlayer.release();
				} catch (Exception ee) {
					Logg.e(TAG, ee.getMessage(), ee.getCause());
				}
			}
		}

	}


	/**
	 * Set to "" by the WEATHER case when empty.
	 */
	private String _dateStr;
	private String _regionStr;
}
