/*
 * Thread that hands finished recording data and its save path to the speech engine, then reports
 * the path through onRecordSave; null data does nothing and sends no callback.
 */
package com.zallarix.speech.audio;

import com.zallarix.speech.SimpleSpeechEngineJava;

class PcmSaveThread extends Thread {
	final AudioRecorder recorder;
	byte[] pcmData = null;
	String path;
	int length;
	
	public PcmSaveThread(AudioRecorder recorder, byte[] pcm, int len, String path) {
		super();
		this.recorder = recorder;
		pcmData = pcm;
		length = len;
		this.path = path;
	}

	@Override
	public void run() {		
		if(pcmData != null)
		{
			SimpleSpeechEngineJava.getInstance().changePcmDataToEncAmrAndSave(pcmData, pcmData.length, path);
			SimpleSpeechEngineJava.getInstance().onRecordSave(path);
		}
	}
}
