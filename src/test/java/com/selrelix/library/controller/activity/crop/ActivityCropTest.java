package com.selrelix.library.controller.activity.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selrelix.library.controller.activity.crop.lib.CropImageView;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
// The library's own tests: the plain Application, whatever the manifest names.
@org.robolectric.annotation.Config(application = Application.class)
public class ActivityCropTest {

	@Before
	public void setUp() {
		Config.THIS.init(RuntimeEnvironment.getApplication());
	}

	/** The first view of the given class under v, in layout order (LayoutCrop: the save button first). */
	private static <V extends View> V find(final View v, final Class<V> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				final V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs the main looper (work runs on Config's pool meanwhile) until done says true. */
	private static void runUntil(final Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void saveWritesPngAtOutputSize() throws Exception {
		final File dir = RuntimeEnvironment.getApplication().getFilesDir();
		final File image = new File(dir, "source.png");
		final Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		final FileOutputStream out = new FileOutputStream(image);
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final File output = new File(dir, "output.png");

		ActivityCrop.init(image, output, new DimensionsRect(300, 200));
		final ActivityCrop activity = Robolectric.buildActivity(ActivityCrop.class).setup().get();
		final View root = activity.getWindow().getDecorView();

		// The image loads on Config's pool, then the crop box is set up on the main thread.
		final CropImageView cropView = find(root, CropImageView.class);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !cropView.mHighlightViews.isEmpty();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		final ImageButton save = find(root, ImageButton.class);
		assertNotNull(save);
		save.performClick();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(output.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra(ActivityCrop.OUTPUT));

		// PNG: 8-byte signature, IHDR length and type, then width and height.
		final DataInputStream in = new DataInputStream(new FileInputStream(output));
		in.skipBytes(16);
		final int width = in.readInt();
		final int height = in.readInt();
		in.close();
		assertEquals(300, width);
		assertEquals(200, height);
	}
}
