package activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import classes.Nana;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.library.controller.CameraManager;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.io.File;

import utils.FirebaseEvents;

/**
 * A selfie with the caught nana (extras "nana" and "fromMap"): the nana's selfie image over the
 * front camera; a photo of both is saved in the app's folder. Then, or on closing, it goes back to
 * the camera, or to the map after a magnet catch.
 */
public class SelfieActivity extends BaseActivity {

	private SurfaceView selfie_preview;
	private SuperImageView selfie_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfie);
		selfie_preview = (SurfaceView) findViewById(R.id.selfie_preview);
		selfie_img = (SuperImageView) findViewById(R.id.selfie_img);
		selfie_img.setImageUrl(((Nana) getIntent().getSerializableExtra("nana")).getSelfieImageFile());

		findViewById(R.id.take_photo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraManager.setTakePictureCallback(new OnComplete<File>() {
					@Override
					public void complete(File photo) {
						savePhoto(photo);
					}
				});
				CameraManager.takePicture();
			}
		});
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Runs on the camera's worker thread: turns the photo upright, draws the nana where it is on
	 * the screen, writes the result as selfie_<time>.jpg and leaves.
	 */
	private void savePhoto(File photo) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(CameraManager.frontCameraID, info);
		Bitmap picture = ImageUtils.rotate(
				ImageUtils.createScaledBitmap(photo, new DimensionsRect(App.screenWidth, App.screenHeight)), info.orientation);
		Bitmap selfie = picture.copy(Bitmap.Config.ARGB_8888, true);
		picture.recycle();
		Bitmap nana = ImageUtils.drawableToBitmap(selfie_img.getImage().getDrawable());
		// The nana keeps its proportions, centred in its place on the screen scaled to the photo.
		float scaleX = (float) selfie.getWidth() / App.screenWidth;
		float scaleY = (float) selfie.getHeight() / App.screenHeight;
		float fit = Math.min(selfie_img.getWidth() * scaleX / nana.getWidth(), selfie_img.getHeight() * scaleY / nana.getHeight());
		float left = (selfie_img.getLeft() + selfie_img.getWidth() / 2f) * scaleX - nana.getWidth() * fit / 2;
		float top = (selfie_img.getTop() + selfie_img.getHeight() / 2f) * scaleY - nana.getHeight() * fit / 2;
		new Canvas(selfie).drawBitmap(nana, null, new RectF(left, top, left + nana.getWidth() * fit, top + nana.getHeight() * fit), null);
		File file = new File(StorageUtils.getAppDir(), "selfie_" + System.currentTimeMillis() + ".jpg");
		ImageUtils.bitmapToJPEG(selfie, file);
		selfie.recycle();
		photo.delete();
		FirebaseAnalytics.getInstance(this).logEvent(FirebaseEvents.Selfie_Photo, null);
		showToast(file.getPath());
		// Taking the picture stopped the preview: the selfie is done.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// stop() sets the back camera again, so the front one is chosen before each start.
		CameraManager.setCamId(CameraManager.frontCameraID);
		CameraManager.start(selfie_preview, new DimensionsRect(App.screenWidth, App.screenHeight));
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraManager.stop();
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("fromMap", false)) {
			App.iCurrentActivity = 6;
			startActivity(new Intent(this, MapActivity.class));
		} else {
			App.iCurrentActivity = 1;
			App.closeCameraAcyivity();
			startActivity(new Intent(this, CameraActivity.class));
		}
		overridePendingTransition(R.anim.rotate_out, R.anim.rotate_in);
		finish();
	}
}
