package org.evtevel.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays short effects through a SoundPool. Loaded IDs are cached per path in soundIds, and every
 * stream a path starts is listed in playingStreams so pause, resume, stop and volume changes can
 * reach it. On an uncached path, playEffect starts the load and registers a PendingSoundLoad. It
 * then waits up to loadTimeoutMs while SoundLoadCompleteListener plays the sound and notifies.
 * playLoaded is the one place streams are started and recorded.
 */
public class SoundEffects {
	private SoundPool soundPool;
	private Context context;
	/**
	 * Entries leave only through stopEffect, unloadSound, stopAll and release, so finished
	 * one-shot streams stay listed until then.
	 */
	private final HashMap<String, ArrayList<Integer>> playingStreams = new HashMap<String, ArrayList<Integer>>();// String:mSoundPath
	/**
	 * Holds only IDs other than -1, so a failed load is tried again on the next call.
	 */
	private final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private float leftVolume, rightVolume; // 左右声道
	/**
	 * Longest time in milliseconds that playEffect blocks for a first-time load.
	 */
	private static int loadTimeoutMs = 500;

	/**
	 * Keyed by SoundPool sound ID and shared with SoundLoadCompleteListener, which reads it from
	 * the load-complete callback.
	 */
	ConcurrentHashMap<Integer, PendingSoundLoad> pendingLoads = new ConcurrentHashMap();

	/**
	 * Example: clamp(2.5, 0.5, 2.0) gives 2.0 and clamp(-0.3, 0, 1) gives 0.
	 */
	private float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(v, max));
	}

	public SoundEffects(Context context) {
		this.context = context;
		initSoundPool();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Allows 3 streams at once when the device model string contains one specific identifier, and
	 * 5 otherwise. The listener is attached here, so the pool rebuilt by release() also reports
	 * loads.
	 */
	private void initSoundPool() {
		if (Cocos2dxHelper.getDeviceModel().indexOf("GT-I9100") != -1) {
			this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
		} else {
			this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
		}
		this.soundPool.setOnLoadCompleteListener(new SoundLoadCompleteListener(this));
		this.leftVolume = 0.5F;
		this.rightVolume = 0.5F;
	}

	/**
	 * Returns the cached ID, or loads the file and caches the result unless it is -1.
	 */
	public int loadSound(String soundPath) {
		Integer soundId = (Integer) this.soundIds.get(soundPath);
		if (soundId == null) {
			soundId = loadSoundFile(soundPath);
			if (soundId.intValue() != -1) {
				this.soundIds.put(soundPath, soundId);
			}
		}
		return soundId.intValue();
	}

	/**
	 * Stops every tracked stream of the path before unloading its sound; an unknown path just
	 * leads to two removes that change nothing.
	 */
	public void unloadSound(String soundPath) {
		ArrayList<Integer> streamIdList = (ArrayList<Integer>) this.playingStreams
				.get(soundPath);
		if (streamIdList != null) {
			for (Integer streamId : streamIdList) {
				this.soundPool.stop(streamId.intValue());
			}
		}
		this.playingStreams.remove(soundPath);
		Integer soundId = (Integer) this.soundIds.get(soundPath);
		if (soundId != null) {
			this.soundPool.unload(soundId.intValue());
			this.soundIds.remove(soundPath);
		}
	}

	/**
	 * Returns the new stream ID, or -1 when the load fails or does not finish within
	 * loadTimeoutMs.
	 */
	public int playEffect(String soundPath, boolean loop, float playbackRate,
			float pan, float gain) {
		Integer soundId = (Integer) this.soundIds.get(soundPath);
		int streamId = -1;
		if (soundId != null) {
			streamId = playLoaded(soundPath, soundId.intValue(), loop,
					playbackRate, pan, gain);
		} else {
			soundId = Integer.valueOf(loadSound(soundPath));
			if (soundId.intValue() != -1) {
				PendingSoundLoad event = new PendingSoundLoad(this,soundPath,loop,playbackRate,pan,gain);
				// Keyed by the new sound ID, the same key the load-complete listener looks up.
				this.pendingLoads.putIfAbsent(soundId, event);
				synchronized (event) {
					try{
						// The wait can end by notify or by timeout. If the listener notified
						// before this wait began, the stream ID is already set and is read below.
						event.wait(loadTimeoutMs);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				streamId = event.streamId;
				// Removed after the wait, so a load that finishes later finds no entry and does
				// not play.
				this.pendingLoads.remove(soundId);
			}
		}
		return streamId;
	}

	/**
	 * Removes the ID from the first path list that contains it. The int index from indexOf selects
	 * remove(int), not remove(Object).
	 */
	public void stopEffect(int streamId) {
		this.soundPool.stop(streamId);
		for (String soundPath : this.playingStreams.keySet()) {
			if (((ArrayList<Integer>) this.playingStreams.get(soundPath))
					.contains(streamId)) {
				((ArrayList<Integer>) this.playingStreams.get(soundPath))
						.remove(((ArrayList<Integer>) this.playingStreams
								.get(soundPath)).indexOf(Integer
								.valueOf(streamId)));
				break;
			}
		}
	}

	/**
	 * Pauses only that stream; its tracking entry stays so resumeAll and stopAll still reach it.
	 */
	public void pauseEffect(int streamId) {
		this.soundPool.pause(streamId);
	}

	public void resumeEffect(int streamId) {
		this.soundPool.resume(streamId);
	}

	public void pauseAll() {
		if (!this.playingStreams.isEmpty()) {
			for (Map.Entry<String, ArrayList<Integer>> soundStreams : this.playingStreams
					.entrySet()) {
				for (Integer streamId : (ArrayList<Integer>) soundStreams
						.getValue()) {
					this.soundPool.pause(streamId.intValue());
				}
			}
		}
	}

	public void resumeAll() {
		if (!this.playingStreams.isEmpty()) {
			for (Map.Entry<String, ArrayList<Integer>> soundStreams : this.playingStreams
					.entrySet()) {
				for (Integer streamId : (ArrayList<Integer>) soundStreams
						.getValue()) {
					this.soundPool.resume(streamId.intValue());
				}
			}
		}
	}

	/**
	 * Clears stream tracking but keeps soundIds, so the sounds stay loaded and play again without
	 * a new load.
	 */
	public void stopAll() {
		if (!this.playingStreams.isEmpty()) {
			for (Map.Entry<String, ArrayList<Integer>> soundStreams : this.playingStreams
					.entrySet()) {
				for (Integer streamId : (ArrayList<Integer>) soundStreams
						.getValue()) {
					this.soundPool.stop(streamId.intValue());
				}
			}
		}
		this.playingStreams.clear();
	}

	/**
	 * setVolume always sets both sides equal, so this returns the last clamped value, e.g. 1.0
	 * after setVolume(1.4).
	 */
	public float getVolume() {
		return (this.leftVolume + this.rightVolume) / 2.0F; // 将左右声道声音返回一个平均数
	}

	public void setVolume(float volume) {
		// Clamps to [0, 1]. Tracked streams get the new level now, and later streams pick it up in
		// playLoaded.
		float valArg = volume < 0.0F ? 0.0F : volume > 1.0F ? 1.0F : volume;
		this.rightVolume = valArg;
		this.leftVolume = valArg;
		if (!this.playingStreams.isEmpty()) {
			for (Map.Entry<String, ArrayList<Integer>> soundStreams : this.playingStreams
					.entrySet()) {
				for (Integer streamId : (ArrayList<Integer>) soundStreams
						.getValue()) {
					this.soundPool.setVolume(streamId.intValue(),
							this.leftVolume, this.rightVolume);
				}
			}
		}
	}

	/**
	 * Caller-held sound and stream IDs refer to the old pool and mean nothing after this. Volume
	 * goes back to 0.5 and a new pool is built.
	 */
	public void release() {
		this.soundPool.release();
		this.playingStreams.clear();
		this.soundIds.clear();
		this.pendingLoads.clear();

		this.leftVolume = 0.5F;
		this.rightVolume = 0.5F;

		initSoundPool();
	}

    /**
     * A path starting with "/" loads from the file system; any other path loads from the APK
     * assets via openFd. openFd needs an uncompressed asset, otherwise it throws and -1 is
     * returned.
     */
    public int loadSoundFile(String soundPath) {
        int soundId = -1;
        try {
            AssetFileDescriptor sfd = null;
            if (soundPath.startsWith("/")) {
                soundId = this.soundPool.load(soundPath, 0);
            } else {
                sfd = this.context.getAssets().openFd(soundPath);
                soundId = this.soundPool.load(sfd, 0);
                sfd.close();
            }
        } catch (Exception e) {
            Log.e("Cocos2dxSound", "error: " + e.getMessage(), e);
        }

        // SoundPool.load returns 0 on failure; it becomes -1, the failure value used across this
        // class.
        if (soundId == 0) soundId = -1;

        return soundId;
    }

	/**
	 * Scales gain by channel volume; positive pan cuts the left side and negative pan cuts the
	 * right. Example: gain 1, volume 0.5, pan 0.5 gives left 0.25 and right 0.5; pan -1 gives left
	 * 0.5 and right 0.
	 */
	final int playLoaded(String soundPath, int soundId, boolean loop, float playbackRate, float pan, float gain){
		float leftGain = gain * this.leftVolume;
		leftGain = leftGain * (1 - clamp(pan, 0, 1));

		float rightGain = gain * this.rightVolume;
		rightGain *= 1 - clamp(-pan, 0, 1);

		playbackRate = playbackRate * 1.0F;
		// Kept within 0.5 to 2.0, the playback rate range that SoundPool accepts.
		playbackRate = clamp(playbackRate, 0.5F, 2.0F);

		// Priority 1, and loop count -1 repeats forever while 0 plays once.
		int streamId = this.soundPool.play(soundId, clamp(leftGain, 0.0F, 1.0F), 
                clamp(rightGain, 0.0F, 1.0F), 1, loop ? -1 : 0, playbackRate);

		ArrayList<Integer> streamIdList = (ArrayList<Integer>) this.playingStreams
				.get(soundPath);
		if (streamIdList == null) {
			streamIdList = new ArrayList<Integer>();
			this.playingStreams.put(soundPath, streamIdList);
		}
		streamIdList.add(Integer.valueOf(streamId));
		return streamId;
	}
	
	/**
	 * autoPause acts on every active stream in the pool without reading playingStreams; autoResume
	 * brings back only the streams it paused.
	 */
	public void pauseOnBackground(){
		this.soundPool.autoPause();
	}
	
	public void resumeOnForeground(){
		this.soundPool.autoResume();
	}
}
