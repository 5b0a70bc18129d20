package com.selrelix.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selrelix.library.model.web.OnComplete;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import correct.org.apache.commons.lang3.ObjectUtils;
import correct.org.apache.commons.lang3.StringUtils;

import java.io.File;

/**
 * Encapsulates {@link ImageLoader} logic and provides some basic functions to
 * retrieve, cache, and display bitmap from the network
 */
public class SuperImageView extends FrameLayout {
	/**
	 * One listener serves every load. It applies a result only when the callback's view is the one
	 * seen in onLoadingStarted and the URI still equals the image tag, ignoring case. A late
	 * result for an earlier URL therefore never replaces a newer one.
	 */
	private final ImageLoadingListener	listener	= new ImageLoadingListener() {

														private View	view;

														@Override
														public void onLoadingCancelled(final String imageUri,
																final View view) {}

														@Override
														public void onLoadingComplete(final String imageUri,
																final View view, final Bitmap loadedImage) {
															// In edit mode the image is never created, so the
															// result is dropped and the remembered view is
															// cleared.
															if (image == null)
																this.view = null;
															else if (this.view == view
																	&& StringUtils.equalsIgnoreCase(
																			ObjectUtils.toString(image.getTag()),
																			imageUri)) {
																image.setImageBitmap(loadedImage);
																image.setVisibility(View.VISIBLE);
																spinner.setVisibility(View.GONE);

																// Fades from transparent to opaque over 300 ms,
																// slowing down towards the end.
																if (fadeIn) {
																	final AlphaAnimation fadeImage = new AlphaAnimation(
																			0, 1);
																	fadeImage
																			.setDuration(300);
																	fadeImage
																			.setInterpolator(new DecelerateInterpolator());
																	image.startAnimation(fadeImage);
																}

																// The listener hears true only after the bitmap is
																// on screen and the spinner is hidden.
																if (customListener != null)
																	customListener
																			.complete(true);
															}
														}

														@Override
														public void onLoadingFailed(final String imageUri,
																final View view,
																final FailReason failReason) {
															if (image == null)
																this.view = null;
															else if (this.view == view
																	&& StringUtils.equalsIgnoreCase(
																			ObjectUtils.toString(image.getTag()),
																			imageUri)) {
																// The old picture is cleared, so a failed load shows
																// nothing unless a failure image is set.
																image.setImageDrawable(null);
																image.setVisibility(View.VISIBLE);
																spinner.setVisibility(View.GONE);

																if (customListener != null)
																	customListener
																			.complete(false);

																// The failure image is set after the listener hears
																// false. With onFailImage above 0, it replaces any
																// image the listener set.
																if (onFailImage > 0)
																	image.setImageResource(onFailImage);
															}
														}

														@Override
														public void onLoadingStarted(final String imageUri,
																final View view) {
															// Stored so the completion callbacks can match their
															// view against it.
															this.view = view;
														}
													};

	private boolean								fadeIn;
	private SuperImageViewListener				customListener;
	private RoundedImageView					image;
	private ProgressBar							spinner;
	private ImageSize							imageSize;
	/**
	 * Static, so every instance's spinner shares this one params object.
	 */
	private static final FrameLayout.LayoutParams	spinnerParams	= new FrameLayout.LayoutParams(
																			LayoutParams.WRAP_CONTENT,
																			LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	private int									onFailImage;

	/**
	 * @param context
	 */
	public SuperImageView(final Context context) {
		super(context);

		init(context, null, 0);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public SuperImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SuperImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	/**
	 * Clean the image cache of image loader
	 */
	public void clean() {
		if (image != null) {
			// The tag is the cache key, so it must be the exact URI string that was loaded.
			// Without an initialised ImageLoader, only the view is cleared.
			if (ImageLoader.getInstance().isInited()) {
				DiscCacheUtil.removeFromCache(ObjectUtils.toString(image.getTag()), ImageLoader.getInstance()
						.getDiscCache());
				MemoryCacheUtil.removeFromCache(ObjectUtils.toString(image.getTag()), ImageLoader.getInstance()
						.getMemoryCache());
			}
			image.setImageDrawable(null);
			// Clearing the tag makes the next setImageUrl load again, even for the same URL.
			image.setTag(null);
		}
	}

	/**
	 * Clean the image cache of image loader for the given image file
	 * 
	 * @param imageFile
	 */
	public void clean(final File imageFile) {
		if (image != null) {
			// Uses the same file URI form as setImageFile, so the cache key matches what was
			// loaded.
			image.setTag(Uri.fromFile(imageFile).toString());
			clean();
		}
	}

	/**
	 * Clean the image cache of image loader for the given url
	 * 
	 * @param url
	 */
	public void clean(final String url) {
		if (image != null) {
			image.setTag(url);
			clean();
		}
	}

	/**
	 * @return the inner image view
	 */
	public RoundedImageView getImage() {
		return image;
	}

	/**
	 * Whether the image is displayed with an animation after loading or not
	 * 
	 * @param fadeInAfterLoad
	 */
	public void setFadeIn(final boolean fadeInAfterLoad) {
		fadeIn = fadeInAfterLoad;
	}

	/**
	 * Sets the bitmap as image
	 * 
	 * @param bitmap
	 */
	public void setImageBitmap(final Bitmap bitmap) {
		// The tag changes, so a later setImageUrl with the previously loaded URL is not skipped.
		image.setTag(ObjectUtils.toString(bitmap));
		image.setImageBitmap(bitmap);
		spinner.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the drawable as image
	 * 
	 * @param drawable
	 *            The drawable to display
	 */
	public void setImageDrawable(final Drawable drawable) {
		image.setTag(ObjectUtils.toString(drawable));
		image.setImageDrawable(drawable);
		spinner.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the image file
	 * 
	 * @param image
	 */
	public void setImageFile(final File image) {
		setImageUrl(Uri.fromFile(image).toString());
	}

	/**
	 * Sets the image resource id
	 * 
	 * @param resId
	 */
	public void setImageResource(final int resId) {
		image.setTag(String.valueOf(resId));
		image.setImageResource(resId);
		spinner.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * This is call to display the image by using {@link ImageLoader}
	 * <ol>
	 * <li>If param imageUrl is null then just set image to null</li>
	 * <li>If param imageUrl is blank then just set image to set on failure
	 * image</li>
	 * <li>If param imageUrl same as current then skip action</li>
	 * </ol>
	 * <ol>
	 * <b>Steps</b>
	 * <li>Set the current image tag</li>
	 * <li>Show the spinner</li>
	 * <li>Hide the image</li>
	 * <li>Load the target image size if is not defined</li>
	 * <li>Display the image by using {@link ImageLoader} with target image
	 * size</li>
	 * </ol>
	 * 
	 * @param imageUrl
	 */
	public void setImageUrl(final String imageUrl) {
		// Null clears the image. A blank URL shows the failure image only if one is set; otherwise
		// nothing changes, including the tag. A URL equal to the tag, ignoring case, is skipped,
		// even while it is still loading.
		if (imageUrl == null)
			setImageDrawable(null);
		else if (StringUtils.isBlank(imageUrl)) {
			if (onFailImage > 0)
				setImageResource(onFailImage);
		} else if (!StringUtils.equalsIgnoreCase(ObjectUtils.toString(image.getTag()), imageUrl)) {
			// The tag is set before loading because the listener compares the result's URI with
			// it.
			image.setTag(imageUrl);
			spinner.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);

			// Computed once from the current size, which is 0 before layout. It stays cached until
			// setLayoutParams replaces it.
			if (imageSize == null)
				imageSize = ImageSizeUtils.defineTargetSizeForView(image, getWidth(), getHeight());

			ImageLoader.getInstance().loadImage(imageUrl, imageSize, listener);
		}
	}

	/**
	 * Sets the layout params of target view
	 * 
	 * @param params
	 */
	@Override
	public void setLayoutParams(final ViewGroup.LayoutParams params) {
		// Null params are ignored completely.
		if (params != null) {
			super.setLayoutParams(params);
			if (!isInEditMode()) {
				// Existing FrameLayout params on the inner image are kept. The target size is
				// always recomputed from the requested width and height.
				if (!(image.getLayoutParams() instanceof FrameLayout.LayoutParams))
					image.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER));
				imageSize = ImageSizeUtils.defineTargetSizeForView(image, params.width, params.height);
			}
		}
	}

	/**
	 * Sets the status listener
	 * 
	 * @param listener
	 */
	public void setListener(final SuperImageViewListener listener) {
		customListener = listener;
	}

	/**
	 * Sets the image resource to be the image if load image failed
	 * 
	 * @param resId
	 */
	public void setOnFailedImageResource(final int resId) {
		onFailImage = resId;
	}

	/**
	 * Initialize the view with given attribute set and style resource
	 * 
	 * <ol>
	 * <li>Create the {@link RoundedImageView} with given attribute set and
	 * style</li>
	 * <li>Create the {@link ProgressBar} and set the layout params to vertical
	 * and horizontal center
	 * </ol>
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void init(final Context context, final AttributeSet attrs, final int defStyle) {
		// In edit mode neither child is created, so image and spinner stay null.
		if (!isInEditMode()) {
			image = new RoundedImageView(context, attrs, defStyle);
			spinner = new ProgressBar(context);
			spinner.setIndeterminate(true);
			spinner.setVisibility(View.GONE);
			spinner.setLayoutParams(spinnerParams);

			// The spinner is added first, so the image is drawn above it.
			addView(spinner);
			addView(image);

			// No tag, so the first setImageUrl always loads.
			image.setTag(null);
		}
	}

	/**
	 * Listener for view state
	 */
	public interface SuperImageViewListener extends OnComplete<Boolean> {}
}
