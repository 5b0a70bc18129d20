/*
 * Lets the user crop and rotate an image, then writes the result, scaled to a requested size, to
 * an output file. A caller passes the source, output file and output size to the static init
 * before starting the activity; onCreate shows an error dialog if init was skipped. A background
 * task builds a working copy, either a downscaled PNG or a plain copy, and shows it with a centred
 * crop frame. EXIF orientation and the rotate buttons re-encode that copy and track the net angle
 * in rotated. On save the frame is mapped back onto the source, only that region is decoded,
 * scaled, rotated and written, and the output path is returned under OUTPUT.
 */
package com.selrelix.library.controller.activity.crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.controller.activity.crop.lib.CropImageView;
import com.selrelix.library.controller.activity.crop.lib.HighlightView;
import com.selrelix.library.controller.activity.crop.view.LayoutCrop;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;
import com.selrelix.library.view.DialogFactory;

import correct.org.apache.commons.io.FileUtils;

import java.io.File;

public final class ActivityCrop extends SuperActivity {

	/**
	 * Intent extra key under which the absolute output path is returned with RESULT_OK.
	 */
	public static final String OUTPUT = "OUTPUT";

	// //////////////// static fields

	// inputs
	private static File image, workImageFile;
	private static File output;
	private static DimensionsRect requestedOutputDiments;
	/**
	 * Size of the source as read by ImageUtils; save uses it to scale the crop rect and re-anchor
	 * it.
	 */
	private static DimensionsRect originalImageDimens;
	/**
	 * Target size of the working copy: 1.5 times the screen width, with a height that keeps the
	 * source aspect ratio.
	 */
	private static DimensionsRect displayDimens;
	/**
	 * Must run before the activity starts, since onCreate reads these statics. Example: a
	 * 1080-wide screen and a 4000x3000 source give display dimensions of 1620x1215 and a minimum
	 * crop side of 10% of the screen's short side. The working copy gets a timestamped name in the
	 * app cache.
	 */
	public static void init(final File image, final File output,
			final DimensionsRect outDimens) {

		ActivityCrop.image = image;
		ActivityCrop.output = output;
		ActivityCrop.requestedOutputDiments = outDimens;
		originalImageDimens = ImageUtils.getOutDimens(ActivityCrop.image);

		final int w = (int) (Config.getScreenDimens().getWidth() * 1.5);
		final int h = (int) (w * (originalImageDimens.getHeight() / (float) originalImageDimens
				.getWidth()));
		displayDimens = new DimensionsRect(w, h);
		minSize = (int) Math.round(Config.getScreenDimens().getSmallSide()
				* 0.1);
		workImageFile = new File(StorageUtils.getAppCacheDir(), "crop"
				+ Utils.getTimestamp() + ".png");
	}

	/**
	 * Minimum crop frame size handed to HighlightView; set by init.
	 */
	private static int minSize;

	// /////////////////// not static fields
	private boolean complete;
	/**
	 * Net rotation in degrees applied to the working copy. Left turns subtract 90, so the value
	 * can be negative until save normalises it.
	 */
	protected int rotated = 0;
	private Bitmap bitmap;
	private LayoutCrop layout;

	private CropImageView cropImageView;
	/**
	 * The frame whose rect save reads; replaced on every setupCrop.
	 */
	private HighlightView mCrop;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so these calls come
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		try {

			if (image == null) {
				throw new RuntimeException("call init first!");
			}

			this.layout = new LayoutCrop(this);

			setContentView(this.layout);
			this.cropImageView = this.layout.getCropImageView();

			AndroidUtils.checkSDCardDialog(this);

			setupViews();

			final Dialog dialog = DialogFactory.showProgress(this);

			// Decoding and rewriting the image run off the UI thread. The crop frame and the
			// orientation fix need the working copy, so they are posted back only after setupImage
			// succeeds.
			Config.getThreadPool().submit(new Runnable() {

				@Override
				public void run() {
					try {
						setupImage();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								dialog.dismiss();
								setupCrop();
								// Runs after setupCrop; any rotation re-encodes the working copy
								// and calls setupCrop again.
								fixOrientation();
							}
						});
					} catch (final Exception e) {
						e.printStackTrace();
						showError();
					}

				}
			});
		} catch (final Throwable e) {
			e.printStackTrace();
			showError();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With image cleared, a later onCreate without a fresh init fails into the error dialog;
		// the working copy is also deleted.
		ActivityCrop.image = null;
		ActivityCrop.output = null;
		ActivityCrop.displayDimens = null;
		if (ActivityCrop.workImageFile != null) {
			try {
				ActivityCrop.workImageFile.delete();
			} catch (final Exception e) {

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the crop, and finish then leads to the onDestroy cleanup.
		if (!isFinishing()) {
			finish();
		}
	}

	// ////////////////// methods

	protected void showError() {
		// Posted to the UI thread because background tasks call it; dismissing the alert finishes
		// the activity.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final AlertDialog d = DialogFactory.createAlert(ActivityCrop.this, 0,
						0, -1, -1, 0, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								ActivityCrop.this.finish();

							}
						});
				d.setMessage("Could not proccess image, not enough memory on the device.");
				d.show();
			}
		});
	}

	private void complete() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Intent intent = new Intent();
				intent.putExtra(OUTPUT, output.getAbsolutePath());
				setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});

	}

	/**
	 * Reads EXIF from the source, not the working copy, and applies the matching turn so that
	 * rotated records it. Any read failure leaves the image unturned.
	 */
	private void fixOrientation() {
		try {
			final ExifInterface exif = new ExifInterface(image.getAbsolutePath());
			final int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateRight();
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateUpright();
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateLeft();
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as rotateRight and rotateUpright: decode the working copy, rotate it, re-encode it
	 * over itself, adjust rotated, then rebuild the crop frame on the UI thread, which resets the
	 * frame's position.
	 */
	private void rotateLeft() {
		final Dialog progress = DialogFactory.showProgress(this);
		Config.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				try {
					final Bitmap source = BitmapFactory
							.decodeFile(workImageFile.getAbsolutePath());
					ImageUtils.bitmapToJPEG(ImageUtils.rotate(source, -90),
							workImageFile);
					rotated -= 90;
					source.recycle();
					System.gc();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setupCrop();

						}
					});

				} catch (final Throwable e) {
					e.printStackTrace();
					showError();
				} finally {
					progress.dismiss();
				}
			}
		});

	}

	private void rotateRight() {
		final Dialog progress = DialogFactory.showProgress(this);
		Config.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				try {
					final Bitmap source = BitmapFactory
							.decodeFile(workImageFile.getAbsolutePath());
					ImageUtils.bitmapToJPEG(ImageUtils.rotate(source, 90),
							workImageFile);
					rotated += 90;
					source.recycle();
					System.gc();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setupCrop();
						}
					});

				} catch (final Throwable e) {
					e.printStackTrace();

					showError();
				} finally {
					progress.dismiss();
				}
			}
		});

	}

	private void rotateUpright() {
		final Dialog progress = DialogFactory.showProgress(this);
		Config.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				try {
					final Bitmap source = BitmapFactory
							.decodeFile(workImageFile.getAbsolutePath());
					ImageUtils.bitmapToJPEG(ImageUtils.rotate(source, 180),
							workImageFile);
					rotated += 180;
					source.recycle();
					System.gc();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setupCrop();

						}
					});

				} catch (final Throwable e) {
					e.printStackTrace();

					showError();
				} finally {
					progress.dismiss();
				}
			}
		});

	}

	private void save() {
		if (output == null) {
			finish();
			return;
		}

		final Dialog progress = DialogFactory.showProgress(this);
		progress.setCancelable(false);
		final RectF r = new RectF(this.mCrop.getCropRect());
		Matrix matrix = new Matrix();

		matrix.reset();

		// Ratios of source size to working-copy size. When neither exceeds 1 the working copy is a
		// plain copy, and the rect is already in source pixels.
		final float scaleW = originalImageDimens.width()
				/ displayDimens.width();
		final float scaleH = originalImageDimens.height()
				/ displayDimens.height();
		float cX, cY;
		// map the crop rect from the display image back to the original image size
		if ((scaleW > 1 || scaleH > 1)) {
			matrix.postScale(scaleW, scaleH);
			matrix.mapRect(r);

		}

		// Normalises to 0..359, so three left turns (-270) become 90 and match the switch cases.
		rotated %= 360;

		if (rotated < 0) {
			rotated += 360;
		}

		// undo the user's rotation so the rect addresses the unrotated source file
		final int rotation = rotated;
		switch (rotation) {

		case 90:

			// Rotating the rect about the origin gives the right size but the wrong position, so
			// the top-left corner in the source is computed first and the rect is moved there.
			// Example with source height 1000 and rect (100,200)-(400,300): the corner is
			// (200,600) and the size is 100x300, giving (200,600)-(300,900).
			cX = r.top;
			cY = originalImageDimens.getHeight() - r.right;
			matrix.reset();
			matrix.postRotate(-90);
			matrix.mapRect(r);
			r.offsetTo(cX, cY);
			break;
		case 180:

			cX = originalImageDimens.getWidth() - r.right;

			cY = originalImageDimens.getHeight() - r.bottom;
			matrix.reset();
			matrix.postRotate(-180);
			matrix.mapRect(r);
			r.offsetTo(cX, cY);
			break;
		case 270:

			cX = originalImageDimens.getWidth() - r.bottom;

			cY = r.left;
			matrix.reset();
			matrix.postRotate(-270);
			matrix.mapRect(r);
			r.offsetTo(cX, cY);
			break;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the decoded region at the source rect's pixel size, without density scaling.
		options.inScaled = false;
		// Stays false unless the output is fully written, which lets the finally block decide
		// whether to show the error.
		complete = false;
		Config.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				BitmapRegionDecoder decoder = null;
				try {
					// Decodes only the crop region from the full source, so the resolution is kept
					// without loading the whole image.
					decoder = BitmapRegionDecoder
							.newInstance(image.getAbsolutePath(), false);
					final Rect outRect = new Rect();
					r.round(outRect);
					final Bitmap scaled = decoder.decodeRegion(outRect, options);
					Bitmap cropped;

					// The region is still unrotated, so for quarter turns it is scaled to the
					// swapped output size; the later rotation brings it to the requested width and
					// height.
					if (rotation == 90 || rotation == 270) {

						cropped = Bitmap.createScaledBitmap(scaled,
								requestedOutputDiments.getHeight(),
								requestedOutputDiments.getWidth(), true);
					} else {
						cropped = Bitmap.createScaledBitmap(scaled,
								requestedOutputDiments.getWidth(),
								requestedOutputDiments.getHeight(), true);
					}

					// createScaledBitmap can return its input when the size already matches, and
					// recycling it in that case would destroy the result.
					if (cropped != scaled) {
						scaled.recycle();
					}

					// Turns the crop back to the orientation the user saw; rotated equals rotation
					// here.
					cropped = ImageUtils.rotate(cropped, rotated);
					ImageUtils.PNGJbitmapToPNG(cropped, output);
					cropped.recycle();
					decoder.recycle();
					System.gc();
					complete = true;
					complete();
				} catch (final Throwable e) {
					e.printStackTrace();
				} finally {
					progress.dismiss();
					if (decoder != null) {
						decoder.recycle();
					}
					if (!complete) {
						showError();
					}
				}
			}
		});

	}

	private void setupCrop() {

		// Decodes the current working copy anew, so after each rotation the frame is rebuilt from
		// scratch.
		bitmap = BitmapFactory.decodeFile(workImageFile.getAbsolutePath());
		cropImageView.setImageBitmapResetBase(bitmap, true);
		if (cropImageView.getScale() == 1F) {
			cropImageView.center(true, true);
		}
		final HighlightView hv = new HighlightView(cropImageView);
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		final Rect displayImageRect = new Rect(0, 0, width, height);

		// The crop's longer side is 80% of the short side, with the aspect of the requested
		// output. For 1620x1215 and a 400x300 output it is 972x729 at (324, 243).
		final int cropWidth = (int) (Math.min(width, height) * 0.8f / Math.max(1f,
				(float) requestedOutputDiments.getHeight() / requestedOutputDiments.getWidth()));
		// For a portrait output the height becomes 80% of the short side: a 1000x1500 image with a
		// 300x600 output gives a 400x800 frame at (300, 350).
		final int cropHeight = (int) (cropWidth * ((float) requestedOutputDiments
				.getHeight() / requestedOutputDiments.getWidth()));

		final int x = (int) ((width - cropWidth) / 2f);
		final int y = (int) ((height - cropHeight) / 2f);

		final RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
		hv.setup(cropImageView.getImageMatrix(), displayImageRect, cropRect,
				minSize, true);
		// Any frame from an earlier setupCrop is dropped, so exactly one remains and it sits at
		// index 0.
		cropImageView.mHighlightViews.clear();
		cropImageView.add(hv);
		mCrop = cropImageView.mHighlightViews.get(0);
		mCrop.setFocus(true);
		cropImageView.invalidate();
	}

	private void setupImage() throws Exception {
		// Downscales only when the source's big side exceeds the display size, writing a PNG.
		// Smaller images are copied unchanged, which save's scale check relies on.
		if (originalImageDimens.getBigSide() > displayDimens.getBigSide()) {

			Bitmap scaled = ImageUtils.createScaledBitmap(image, displayDimens);

			ImageUtils.PNGJbitmapToPNG(scaled, workImageFile);
			scaled.recycle();
			System.gc();

		} else {
			FileUtils.copyFile(image, workImageFile);
		}
	}

	private void setupViews() {

		this.layout.getSaveBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				save();

			}
		});
		this.layout.getDiscradBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Discard closes without writing and returns RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();

			}
		});
		this.layout.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				rotateLeft();
			}
		});
		this.layout.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				rotateRight();
			}
		});

	}
}
