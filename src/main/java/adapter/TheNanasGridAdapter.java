/*
 * Shows a grid of nana images loaded from URLs and opens a screen for the tapped one. If the
 * adapter was built with a non-null UserID, the tap starts NanasSurpriseActivity for a result with
 * App.SURPRPRISE_INTENT and passes UserID. Otherwise it starts NanasActivity. Both receive the
 * tapped item's ID, imageFile and name, and App.iCurrentActivity is set to 99 before either
 * starts.
 */
package adapter;

import activity.NanasActivity;
import activity.NanasSurpriseActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import classes.GridNanas;

import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.util.ArrayList;

public class TheNanasGridAdapter extends BaseAdapter {
	private Context mContext;
	private final ArrayList<GridNanas> crazyArr;
	/**
	 * Decides which screen a tap opens; null selects NanasActivity.
	 */
	String UserID;

	public TheNanasGridAdapter(Context crazyNanasActivity, ArrayList<GridNanas> nanasm, String UserID) {
		mContext = crazyNanasActivity;
		crazyArr = nanasm;
		this.UserID = UserID;
	}

	@Override
	public int getCount() {
		return crazyArr.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View grid;
		if (convertView == null) {
			grid = new View(mContext);

			grid = inflater.inflate(R.layout.row_grid_nanas, null);
			// The image is a centred square with sides 15.8% of screen width and a top margin of
			// 2% of screen height; the new_img badge below is 9.5% of width.
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (0.158 * App.screenWidth), (int) (0.158 * App.screenWidth));
			layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams2.topMargin = (int) (0.02 * App.screenHeight);

			SuperImageView img = (SuperImageView) grid.findViewById(R.id.nana_img);

			img.setLayoutParams(layoutParams2);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (0.095 * App.screenWidth), (int) (0.095 * App.screenWidth));

			grid.findViewById(R.id.new_img).setLayoutParams(layoutParams);

		} else {

			grid = convertView;
		}

		final SuperImageView img = (SuperImageView) grid.findViewById(R.id.nana_img);

		img.setImageUrl(crazyArr.get(position).getImageFile());

		// A new listener is set on each bind, so a recycled cell opens the item at its current
		// position.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				App.iCurrentActivity = 99;
				// In this branch mContext must be a BaseActivity, because startActivityForResult
				// is called on it.
				if (UserID != null) {
					((BaseActivity) mContext).startActivityForResult(new Intent(mContext, NanasSurpriseActivity.class).putExtra("ID", crazyArr.get(position).getID())
							.putExtra("imageFile", crazyArr.get(position).getImageFile()).putExtra("name", crazyArr.get(position).getName()).putExtra("UserID", UserID), App.SURPRPRISE_INTENT);
				} else {
					mContext.startActivity(new Intent(mContext, NanasActivity.class).putExtra("ID", crazyArr.get(position).getID()).putExtra("imageFile", crazyArr.get(position).getImageFile())
							.putExtra("name", crazyArr.get(position).getName()));
				}
			}
		});

		return grid;
	}
}
