/*
 * Plays recorded speech files with a single MediaPlayer and pauses other music while it plays.
 * play acts as a toggle for the current path, and stop, completion and every failure call
 * resumeMusic. musicPausedByUs records whether music was active when pauseMusic ran. resumeMusic
 * therefore sends its togglepause broadcast only for music this class paused, and only if the
 * engine setting allows it.
 */
package com.zallarix.speech.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zallarix.speech.SimpleSpeechEngineJava;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SpeechPlayer {
	String currentPath = "";
	Activity activity;
	
	private MediaPlayer mediaPlayer; // 内置播音器
	private AudioManager audioManager;
	private boolean musicPausedByUs;	

	public SpeechPlayer(Activity activity) {
		this.activity = activity;
		mediaPlayer = new MediaPlayer();
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		init();
	}

	private void init() {
	}

	public int play(String path, int curPos)
	{
		int ret = 0;
		if(isPlaying())
		{
			mediaPlayer.stop();
			// Calling play again with the path that is playing just stops it and returns 0.
			if (currentPath.equals(path))
			{
				currentPath = "";
				resumeMusic();
				return ret;
			}
		}		
		pauseMusic();
		currentPath = path;
		mediaPlayer.reset(); // 把各项参数恢复到初始状态
		try
		{
			File file = new File(path);
			try (FileInputStream fis = new FileInputStream(file)) {
				mediaPlayer.setDataSource(fis.getFD());
			}
			mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
			mediaPlayer.prepare(); // 进行缓冲
			// curPos is a position in milliseconds.
			mediaPlayer.seekTo(curPos);

		}catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			// Failure codes: -1 bad argument, -2 wrong player state, -3 file or I/O error; each
			// failure resumes music first, and 0 means started or toggled off.
			ret = -1;
			resumeMusic();
			return ret;
		}catch(IllegalStateException e)
		{
			e.printStackTrace();
			ret = -2;
			resumeMusic();
			return ret;
		}catch(IOException e)
		{
			e.printStackTrace();
			ret = -3;
			resumeMusic();
			return ret;
		}
		mediaPlayer.start();
		return ret;
	}
	public void stop()
	{
		if(isPlaying())
		{
			mediaPlayer.stop();
			currentPath = "";
			resumeMusic();			
		}
	}

	public void resumeMusic() {
		if (musicPausedByUs) {
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "togglepause");
			// The flag is cleared even when the broadcast is not sent.
			musicPausedByUs = false;
			if (activity != null && SimpleSpeechEngineJava.static_getResumeBackgroundMusicAfterSpeech() != 0) {
				activity.sendBroadcast(intent);
			}
		}
	}
	
	public void pauseMusic() {
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		// The pause broadcast is always sent, but the flag is set only if music was active.
		if (audioManager.isMusicActive())
			musicPausedByUs = true;
		if (activity != null)
			activity.sendBroadcast(intent);
	}
	
	public void pause()
	{
		mediaPlayer.pause();
	}
	public void resume()
	{
		mediaPlayer.start();
	}
	
	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}
	
	public void setVolume(float volume)
	{
		if(mediaPlayer == null)
			return;
		mediaPlayer.setVolume(volume, volume);
	}
}
