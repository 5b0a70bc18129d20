/*
 * Shows a full-screen popup describing a user's rank. onCreate inflates the layout and sizes
 * nearly every view as a fraction of App.screenWidth or App.screenHeight. It then calls
 * setContentPage, which reads the intent extras and sets myIndex, and only afterwards builds the
 * rank and total texts, because those index string arrays and RenksGlobals.ranksImageArr with
 * myIndex. The close button simply finishes the activity.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import utils.RenksGlobals;

public class ProfileRankPopupActivity extends Activity {

	/**
	 * Zero-based rank index, taken from the "userWorldLevel" extra minus one. It indexes
	 * ranks_types, ranks_message, ranksImageArr and ranksBorderImageMainArr, so the level must lie
	 * between 1 and the length of those arrays.
	 */
	private int myIndex;
	private TextView name_tv;
	private SuperImageView profile_img;
	private ImageView bg_profile_img , type_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_profile_rank_popup);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/nickname.otf");
		UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), typeFace);

		new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (App.screenHeight * 0.132));


		LinearLayout popup_ll = ((LinearLayout) findViewById(R.id.popup_ll));
		// The box is 93.3% of the screen width wide and 0.957 of that width tall; a 1080 px wide
		// screen gives 1007 x 964 px, since each int cast truncates.
		RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.933),
				(int) (App.screenWidth *0.933 * 0.957));
		params_close.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_close.setMargins(0, (int) (App.screenHeight*0.16), 0, 0);

		popup_ll.setLayoutParams(params_close);

		// Despite its local name, this is the name_tv view; it is kept in the field so
		// setContentPage can fill it.
		TextView welcome_back = ((TextView) findViewById(R.id.name_tv));
		welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (App.screenHeight * 0.05));

		typeFace = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
		welcome_back.setTypeface(typeFace);
		name_tv = welcome_back;

		// The avatar frame is 35.7% by 35.4% of the screen width, just large enough for the 35.4%
		// border image set below.
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams((int)(App.screenWidth*0.357),(int)(App.screenWidth*0.354));
	    lp.gravity = Gravity.CENTER;
		findViewById(R.id.profile_rl).setLayoutParams(lp);

	    profile_img = (SuperImageView) findViewById(R.id.profile_img);
	    bg_profile_img = (ImageView) findViewById(R.id.bg_profile_img);
	    type_img= (ImageView) findViewById(R.id.type_profile_img);
	    
	    // The avatar is 34% square and inset 1% from the top-left, so it sits inside the 35.4%
	    // border drawn by bg_profile_img.
	    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int)(App.screenWidth*0.34),(int)(App.screenWidth*0.34));
	    lp1.leftMargin = lp1.topMargin = (int) (App.screenWidth*0.01);
	    lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    findViewById(R.id.profile_img).setLayoutParams(lp1);
	    
	    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(App.screenWidth*0.354),(int)(App.screenWidth*0.354));
	    lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    findViewById(R.id.bg_profile_img).setLayoutParams(lp2);
	    
	    // The small rank badge is pinned to the frame's bottom-right corner and lifted by 0.7% of
	    // the screen height.
	    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int)(App.screenWidth*0.109),(int)(App.screenWidth*0.109));
	    lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    lp3.bottomMargin = (int) (App.screenHeight*0.007);
	    findViewById(R.id.type_profile_img).setLayoutParams(lp3);

	    findViewById(R.id.rank_ll).setPadding((int) (App.screenWidth*0.127), (int) (App.screenHeight*0.01), 0, 0);
	    findViewById(R.id.total_ll).setPadding((int) (App.screenWidth*0.127), 0, 0, 0);

	    // This one LayoutParams object is given to both rank_img and total_img, so the two icons
	    // always share size, margin and gravity.
	    lp= new LinearLayout.LayoutParams((int)(App.screenWidth*0.12),(int)(App.screenWidth*0.12));
	    lp.rightMargin = (int) (App.screenWidth*0.027);
	    lp.gravity = Gravity.CENTER_VERTICAL;

	    findViewById(R.id.rank_img).setLayoutParams(lp);
	    findViewById(R.id.total_img).setLayoutParams(lp);
	    
	    ((TextView)findViewById(R.id.rank_tv1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.03));
	    ((TextView)findViewById(R.id.total_tv1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.03));
	    ((TextView)findViewById(R.id.rank_tv2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.02));
	    ((TextView)findViewById(R.id.close_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.04));

	    
	    RelativeLayout.LayoutParams lp4= new RelativeLayout.LayoutParams((int)(App.screenWidth*0.599),(int)(App.screenWidth*0.599*0.22));
	    lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    // The offset is the popup box height (width * 0.933 * 0.957) plus 13% of the screen
	    // height; for 1080 x 1920 that is 964.3 + 249.6, truncated to 1213 px.
	    lp4.topMargin = (int) (App.screenWidth*0.933*0.957 + App.screenHeight*0.13);
	    findViewById(R.id.close_btn).setLayoutParams(lp4);

	    findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    // This must run before the texts below, because it assigns myIndex; without it every
	    // lookup would use index 0.
	    setContentPage();
	    
		// The text reads "<rank> - <type> ", and the span colours everything after the first '-'
		// to the end. If R.string.rank itself contains a '-', the colouring starts earlier.
		Spannable s = new SpannableString(getResources().getString(R.string.rank) + " - " + getResources().getStringArray(R.array.ranks_types)[myIndex] + " ");
	    s.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), s.toString().indexOf("-")+1, s.toString().length(), 0);
		((TextView)findViewById(R.id.rank_tv1)).setText(s);
		((TextView)findViewById(R.id.rank_tv2)).setText(getResources().getStringArray(R.array.ranks_message)[myIndex]);
		findViewById(R.id.rank_img).setBackgroundResource(RenksGlobals.ranksImageArr[myIndex]);
		
		
		// If the "userNanas" extra is missing, string concatenation appends the word "null".
		s = new SpannableString(getResources().getString(R.string.total_nanas_caought) + " - " + getIntent().getStringExtra("userNanas"));
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), s.toString().indexOf("-")+1, s.toString().length(), 0);
		((TextView)findViewById(R.id.total_tv1)).setText(s);

		
	}

	private void setContentPage() {
		// Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
		// so the caller must always pass it; level 1 maps to index 0.
		myIndex = Integer.parseInt(getIntent().getStringExtra("userWorldLevel")) - 1;
		profile_img.setImageUrl(getIntent().getStringExtra("ImageFile"));
		bg_profile_img.setBackgroundResource(RenksGlobals.ranksBorderImageMainArr[myIndex]);
		type_img.setBackgroundResource(RenksGlobals.ranksImageArr[myIndex]);
		name_tv.setText(getIntent().getStringExtra("userFullName"));

	}
	
}
