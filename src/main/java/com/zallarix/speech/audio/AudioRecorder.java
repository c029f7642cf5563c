/*
 * Starts and stops microphone capture, which RecordingThread runs, and offers static helpers that
 * turn PCM into 16-bit 8000 Hz samples. startRecording stores the save path and raises the
 * volatile recording flag before the thread starts. stopRecording only clears the flag; the thread
 * then ends its loop and saves. A Handler on the constructing thread forwards byte arrays from
 * message 0 to the speech engine.
 */
package com.zallarix.speech.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallarix.speech.SimpleSpeechEngineJava;

public class AudioRecorder implements Handler.Callback {
	/**
	 * Capture rate read by RecordingThread; resample treats 8000 as already being in output form.
	 */
	static int sampleRate = 8000;
    static private int[] SUPPORTED_RATES = {8000, 16000, 4000};
    static private int[] SUPPORTED_BITS = {16, 8};
	private Handler handler;
	String savePath = "";
	/**
	 * Written by the caller's thread and polled by RecordingThread, hence volatile.
	 */
	volatile boolean recording = false;
	int channels = 1;
    public AudioRecorder()
    {
    	// Looper.prepare throws if the constructing thread already has a looper, so it runs only
    	// on a thread without one.
    	if (Looper.myLooper() == null) Looper.prepare();
        handler = new Handler(this);
    }

    public void setChannels(int channels)
    {
    	this.channels = channels;
    }
	
	public int stopRecording() {
		recording = false;
		// Always returns 0; the recording thread stops after its current read.
		return 0;
	}

    static public byte[] resample(byte[] bpcm, int rate)
    {
        if((bpcm == null) || (bpcm.length <= 0)) return null;
        byte[] bpcm8000;
        int len = 0;
        // Input is 16-bit little-endian mono; null or empty input, or any rate other than 4000,
        // 8000 or 16000, gives null.
        switch(rate)
        {
            case 8000:
                break;
            case 4000:
                len = 2 * bpcm.length;
                bpcm8000 = new byte[len];
                // 4000 Hz: each two-byte sample is written twice, so 4 bytes become 8.
                for (int i = 0; i < bpcm.length; i+=2) {
                    bpcm8000[(i<<1) + 0] = bpcm[i];
                    bpcm8000[(i<<1) + 1] = bpcm[i+1];
                    bpcm8000[(i<<1) + 2] = bpcm[i];
                    bpcm8000[(i<<1) + 3] = bpcm[i+1];
                }
                bpcm = bpcm8000;
                break;
            case 16000:
                len = bpcm.length / 2;
                bpcm8000 = new byte[len];
                // 16000 Hz: every other two-byte sample is kept, so 8 bytes become 4.
                for (int i = 0; i < bpcm.length; i+=4) {
                    bpcm8000[(i/2) + 0] = bpcm[i];
                    bpcm8000[(i/2) + 1] = bpcm[i+1];
                }
                bpcm = bpcm8000;
                break;
            default:
                return null;
        }

        return bpcm;
    }

    static public byte[] convert8To16(byte[] bpcm)
    {
        if((bpcm == null) || (bpcm.length <= 0)) return null;
        int len = 2 * bpcm.length;
        byte[] b16 = new byte[len];
        short s16 ;
        for(int i = 0; i < bpcm.length; i++)
        {
            // Unsigned 8-bit to signed 16-bit: 0x80 becomes 0, 0xFF becomes 0x7F00 and 0x00
            // becomes 0x8000, stored low byte first.
            s16 = (short)(bpcm[i]&0x00FF);
            s16 -= 128;
            s16 <<= 8;
            b16[(i<<1) + 0] = (byte)(s16 & 0x00FF);
            b16[(i<<1) + 1] = (byte)((s16 & 0xFF00) >> 8);
        }
        return b16;
    }

    static public byte[] toEncodingFormat(byte[] bpcm, int sampleRate, int nBit)
    {
        byte[] b16 = null;
        switch(nBit)
        {
            case 8:
                b16 = convert8To16(bpcm);
                b16 = resample(b16, sampleRate);
                break;
            case 16:
                b16 = resample(bpcm, sampleRate);
                break;
            default:
                b16 = null;
                break;
        }

        return b16;
    }
    
    static public boolean isSilent(byte[] bpcm, int const_send_size)
    {
    	 int len = const_send_size;
         // Checks at most const_send_size bytes; silent means every checked byte is zero.
         if(len > bpcm.length){
             len = bpcm.length;
         }
         for(int i=0;i<len;i++)
         {
        	 if(bpcm[i] != 0)
        		 return false;
         }
         return true;
    }
    
	public int startRecording(String path) {
		savePath = path;
		recording = true;
		(new RecordingThread(this)).start();
		return 0;
	}
	
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            {
                byte[] pcmData = (byte[])msg.obj;
                SimpleSpeechEngineJava.getInstance().onRecordData(pcmData, msg.arg1, null);
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
