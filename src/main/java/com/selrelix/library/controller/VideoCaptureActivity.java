/*
 * Drives one MediaRecorder from a single button, where a null recorder means idle, so each click
 * either builds and starts a recorder or stops it. The result is RESULT_CANCELED from onCreate on
 * and becomes RESULT_OK only after stop succeeds. Click, back and pause all stop through
 * stopRecording, which releases the recorder and finishes.
 */
package com.selrelix.library.controller;

import android.app.Activity;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selrelix.library.utils.AndroidUtils;

/**
 * Records one video from the camera into the file named by the extra "temp": the button starts
 * the recording, the second press (or leaving the screen) stops it and returns RESULT_OK. Any
 * failure, or leaving before recording, returns RESULT_CANCELED.
 */
public class VideoCaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView surfaceView;
	private Button button;
	private MediaRecorder recorder = null;
	private String temp;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so any finish without a successful stop reports cancellation, including back
		// before recording or a failed start.
		setResult(RESULT_CANCELED);
		temp = getIntent().getStringExtra("temp");

		final FrameLayout layout = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		layout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		button = new Button(this);
		button.setText("Record");
		// Enabled once the preview surface exists.
		button.setEnabled(false);
		button.setOnClickListener(this);
		layout.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);

		AndroidUtils.compatSetSurfaceHolderType(surfaceView.getHolder());
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onClick(final View v) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	@Override
	public void onBackPressed() {
		// Back while recording stops and keeps the clip rather than discarding it; when idle, the
		// default back leaves with the cancelled result.
		if (recorder != null) {
			stopRecording();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (recorder != null) {
			stopRecording();
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		button.setEnabled(true);
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
	}

	private void startRecording() {
		try {
			// MediaRecorder needs this order: sources before the profile, the output file and
			// preview before prepare, and prepare before start; out of order it throws.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
			recorder.setOutputFile(temp);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			button.setText("Stop");
		} catch (final Exception e) {
			e.printStackTrace();
			release();
			finish();
		}
	}

	private void stopRecording() {
		boolean recorded;
		try {
			// stop throws when nothing valid was recorded.
			recorder.stop();
			recorded = true;
		} catch (final RuntimeException e) {
			e.printStackTrace();
			recorded = false;
		}
		// Released whether or not stop succeeded, so recorder returns to null and is never left
		// holding the camera.
		release();
		if (recorded) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
