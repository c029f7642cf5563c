/*
 * Wraps the dymediasdk native voice engine for in-game voice calls: it loads the library, forwards
 * call control, volume and level queries to native methods, and manages the Android audio state
 * around a call. The constructor fetches AudioManager, registers a headset-plug receiver and hands
 * a crash folder to native code. setLogPath must run before startCallForGame, which switches the
 * audio mode, passes the log and config paths, then starts the native call. stopCall stops native
 * work, restores the saved mode and unregisters the receiver, while native code reports
 * authentication back through fromJniOnAuthRes.
 */
package com.zallarix.mobile.audioclient;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AudioClient {
	// 音频设置相关
	private static final String KEY_AGC_MODE = "agc_mode";
	private static final String KEY_AGC_CAPTURELEVEL = "agc_capture_level";
	private static final String KEY_AECM_ROUTING_MODE = "aecm_routing_mode";
	private static final String KEY_AECM_ENABLE_COMFORTNOISE = "aecm_enable_comfort_noise";
	private static final String KEY_AECM_USE_FIXDELAY = "aecm_use_fixdelay";
	private static final String KEY_AECM_DELAY = "aecm_delay";

	private static final String KEY_HIGHPASS_FILTER_ENABLE = "high_pass_enable";

	private static final String KEY_NS_LEVEL = "ns_level";

	private static final String KEY_VAD_LIKELIHOOD = "vad_likelihood";

	private static final String KEY_CODEC_TYPE = "codec_type";

	private static final String MediaConfigPath = "mediaSDK.cfg";

	/**
	 * Last authentication result reported by native code; it stays 0 until the first callback.
	 */
	private int authRes = 0;

	// 音频硬件参数设置
	private int agcMode = 0;
	/**
	 * These defaults are what loadConfig writes back for any key mediaSDK.cfg lacks; parse
	 * overwrites only the keys it finds.
	 */
	private int agcCapturelevel = 20;
	private int aecRoutingMode = 1;
	private boolean aecEnableComfortNoise = true;
	private boolean aecUseFixdelay = true;
	private int aecDelay = 230;

	private boolean highpassEnable = true;

	private int nsLevel = 2;

	private int vadLikelihood = 2;

	private int mCodecId = 40;

	private AudioMode formerMode;
	private AudioMode targetMode;

	private Context mContext;

	private AudioModeManager mAudioModeManager;

	private HeadsetPlugReceiver mAudioReceiver;

	/**
	 * mIsLoudSpeaker keeps the last requested speaker state even while a headset blocks it, so
	 * resumeCall can reapply it. mIsHeadsetOn is package-visible and no code in this class changes
	 * it.
	 */
	boolean mIsLoudSpeaker = false;
	boolean mIsHeadsetOn = false;

	static String TAG = "ALLTAG";

	private native void onStart(int friend_uid, int secret_date, int uid,
			int twyy_id, int token, int peer_id, long idt_user,
			int udp_capacity, int udp_speed);

	private native void onStartForGame(int friend_uid, long idt_user,
			int token, int peer_id, String peer_ip, int udp_capacity,
			int udp_speed, int mode, String language_code, int code_id);

	private native void onInit();

	private native void onStop();

	private native void onPause(boolean is_dial);

	private native void onResume();

	private native void setAecMode(int mode);

	private native void onSwitchMute(boolean isMuteMyself);

	private native int[] queryWhoIsSaying();

	private native void adjustSelfVol(float volume_value);

	private native void adjustUidVol(boolean isRing, int twyy_id,
			float volume_value);

	private native void SetAgcParam(int gain, int targetlevel);

	private native void SetAecmParam(int force_delay, boolean is_comfort_noise,
			boolean use_external_buffer, int routing_mode);

	private native void setVadParam(int likelihood);

	private native void setNsParam(int level);

	private native void setHighPassParam(boolean is_enable);

	private native void setStatPath(String path, String config_path);

	private native void setCrashPath(String path);

	private native void canStopAuth(boolean isCallbackCancel);

	private native float getMyVol();

	private native int getMyTxLevel();

	private native HashMap<Integer, Integer> getFriendLevel();

	private native void setUseFEC(boolean isUseFec);

	public native void SetIsDemo(boolean isDemo);

	private native String getVersionInfo();

	private File log_file = null;
	private File config_file = null;
	AudioManager mAudioManager = null;

	static {
		// Throwable is caught, so a missing or incompatible library is only logged; the class
		// still loads, and each native method then throws UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("dymediasdk");
			Log.i(TAG, "dymediasdk so load");
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
	}

	public AudioClient(Context context) {
		mContext = context;
		if (mAudioManager == null)
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);

		// The receiver stays registered from construction until stopCall unregisters it.
		registerAudioReceiver();

		generateCrashPath();
	}

	public void SetCanStopAuth(boolean isCallbackCancel) {
		canStopAuth(isCallbackCancel);
	}

	// 由 native 层回调，保存鉴权结果
	private void fromJniOnAuthRes(int auth_res) {
		authRes = auth_res;
	}

	public int getAuthStatus() {
		Log.d(TAG, "java auth res " + authRes);
		return authRes;
	}

	public void initAudioClient() {
		onInit();
		// Native initialisation runs first, then AEC mode 1 is set; no other method in this class
		// changes the AEC mode.
		setAecMode(1);
	}

	// 暂未实现
	public void startCall(int friend_uid, int secret_date, int uid,
			int twyy_id, int token, int peer_id, long idt_user,
			int udp_capacity, int udp_speed) {
	}

	public void startCallForGame(int token, long millisec, int cid, int uuid,
			String ip, int port, int micLimit, int speakerLimit,
			String languageCode) {
		mAudioModeManager = AudioModeManager.getInstance(mContext);
		// The mode in effect before the call is saved here, before any change, so stopCall can
		// restore it.
		formerMode = mAudioModeManager.getMode();
		targetMode = AudioMode.MODE_IN_COMMUNICATION;

		String device_name = Build.MODEL;
		String man_name = Build.MANUFACTURER;
		Log.d(TAG, "Device name: " + device_name + ", first mode: "
				+ mAudioModeManager.getMode().toString() + "!");

		// Model lists are checked in the order call, communication, normal, and the first list
		// holding exactly Build.MODEL decides the mode.
		if (Arrays.asList(AudioModeManager.callModeModels).contains(device_name)) {
			targetMode = AudioMode.MODE_IN_CALL;
			Log.d(TAG, "Device name: " + device_name + ", mode: CALL!");
		} else if (Arrays.asList(AudioModeManager.communicationModeModels).contains(
				device_name)) {
			targetMode = AudioMode.MODE_IN_COMMUNICATION;
			Log.d(TAG, "Device name: " + device_name + ", mode: COMMUNICATION!");
		} else if (Arrays.asList(AudioModeManager.normalModeModels).contains(
				device_name)) {
			targetMode = AudioMode.MODE_NORMAL;
			Log.d(TAG, "Device name: " + device_name + ", mode: MODE_NORMAL!");
		} else {
			// 以下做备选方案，按厂商选择模式。
			if (man_name.compareTo("Xiaomi") == 0
					|| man_name.compareTo("Meizu") == 0) {
				// Manufacturer names are compared with compareTo == 0, an exact, case-sensitive
				// match.
				targetMode = AudioMode.MODE_IN_COMMUNICATION;
				Log.d(TAG, "manufacturer name: " + man_name
						+ ", mode: COMMUNICATION!");
			} else if (man_name.compareTo("5656") == 0
					|| man_name.compareTo("454545") == 0) {
				targetMode = AudioMode.MODE_NORMAL;
				Log.d(TAG, "manufacturer name: " + man_name + ", mode: NORMAL!");
			} else if (man_name.compareTo("456000") == 0
					|| man_name.compareTo("123000") == 0) {
				targetMode = AudioMode.MODE_IN_CALL;
				Log.d(TAG, "manufacturer name: " + man_name + ", mode: CALL!");
			}
		}

		// If neither a model list nor a manufacturer name matched, targetMode is still
		// MODE_IN_COMMUNICATION from its first assignment.
		mAudioModeManager.setMode(targetMode);

		// generateLogFile reads log_file and config_file, which only setLogPath creates; without
		// an earlier setLogPath this line throws NullPointerException before the native call
		// starts.
		generateLogFile();

		// Arguments map to the native parameters by position: token, millisec, cid and uuid fill
		// friend_uid, idt_user, token and peer_id, and the rest follow in order. The codec id is
		// the literal 40; mCodecId is not read here.
		onStartForGame(token, millisec, cid, uuid, ip, port, micLimit,
				speakerLimit, languageCode, 40);
	}

	/**
	 * Restores the mode startCallForGame saved in formerMode; a client that never started a call
	 * (MyService.onDestroy after only setLogPath) has none to restore.
	 */
	public void stopCall() {
		onStop();
		if (mAudioModeManager != null) mAudioModeManager.setMode(formerMode);
		// unregisterAudioReceiver clears its field after a successful unregister, so a second
		// stopCall skips that step.
		unregisterAudioReceiver();
	}

	public void pauseCall(boolean isDial) {
		onPause(isDial);
	}

	// 重新连接进入频道
	public void resumeCall() {
		onResume();
		// Reapplies the speaker state saved in mIsLoudSpeaker after the native resume.
		switchSpeaker(mIsLoudSpeaker);
	}

	// 获取自己的音量
	public float getMyVolume() {
		return getMyVol();
	}

	// 返回出去的发言level
	public int getTxLevelOfMy() {
		return getMyTxLevel();
	}

	// 返回正在说话的用户列表
	public int[] querySayingList() {
		return queryWhoIsSaying();
	}

	public HashMap<Integer, Integer> getAllFriendSpeakLevel() {
		return getFriendLevel();
	}

	public void adjustSelfVolume(float value) {
		adjustSelfVol(value);
	}

	public void adjustUidVolume(boolean is_chair, int uid, float value) {
		adjustUidVol(is_chair, uid, value);
	}

	// 设置上行是否使用FEC
	public void setUseFec(boolean isUseFec) {
		setUseFEC(isUseFec);
	}

	/**
	 * The requested state is recorded whenever a context exists, but AudioManager changes only
	 * while mIsHeadsetOn is false; with a null context nothing is recorded.
	 */
	public void switchSpeaker(boolean is_loudspeaker) {
		if (mContext != null) {
			mIsLoudSpeaker = is_loudspeaker;
			if(!mIsHeadsetOn){
				mAudioManager.setSpeakerphoneOn(is_loudspeaker);
				Log.d("ALLTAG", "headset not on, set speaker On");
			}
			
			Log.d("ALLTAG", "AudioManager set speaker phone "
					+ (is_loudspeaker ? "YES" : "NO"));
		}
	}

	public void switchMute(boolean isMuteMyself) {
		onSwitchMute(isMuteMyself);
	}

	// 读取外部存储中的 mediaSDK.cfg 音频参数，再把当前参数写回该文件
	private void loadConfig() {
		// Example: a file holding only ns_level=3 comes back with ten lines, ns_level=3 plus the
		// defaults for the others; keys parse does not know are dropped from the rewritten file.
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard, MediaConfigPath);
		if (file.exists()) {

			FileReader fileReader;
			try {
				fileReader = new FileReader(file);
				BufferedReader reader = new BufferedReader(fileReader);
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					// Lines are trimmed and split on '='; split does not return null, so every
					// line reaches parse, and a blank line matches no key and changes nothing.
					String[] pair = line.trim().split("=");
					if (pair != null)
						parse(pair);
				}
				reader.close();

			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs even when the file was absent or reading failed, so the file ends up holding the
		// current values; write errors are ignored.
		try {
			file.createNewFile();
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fileWriter);
			write(bw);
			bw.close();
		} catch (IOException e) {

		}
	}

	private void parse(String[] pair) {
		// Only lines whose first part equals a known key are read; for those, pair[1] must exist,
		// integer keys need text Integer.valueOf accepts, and booleans are true only for the exact
		// text "true".
		if (pair[0].equals(KEY_AGC_MODE)) {
			agcMode = Integer.valueOf(pair[1]);
		} else if (pair[0].equals(KEY_AGC_CAPTURELEVEL)) {
			agcCapturelevel = Integer.valueOf(pair[1]);
		} else if (pair[0].equals(KEY_AECM_ROUTING_MODE)) {
			aecRoutingMode = Integer.valueOf(pair[1]);
		} else if (pair[0].equals(KEY_AECM_ENABLE_COMFORTNOISE)) {
			aecEnableComfortNoise = pair[1].equals("true") ? true : false;
		} else if (pair[0].equals(KEY_AECM_USE_FIXDELAY)) {
			aecUseFixdelay = pair[1].equals("true") ? true : false;
		} else if (pair[0].equals(KEY_AECM_DELAY)) {
			aecDelay = Integer.valueOf(pair[1]);
		} else if (pair[0].equals(KEY_HIGHPASS_FILTER_ENABLE)) {
			highpassEnable = pair[1].equals("true") ? true : false;
		} else if (pair[0].equals(KEY_NS_LEVEL)) {
			nsLevel = Integer.valueOf(pair[1]);
		} else if (pair[0].equals(KEY_VAD_LIKELIHOOD)) {
			vadLikelihood = Integer.valueOf(pair[1]);
		} else if (pair[0].equals(KEY_CODEC_TYPE)) {
			mCodecId = Integer.valueOf(pair[1]);
		}
	}

	private void write(BufferedWriter bw) throws IOException {
		// Writes one key=value line per setting in the format parse reads, so a written file
		// parses back to the same values.
		bw.write(KEY_AGC_MODE + "=" + agcMode + "\n");
		bw.write(KEY_AGC_CAPTURELEVEL + "=" + agcCapturelevel + "\n");
		bw.write(KEY_AECM_ROUTING_MODE + "=" + aecRoutingMode + "\n");
		bw.write(KEY_AECM_ENABLE_COMFORTNOISE + "="
				+ (aecEnableComfortNoise ? "true" : "false") + "\n");
		bw.write(KEY_AECM_USE_FIXDELAY + "="
				+ (aecUseFixdelay ? "true" : "false") + "\n");
		bw.write(KEY_AECM_DELAY + "=" + aecDelay + "\n");
		bw.write(KEY_HIGHPASS_FILTER_ENABLE + "="
				+ (highpassEnable ? "true" : "false") + "\n");
		bw.write(KEY_NS_LEVEL + "=" + nsLevel + "\n");
		bw.write(KEY_VAD_LIKELIHOOD + "=" + vadLikelihood + "\n");
		bw.write(KEY_CODEC_TYPE + "=" + mCodecId + "\n");
	}

	// 设置log路径
	private void generateLogFile() {
		setStatPath(log_file.getPath(), config_file.getPath());
	}

	public void setLogPath(String path) {
		// Builds path/audiolib/log and path/audiolib/config; folder failures are only logged, and
		// file creation is still attempted.
		File root_dir = new File(path);
		if (!root_dir.exists()) {
			try {
				root_dir.mkdirs();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			Log.e(TAG, "root_dir not exist");
		}

		File engine_dir = new File(root_dir.getPath() + File.separator
				+ "audiolib");
		if (!engine_dir.exists()) {
			try {
				engine_dir.mkdirs();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			Log.e(TAG, "engine_dir not exist");
		}

		File log_dir = new File(engine_dir + File.separator + "log");
		if (!log_dir.exists()) {
			try {
				log_dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		// Both files are fixed on the first call only: the log is named from the local time as
		// yyyyMMddHHmmss plus ".log", and later calls with another path still create folders but
		// keep the first files.
		if (log_file == null) {
			log_file = new File(log_dir.getPath() + File.separator
					+ sDateFormat.format(new Date()) + ".log");
			if (!log_file.exists()) {
				try {
					log_file.createNewFile();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}

		File conf_dir = new File(engine_dir + File.separator + "config");
		if (!conf_dir.exists()) {
			try {
				conf_dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (config_file == null) {
			config_file = new File(conf_dir.getPath() + File.separator
					+ "config.txt");
			if (!config_file.exists()) {
				try {
					config_file.createNewFile();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}

	// 设置crash路径
	private void generateCrashPath() {
		// Uses external storage when it is mounted, else the data directory, and passes root/crash
		// to native code even if mkdirs fails.
		File sdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() : Environment
				.getDataDirectory();
		File error_log_dir = new File(sdCard + File.separator + "crash");
		if (!error_log_dir.exists()) {
			try {
				error_log_dir.mkdirs();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		setCrashPath(error_log_dir.getPath());
	}

	private void registerAudioReceiver() {
		// The receiver instance is created once and reused; each call registers it again for
		// ACTION_HEADSET_PLUG when a context exists.
		if (mAudioReceiver == null)
			mAudioReceiver = new HeadsetPlugReceiver(this);
		IntentFilter audio_filter = new IntentFilter();
		audio_filter.addAction(Intent.ACTION_HEADSET_PLUG);
		if (mContext != null)
			mContext.registerReceiver(mAudioReceiver, audio_filter);
	}

	private void unregisterAudioReceiver() {
		if (mContext != null) {
			if (mAudioReceiver != null)
				try {
					// If unregisterReceiver throws, for example for a receiver that is not
					// registered, the error is logged and mAudioReceiver stays set.
					mContext.unregisterReceiver(mAudioReceiver);
					mAudioReceiver = null;
				} catch (Exception e) {
					Log.e(TAG, "unregister audio receiver exception");
				}
		}

	}
}
