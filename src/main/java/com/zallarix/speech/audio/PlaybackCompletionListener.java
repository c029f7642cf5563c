/*
 * Completion callback for SpeechPlayer: it tells the speech engine playback ended, resumes music
 * the player paused, and clears the player's currentPath.
 */
package com.zallarix.speech.audio;

import android.media.MediaPlayer;

import com.zallarix.speech.SimpleSpeechEngineJava;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final SpeechPlayer player;

	PlaybackCompletionListener(SpeechPlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		SimpleSpeechEngineJava.getInstance().onPlayEndEx();
		player.resumeMusic();
		player.currentPath = "";
	}
}
