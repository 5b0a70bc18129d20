/*
 * Drives one hardware camera preview and still capture through static state shared by every
 * caller. start binds a SurfaceView, posts a resize to the preview dimensions and registers a
 * surface callback. When the surface is created the camera for camId is opened, and each surface
 * change reconfigures it and restarts the preview. takePicture then hands the JPEG bytes to a pool
 * thread that writes a temp file for takePictureCallback. setCamId must come before start and
 * setTakePictureCallback before takePicture, because stop resets both.
 */
package com.selrelix.library.controller;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.UIUtils;

import correct.org.apache.commons.io.FileUtils;
import correct.org.apache.commons.lang3.ArrayUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation")
public enum CameraManager {

	instance;

	public static final int frontCameraID = 1;
	public static final int backCameraID = 0;
	public static Context context;

	/**
	 * Receives the written JPEG file on a thread-pool thread, not the main thread; stop clears it,
	 * so it must be set again for each session.
	 */
	private static OnComplete<File> takePictureCallback;

	/**
	 * Counts autofocus attempts for one capture; Integer.MAX_VALUE marks the attempt sequence as
	 * finished.
	 */
	private static final AtomicInteger autoFocusCount = new AtomicInteger(0);

	private static SurfaceHolder surfaceHolder;

	private static SurfaceView surfaceView;

	private static Camera camera;
	/**
	 * Read only when the surface is created, so changing it after the camera is open has no effect
	 * until the next surface creation.
	 */
	private static int camId = backCameraID;

	private static DimensionsRect previewSize;

	/**
	 * The default handler ignores the message text and shows a fixed toast, so it must be able to
	 * run on the main thread.
	 */
	private static OnError onError = new OnError() {
		@Override
		public void error(String error) {
			Toast.makeText(Config.getContext(), "Error accessing the camera", Toast.LENGTH_LONG).show();
		}
	};

	public static Camera getCamera() {
		return camera;
	}

	public static DimensionsRect getPreviewSize() {
		return previewSize;
	}

	public static SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public static SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public static void setCamId(int camID) {
		camId = camID;
	}

	public static void setOnError(OnError onError) {
		CameraManager.onError = onError;
	}

	public static void setTakePictureCallback(OnComplete<File> callback) {
		takePictureCallback = callback;
	}

	/**
	 * Reads the static preview size when it runs rather than when it is posted, so stop before it
	 * runs leaves it with null fields.
	 */
	private static final Runnable fixSizeTask = new Runnable() {
		@Override
		public void run() {
			UIUtils.setLayoutDimens(surfaceView, previewSize.getWidth(), previewSize.getHeight());
		}
	};

	public static void start(SurfaceView surfaceView, DimensionsRect previewSize) {
		try {
			CameraManager.surfaceView = surfaceView;
			CameraManager.previewSize = previewSize;

			// Posting queues the resize on the view's message queue instead of resizing
			// immediately.
			surfaceView.post(fixSizeTask);

			surfaceView.setKeepScreenOn(true);
			surfaceHolder = surfaceView.getHolder();
			AndroidUtils.compatSetSurfaceHolderType(surfaceHolder);
			surfaceHolder.addCallback(surfaceCallback);

			// Forces a surface refresh
			CameraManager.surfaceView.setVisibility(View.GONE);
			CameraManager.surfaceView.setVisibility(View.VISIBLE);

		} catch (Throwable e) {
			e.printStackTrace();
			onError.error("Error initializing camera");
		}
	}

	/**
	 * The preview is stopped and the preview callback cleared before release; afterwards all
	 * shared state returns to its defaults, including the back camera id.
	 */
	public static void stop() {

		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
		}
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
		}

		camera = null;
		surfaceHolder = null;
		UIUtils.unbind(surfaceView);
		surfaceView = null;
		previewSize = null;
		camId = backCameraID;
		takePictureCallback = null;
		System.gc();
	}

	/**
	 * The back camera always autofocuses before shooting and the front camera shoots at once; any
	 * other camId does nothing.
	 */
	public static void takePicture() {
		if (camera == null) {
			onError.error("Camera is uninitialized");
		} else {
			try {
				if (camId == backCameraID) {
					// Reset before each capture so the retry limit in the focus callback counts
					// from zero.
					autoFocusCount.set(0);
					camera.autoFocus(autoFocusCallback);
				} else if (camId == frontCameraID) {
					camera.takePicture(shutterCallback, null, pictureCallback);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				onError.error("Error starting focus");
			}
		}

	}

	private static final Callback surfaceCallback = new Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// If opening fails, camera stays null and surfaceChanged skips all configuration.
				camera = Camera.open(camId);
			} catch (Throwable e) {
				e.printStackTrace();
				onError.error("Error creating surface");
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (camera != null) {
				try {
					// The preview is stopped before parameters change, and started again only
					// after the new parameters and display are applied.
					camera.stopPreview();

					AndroidUtils.fixCameraDisplayOrientation(camId, camera);

					Parameters parameters = camera.getParameters();

					int[] supportedFormats = ArrayUtils.toPrimitive(parameters.getSupportedPictureFormats().toArray(
							new Integer[0]));
					if (ArrayUtils.contains(supportedFormats, ImageFormat.JPEG)) {
						parameters.setPictureFormat(ImageFormat.JPEG);
					}

					parameters.getSupportedPreviewSizes();
					parameters.setJpegQuality(100);

					List<Size> pictureSizes = parameters.getSupportedPictureSizes();

					// Pick the largest supported picture size
					Size optPictureSize = camera.new Size(0, 0);
					// Both sides must be strictly larger. From 0x0 the loop takes 4000x3000, then
					// skips 4000x2250 because its width is not greater and skips 3264x2448. An
					// empty list leaves 0x0.
					for (Size picSize : pictureSizes) {
						if (picSize.width > optPictureSize.width && picSize.height > optPictureSize.height) {
							optPictureSize = picSize;
						}
					}
					parameters.setPictureSize(optPictureSize.width, optPictureSize.height);

					// Flash and focus modes are set only for the back camera, matching
					// takePicture, which autofocuses only there.
					if (camId == backCameraID) {
						parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
						parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
					}

					camera.setParameters(parameters);
					camera.setPreviewDisplay(holder);
					camera.startPreview();

				} catch (Throwable e) {
					e.printStackTrace();
					onError.error("Error initializing camera parameters");
				}
			}
		}

		// Nothing is released here; the camera is released only by stop.
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	private static final AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			try {
				// Failures 1 to 10 retry focus. The 11th failure shows a toast and ends the
				// attempt without a picture. A success on any attempt shoots at once.
				if (autoFocusCount.addAndGet(1) > 10 && !success) {
					Toast.makeText(Config.getContext(), "No focus!", Toast.LENGTH_LONG).show();
					autoFocusCount.set(Integer.MAX_VALUE);
				} else if (!success) {
					camera.autoFocus(this);
				} else {
					autoFocusCount.set(Integer.MAX_VALUE);
					camera.takePicture(shutterCallback, null, pictureCallback);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				onError.error("Error taking picture");
			}
		}
	};

	private static final ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private static final PictureCallback pictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			// File writing runs off the camera callback thread; a failure is posted to the main
			// looper because the default error handler shows a toast.
			Config.getThreadPool().submit(new Runnable() {
				@Override
				public void run() {
					try {
						File workingFile = StorageUtils.newTempFile("jpg");
						FileUtils.writeByteArrayToFile(workingFile, data);
						System.gc();
						takePictureCallback.complete(workingFile);
					} catch (Throwable e) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								onError.error("Error on picture taken");
							}
						});
					}
				}
			});
		}
	};

}
