package org.evtevel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

/**
 * Records the screen to an MP4 file through MediaProjection and MediaRecorder. The user's consent
 * comes back through onActivityResult; a refusal or any error is reported to native code as a failure.
 */
public class ScreenRecorder implements MediaRecorder.OnInfoListener {
	private final MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private MediaRecorder mediaRecorder;
	private boolean recording;
	private String filePath;
	private int maxDuration;
	private float frameRate;
	private boolean recordAudio;
	private int width;
	private int height;

	public ScreenRecorder(Activity activity) {
		this.projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}

	/**
	 * Keeps the settings and asks the user for consent; recording begins in onActivityResult.
	 * maxDuration is in seconds, 0 or less records without a limit.
	 */
	public void startRecording(String filePath, int maxDuration, float frameRate, boolean recordAudio, int width, int height) {
		// A second start fails at once and leaves the running recording and its settings
		// untouched.
		if (this.recording) {
			Cocos2dxHelper.nativeStartRecordCallback(false, "Error:a recording is already running!");
			return;
		}
		this.filePath = filePath;
		this.maxDuration = maxDuration;
		this.frameRate = frameRate;
		this.recordAudio = recordAudio;
		this.width = width;
		this.height = height;
		// The current game activity asks (Cocos2dxHelper.activity): the recorder is kept across a
		// reopened game, so it holds no activity of its own.
		Cocos2dxHelper.activity.startActivityForResult(this.projectionManager.createScreenCaptureIntent(),
				Cocos2dxActivity.REQUEST_CODE_SCREENRECORDING);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled consent or a missing data intent builds no projection, which the null
			// check below reports.
			if (resultCode == Activity.RESULT_OK && data != null) {
				this.mediaProjection = this.projectionManager.getMediaProjection(resultCode, data);
			}
			if (this.mediaProjection == null) {
				Cocos2dxHelper.nativeStartRecordCallback(false, "Error:screen capture was not allowed!");
				return;
			}
			// The projection can be ended from outside (system UI); the file is then closed and reported.
			this.mediaProjection.registerCallback(new MediaProjection.Callback() {
				@Override
				public void onStop() {
					if (recording) {
						stopRecording();
					}
				}
			}, null);

			// MediaRecorder requires this order: sources, then output format, then file, size and
			// encoders, with prepare last. Any other order throws, and the catch reports it.
			this.mediaRecorder = new MediaRecorder();
			if (this.recordAudio) {
				this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			this.mediaRecorder.setOutputFile(this.filePath);
			this.mediaRecorder.setVideoSize(this.width, this.height);
			this.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (this.recordAudio) {
				this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			// Five bits per pixel per second. For example, 1280 by 720 gives 4,608,000 bits per
			// second.
			this.mediaRecorder.setVideoEncodingBitRate(this.width * this.height * 5);
			// The fractional part is dropped, so 29.97 becomes 29.
			this.mediaRecorder.setVideoFrameRate((int) this.frameRate);
			// Seconds to milliseconds, so 60 gives 60000.
			this.mediaRecorder.setMaxDuration(this.maxDuration * 1000);
			this.mediaRecorder.setOnInfoListener(this);
			this.mediaRecorder.prepare();

			// Created after prepare, because the recorder's surface exists only then. The display
			// mirrors the screen at the requested size into that surface.
			this.virtualDisplay = this.mediaProjection.createVirtualDisplay("ScreenRecorder",
					this.width, this.height, Cocos2dxHelper.activity.getResources().getDisplayMetrics().densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.mediaRecorder.getSurface(), null, null);
			this.mediaRecorder.start();
			// Set only after start succeeds, so stopRecording, onStop and onInfo act only on a
			// recording that really runs.
			this.recording = true;
			Cocos2dxHelper.nativeStartRecordCallback(true, this.filePath);
		} catch (Exception e) {
			// Whatever was built before the failure is torn down, the projection included.
			release();
			Cocos2dxHelper.nativeStartRecordCallback(false, "Error:" + e.toString());
		}
	}

	/**
	 * Closes the file and reports its path; MediaRecorder.stop fails when no frame was recorded.
	 */
	public void stopRecording() {
		if (!this.recording) {
			Cocos2dxHelper.nativeStopRecordCallback(false, "", "Error:no recording is running!");
			return;
		}
		// Cleared before release, so the projection's onStop, which release triggers, finds no
		// recording and does not stop a second time.
		this.recording = false;
		String error = "";
		try {
			this.mediaRecorder.stop();
		} catch (RuntimeException e) {
			error = "Error:" + e.toString();
		}
		release();
		// Success only when stop threw nothing. The path is reported either way.
		Cocos2dxHelper.nativeStopRecordCallback(error.length() == 0, this.filePath, error);
	}

	/**
	 * The maximum duration ends the recording as if the game had stopped it.
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && this.recording) {
			stopRecording();
		}
	}

	/**
	 * Tears down in order: display, then recorder, then projection.
	 */
	private void release() {
		if (this.virtualDisplay != null) {
			this.virtualDisplay.release();
			this.virtualDisplay = null;
		}
		if (this.mediaRecorder != null) {
			this.mediaRecorder.reset();
			this.mediaRecorder.release();
			this.mediaRecorder = null;
		}
		if (this.mediaProjection != null) {
			MediaProjection projection = this.mediaProjection;
			// The field is cleared before stop, so release never stops the same projection twice.
			this.mediaProjection = null;
			projection.stop();
		}
	}
}
