/*
 * ViewPager adapter that shows one full-screen image for each drawable ID. Pages are created in
 * instantiateItem and removed in destroyItem. The page view itself is the key object, so
 * isViewFromObject compares by identity.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.selrelix.nanasapp.App;

public class TutorialAdapter extends PagerAdapter {

	private Context mContext;
	private int[] mDrawableIDs;
	
	public TutorialAdapter(Context context, int[] drawableIDs) {
		mContext = context;
		mDrawableIDs = drawableIDs;
	}

	/**
	 * Sizes each page to App.screenWidth by App.screenHeight and adds it at index 0. The cast
	 * requires parent to be a ViewPager, and every call sets the pager's background to yellow
	 * again.
	 */
	public Object instantiateItem(ViewGroup parent, int position) {

		ImageView view = new ImageView(mContext);
		view.setBackgroundResource(mDrawableIDs[position]);
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		int deviceWidthInPixels = App.screenWidth;
		int deviceHeightInPixels = App.screenHeight;

		((ViewPager) parent).addView(view, 0, new LayoutParams(deviceWidthInPixels, deviceHeightInPixels));
		((ViewPager) parent).setBackgroundColor(Color.YELLOW);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return mDrawableIDs.length;
	}

	@Override 
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
