/*
 * Capture loop for AudioRecorder. While recording is set, it reads 16-bit mono PCM from the
 * microphone in 512-byte chunks and drops leading silent chunks. Every other chunk is sent to the
 * speech engine as it arrives and also buffered. When the flag clears, the buffered data is
 * converted with toEncodingFormat and saved on a PcmSaveThread, and the AudioRecord is released.
 */
package com.zallarix.speech.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zallarix.speech.SimpleSpeechEngineJava;
import com.evtevel.extend.GrowableByteBuffer;

class RecordingThread extends Thread {
	final AudioRecorder recorder;
	RecordingThread(AudioRecorder recorder) {
		super();
		this.recorder = recorder;
	}

	@Override
	public void run() {
		try {
			recordLoop();
		}
		catch (Exception ex) {
			Log.d("CCAudioRecorder", "run " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	private void recordLoop() {
		final int outSampleRate = 8000;
		final int bufferSize = AudioRecord.getMinBufferSize(recorder.sampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recorder.sampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		byte[] buffer = new byte[512];
		
		int readSize;
        // recorder.recording is set by startRecording before this thread starts, so a stopRecording
        // call during setup ends the loop at once.
        try
		{
			// If the recorder failed to initialise, capture is not started; read then returns a
			// negative error code, so nothing is buffered.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
			{
				Log.d("CCAudioRecorder", "before startRecording");
				audioRecord.startRecording();
				Log.d("CCAudioRecorder", "after startRecording");
				Log.d("CCAudioRecorder", "_durun "  + audioRecord.getState());	
			}		
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
        
        GrowableByteBuffer data = new GrowableByteBuffer();
        boolean initVoice = true;
        int send = 0;
		while(recorder.recording)
		{
			
			readSize = audioRecord.read(buffer, 0, buffer.length);
			// 跳过开头的静音数据
			if(initVoice == true && readSize > 0)
			{
    	        if(AudioRecorder.isSilent(buffer, readSize))
    	        {
    	        	continue;
    	        }
    	        initVoice = false;
			}
	        
            if(readSize > 0) {            	            	
                // 缓存录音数据并发回引擎
            	data.write(buffer, readSize);
                // Length is scaled to the output rate: with 8000 Hz capture, 512 bytes stay 512;
                // at 16000 Hz they would count as 1024.
                SimpleSpeechEngineJava.getInstance().onRecordData(buffer, recorder.sampleRate*readSize/outSampleRate, null);
                send += readSize;
            }             
			
		}
        
        //保存录音 
        byte[] recorded = data.drain();
        if (recorded.length > 0)
        {
        	byte[] encoded = AudioRecorder.toEncodingFormat(recorded, recorder.sampleRate, 16);
        	PcmSaveThread saveThread = new PcmSaveThread(recorder, encoded, encoded.length, recorder.savePath);
        	saveThread.start();
        }
        
		audioRecord.release();
	}
}
