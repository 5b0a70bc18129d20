/*
 * Backs a pager of eleven pages, each holding a grid of CrazyNana tiles taken from one
 * CrazyNanasList. A lock image is drawn over a page when that world's level is above the user's
 * world level. The user's level is read once, in the constructor, from App.sharedPreferences, so a
 * later change needs a new adapter. getTabView builds the icon-and-background view for one tab,
 * sized from the screen width.
 */
package adapter;

import activity.CrazyNanasActivity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import classes.CrazyNana;
import classes.CrazyNanasList;

import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

	int myworldLevel;
	private Context mContext;
	ArrayList<CrazyNanasList> arr;

	public CustomPagerAdapter(CrazyNanasActivity context, ArrayList<CrazyNanasList> nanas) {
		mContext = context;
		arr = nanas;
		// The level defaults to "1" when the key is missing, and parseInt throws if the stored
		// string is not an integer.
		myworldLevel=Integer.parseInt(App.sharedPreferences.getString("userWorldLevel","1"));
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		// The position indexes arr directly and getCount is fixed at 11, so arr needs at least
		// eleven lists.
		ArrayList<CrazyNana> modelObject =arr.get(position).getNanasList();


		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.row_crazy_pager, collection, false);

		ImageView imageView = (ImageView) layout.findViewById(R.id.locked_img);
		// The lock overlay spans the full screen width and is 1.21 times that tall, 1306 px at a
		// width of 1080.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(App.screenWidth, (int) (1.21*App.screenWidth));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(layoutParams);

		// With a user level of 3, worlds 1 to 3 are open and world 4 shows the lock.
		int level=Integer.parseInt(arr.get(position).getWorldLevel());

		// Lock overlay is shown for worlds above the user's level
		imageView.setVisibility(myworldLevel>=level? View.GONE : View.VISIBLE);


		GridView gridView = (GridView) layout.findViewById(R.id.gridview_crazy);

		CrazyAdapter adapter;

		// Each page instantiation builds a new CrazyAdapter over that world's list.
		adapter = new CrazyAdapter(mContext, modelObject);


		gridView.setAdapter(adapter);
		// The page is added to the container and the same object is returned, because
		// isViewFromObject matches pages by identity.
		collection.addView(layout);
		return layout;

	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		// The key object passed here is the page view returned by instantiateItem, so it can be
		// removed directly.
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return 11;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public View getTabView(int position) {
		View v = LayoutInflater.from(mContext)
				.inflate(R.layout.row_crazy_tab, null);
		ImageView icon = (ImageView) v.findViewById(R.id.img);
		ImageView bg = (ImageView) v.findViewById(R.id.bg_img);

		// The tab icon is a centred square 7.7% of width wide (83 px at 1080); the background is
		// 10.8% wide and 1.111 times that tall (116x129 px), aligned bottom-centre.
		RelativeLayout.LayoutParams   layoutParams = new RelativeLayout.LayoutParams((int) (App.screenWidth *0.077),
				(int)(App.screenWidth * 0.077));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		icon.setLayoutParams(layoutParams);

		layoutParams = new RelativeLayout.LayoutParams((int) (App.screenWidth *0.108),
				(int)(App.screenWidth * 0.108*1.111));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bg.setLayoutParams(layoutParams);

		return v;
	}
}
