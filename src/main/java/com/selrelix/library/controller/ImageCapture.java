package com.selrelix.library.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.controller.activity.crop.ActivityCrop;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;

import correct.org.apache.commons.io.FileUtils;
import correct.org.apache.commons.lang3.ObjectUtils;
import correct.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

public class ImageCapture implements OnActivityResultListener {
	
	public interface ImageCaptureComplete extends OnComplete<File> {
		public void complete(File output);
	}
	
	private static final int PICK_FROM_CAMERA = 1001;
	private static final int PICK_FROM_FILE = 1002;
	private static final int SEND_TO_CROP = 1003;
	private static final int ANDROID_CROP = 1004;
	
	// Final output
	private File output;
	
	// Out dimensions
	private final DimensionsRect outDimens;
	
	// Working image
	private File workImageFile;
	
	private Uri mImageCaptureUri;
	private ImageCaptureComplete callback;
	private volatile SuperActivity activity;
	
	private boolean openFrontCameraFirst = false;
	
	private OnError onError;
	
	public ImageCapture(SuperActivity a, File output, DimensionsRect outDimens) {
		// Configure Strict Mode
		final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		
		// Set some variables
		this.activity = a;
		this.output = output;
		this.outDimens = outDimens;
		
		// Add the listener of onActivityResult
		a.addOnActivityResultListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is checked before the request code, so a non-OK result for any request routed here
		// ends the capture.
		if (resultCode != Activity.RESULT_OK) {
			error(null);
		} else {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				// The image has been taked from camera, we have to process the image
				// The image was saved in the Uri and now we have to copy to our
				// desired path
				if (mImageCaptureUri == null) {
					error("Image path error");
				} else {
					getPathAndCopy();
					if (activity != null) {
						proccessRawImage();
					}
				}
				break;
			case PICK_FROM_FILE:
				// The image has been picked from gallery, we have to process the
				// image
				// The image was saved in the data.getData() and now we have to
				// copy to our desired path
				if (data == null) {
					error("Image path error");
				} else {
					// First we have to copy the file from the gallery path
					mImageCaptureUri = data.getData();
					getPathAndCopy();
					if (activity != null) {
						proccessRawImage();
					}
				}
				break;
			case SEND_TO_CROP:
				// The image has been cropped by our crop activity
				// The image was saved in the data output and now we have to check
				// if the crop was successful
				if (data == null) {
					error("Image path error");
				} else {
					// Uses the crop's OUTPUT extra if given, otherwise the working file. finish()
					// still copies from workImageFile.
					String path = StringUtils.defaultString(data.getStringExtra("OUTPUT"), workImageFile.getAbsolutePath());
					File cropped = new File(path);
					if (ImageUtils.isImageFile(cropped)) {
						finish();
					} else {
						error("Crop image output error");
					}
				}
				break;
			case ANDROID_CROP:
				if (ImageUtils.isImageFile(workImageFile)) {
					finish();
				} else {
					error("Crop image output error");
				}
				break;
			}
		}
	}
	
	public void onError(OnError onError) {
		this.onError = onError;
	}
	
	public ImageCapture openFrontCameraFirst(boolean open) {
		this.openFrontCameraFirst = open;
		return this;
	}
	
	public void start(ImageCaptureComplete callback) {
		// Each start gets a fresh timestamped working file in the app cache.
		this.workImageFile = new File(StorageUtils.getAppCacheDir(), "ImageCapture" + Utils.getTimestamp() + ".jpg");
		this.callback = callback;
		
		this.showSelectImageDialog();
	}
	
	public void startCamera(ImageCaptureComplete callback) {
		this.workImageFile = new File(StorageUtils.getAppCacheDir(), "ImageCapture" + Utils.getTimestamp() + ".jpg");
		this.callback = callback;
		
		this.startImageCaptureCamera();
	}
	
	public void startGallery(ImageCaptureComplete callback) {
		this.workImageFile = new File(StorageUtils.getAppCacheDir(), "ImageCapture" + Utils.getTimestamp() + ".jpg");
		this.callback = callback;
		
		this.startGallery();
	}
	
	/**
	 * A set handler gets "null" when there is no message, and with no handler a null message shows
	 * nothing. The working file is always deleted and this listener detached.
	 */
	private void error(String error) {
		if (this.onError != null) {
			this.onError.error(ObjectUtils.toString(error, "null"));
		} else if (error != null) {
			Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
		}
		if (workImageFile != null) {
			workImageFile.delete();
		}
		if (activity != null) {
			activity.removeOnActivityResultListener(this);
		}
		activity = null;
	}
	
	private void finish() {
		// Copy the working image to the output and delete it if they differ
		try {
			// Copies only when the contents differ and deletes the working file after a successful
			// copy. A failed copy ends the capture with an error.
			if (output != null && !FileUtils.contentEquals(workImageFile, output)) {
				FileUtils.copyFile(workImageFile, output);
				workImageFile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			error("Can't copy image file");
			return;
		}
		if (output != null) {
			returnValue();
		} else {
			showImageNotFoundDialog(activity);
		}
	}
	
	public void showImageNotFoundDialog(Activity activity) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Image Not Found!");
		dialog.setMessage("This picture can not be taken from this folder, please select the original folder");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface ds, int whichButton) {
				returnValue();
			}
		});
		dialog.show();
	}
	
	public void returnValue() {
		// Return the image path
		if (this.callback != null) {
			this.callback.complete(output);
		}
		if (activity != null) {
			activity.removeOnActivityResultListener(this);
		}
		activity = null;
	}
	
	private void getPathAndCopy() {
		// Get the path from the Uri object
		String path = AndroidUtils.getRealPathFromURI(mImageCaptureUri);
		if (path != null) {
			File fil = new File(path);
			if (!ImageUtils.isImageFile(fil)) {
				path = mImageCaptureUri.getPath();
			}
			
			// Get the original
			File original = new File(path);
			// Copy to the working image
			try {
				// For the camera, the Uri points at workImageFile itself, so contentEquals is true
				// and nothing is copied.
				if (!FileUtils.contentEquals(original, workImageFile)) {
					FileUtils.copyFile(original, workImageFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
				error("Can't copy image file");
			}
		} else {
			// An unresolvable Uri leaves output null. Processing continues, and finish() then
			// shows the not-found dialog, whose OK returns null to the callback.
			output = null;
		}
	}
	
	private boolean imageSmallEnough() {
		if (outDimens != null) {
			final DimensionsRect o = ImageUtils.getOutDimens(workImageFile);
			// Compares short sides: an 800x600 image against 1024x1024 gives 600 < 1024, so
			// cropping is skipped. Without outDimens it always crops.
			return o.getSmallSide() < outDimens.getSmallSide();
		} else {
			return false;
		}
	}
	
	private void proccessRawImage() {
		if (imageSmallEnough()) {
			finish();
		} else {
			sendToCrop();
		}
	}
	
	private void sendToCrop() {
		final DimensionsRect o = ImageUtils.getOutDimens(workImageFile);
		// The system crop is tried first. Without outDimens it asks for a square of the image's
		// short side, so 4000x3000 gives 3000x3000.
		boolean androidCropWork = AndroidUtils.startImageCrop(activity, ANDROID_CROP, workImageFile,
				outDimens != null ? outDimens : new DimensionsRect(o.getSmallSide(), o.getSmallSide()));
		if (!androidCropWork) {
			// The fallback crop reads and writes workImageFile in place.
			ActivityCrop.init(workImageFile, workImageFile, outDimens);
			Intent intent = new Intent(activity, ActivityCrop.class);
			activity.startActivityForResult(intent, SEND_TO_CROP);
		}
	}
	
	private void showSelectImageDialog() {
		final String[] items = { "Camera", "Gallery" };
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, items);
		
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		
		dialog.setTitle("Pick A Source");
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int item) {
				// Index 0 is Camera, and any other choice opens the gallery.
				if (item == 0) {
					// Start Camera
					startImageCaptureCamera();
				} else {
					// Start Gallery
					startGallery();
				}
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				error(null);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void startGallery() {
		try {
			Intent intent = new Intent();
			// Show only images
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(Intent.createChooser(intent, "Choose Gallery"), PICK_FROM_FILE);
		} catch (ActivityNotFoundException e) {
			error("No gallery app found");
		}
	}
	
	private void startImageCaptureCamera() {
		try {
			final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// Default file name
			mImageCaptureUri = Uri.fromFile(workImageFile);
			
			if (openFrontCameraFirst) {
				// This extra is outside MediaStore's constants, so honouring it depends on the
				// camera app.
				cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
			
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			
			// Start the activity
			activity.startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			error("No camera app found");
		}
	}
	
}
