package org.evtevel.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;

/**
 * Plays one background music track at a time through MediaPlayer. A pause by the game is
 * remembered, so coming back to the foreground does not resume music the game paused itself.
 */
public class BackgroundMusic {
	private Context context;
	private MediaPlayer mediaPlayer;
	private float leftVolume;
	private float rightVolume;
	private boolean paused;
	private boolean manualPaused;
	private boolean loop;
	private String currentPath;

	public BackgroundMusic(Context context) {
		this.context = context;
		initData();
	}

	/**
	 * Later asset loads use this context.
	 */
	public void setActivity(Context context) {
		this.context = context;
	}

	/**
	 * A different path releases the old player and prepares the new file; the same path keeps
	 * the prepared player.
	 */
	public void preload(String path) {
		if (this.currentPath == null || !this.currentPath.equals(path)) {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.release();
			}
			this.mediaPlayer = createMediaPlayer(path);
			this.currentPath = path;
		}
	}

	/**
	 * Playing the track that is already playing starts it again from the beginning.
	 */
	public void play(String path, boolean isLoop) {
		preload(path);
		if (this.mediaPlayer == null) {
			Log.e("BackgroundMusic", "play: background media player is null");
			return;
		}
		try {
			// After a pause, play starts from the beginning rather than where it stopped.
			if (this.paused) {
				this.mediaPlayer.seekTo(0);
				this.mediaPlayer.start();
			} else if (this.mediaPlayer.isPlaying()) {
				// Seeking alone restarts a playing track; start is not called again.
				this.mediaPlayer.seekTo(0);
			} else {
				this.mediaPlayer.start();
			}
			this.mediaPlayer.setLooping(isLoop);
			this.paused = false;
			// Clearing manualPaused lets enterForeground resume this track again.
			this.manualPaused = false;
			// Kept for rewind.
			this.loop = isLoop;
		} catch (Exception e) {
			Log.e("BackgroundMusic", "play: error state", e);
		}
	}

	/**
	 * A stopped player cannot start again, so a fresh one is prepared for the same track.
	 */
	public void stop() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			// currentPath is kept and paused is cleared, so play starts the fresh player from the
			// beginning.
			this.mediaPlayer = createMediaPlayer(this.currentPath);
			this.paused = false;
		}
	}

	public void pause() {
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
			this.paused = true;
			// Only a pause from the game sets manualPaused; enterBackground sets only paused.
			this.manualPaused = true;
		}
	}

	public void resume() {
		if (this.mediaPlayer != null && this.paused) {
			this.mediaPlayer.start();
			this.paused = false;
			this.manualPaused = false;
		}
	}

	public void rewind() {
		if (this.mediaPlayer != null) {
			// Restarts from the beginning with the last loop setting, also after stop.
			play(this.currentPath, this.loop);
		}
	}

	public boolean isPlaying() {
		return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
	}

	public float getVolume() {
		if (this.mediaPlayer == null) {
			return 0.0F;
		}
		// Both channels always hold the same value, so this is the set volume, e.g. 0.5 after a
		// reset.
		return (this.leftVolume + this.rightVolume) / 2.0F;
	}

	public void setVolume(float volume) {
		// Volume is clamped to 0..1, e.g. 1.3 becomes 1.0.
		float valArg = volume < 0.0F ? 0.0F : volume > 1.0F ? 1.0F : volume;
		this.leftVolume = valArg;
		this.rightVolume = valArg;
		if (this.mediaPlayer != null) {
			// Without a player the volume is still kept; the next load applies it.
			this.mediaPlayer.setVolume(this.leftVolume, this.rightVolume);
		}
	}

	public void end() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
		}
		// Volume also goes back to 0.5.
		initData();
	}

	public void enterBackground() {
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
			this.paused = true;
		}
	}

	public void enterForeground() {
		if (!this.manualPaused && this.mediaPlayer != null && this.paused) {
			this.mediaPlayer.start();
			this.paused = false;
		}
	}

	private void initData() {
		this.leftVolume = 0.5F;
		this.rightVolume = 0.5F;
		this.mediaPlayer = null;
		this.paused = false;
		this.manualPaused = false;
		this.loop = false;
		this.currentPath = null;
	}

	/**
	 * Absolute paths load from the file system, anything else from the APK assets. A file that
	 * cannot be opened or prepared gives null.
	 */
	private MediaPlayer createMediaPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				FileInputStream fis = new FileInputStream(path);
				player.setDataSource(fis.getFD());
				// The descriptor may be closed once setDataSource returns.
				fis.close();
			} else {
				// openFd works only on assets stored uncompressed; a compressed one fails here and
				// gives null.
				AssetFileDescriptor afd = this.context.getAssets().openFd(path);
				// The asset is a slice of the APK file, hence the offset and length.
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			player.prepare();
			player.setVolume(this.leftVolume, this.rightVolume);
		} catch (Exception e) {
			player.release();
			player = null;
			Log.e("BackgroundMusic", "error: " + e.getMessage(), e);
		}
		return player;
	}
}
