/*
 * Shows a three-page tutorial in a ViewPager with a skip image that is replaced by a start button
 * on the last page. Either control stores Tutorial_viewd as true. When started with "SignUp" equal
 * to 1, it then routes to the Terms of Service if they are not yet accepted, else to location
 * setup or the camera, or it fetches GetNanasAssets and picks the download, profile or camera
 * screen from the result. Without that extra, both controls act as back.
 */
package activity;

import adapter.TutorialAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import web.GetNanasAssets;

public class TutorialActivity extends BaseActivity {

	/**
	 * The skip control, visible on every page but the last.
	 */
	ImageView imageView;
	/**
	 * The start button, visible only on the last page.
	 */
	Button imageView2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_tutorial);

		
		imageView = (ImageView) findViewById(R.id.skip_button);
		// The layout params from the XML are edited in place; the cast requires the skip image's
		// parent to be a RelativeLayout.
		RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		pars.width = (int) (App.screenWidth*0.152);
		// The height is 0.375 of the width: at a width of 1080 the image is 164x61 px.
		pars.height = (int) (App.screenWidth*0.152*0.375);
		pars.rightMargin = (int) (0.04*App.screenWidth);
		pars.topMargin = (int) (App.screenHeight*0.06);
		
		imageView.setLayoutParams(pars);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The flag is written first, so later screens see the tutorial as viewed.
				App.sharedPreferences.edit().putBoolean("Tutorial_viewd", true).commit();
				int isSign = getIntent().getIntExtra("SignUp", 0);
				if(isSign==1){
				if(!App.sharedPreferences.getBoolean("TOS_AGREEMENT", false)) {
					String url="https://tos-host.example/TextFile/tos_en.htm";
						// The fixed English TOS page is passed with "SignUp" 1 so TosActivity
						// shows its accept and decline buttons.
						startActivity(new Intent(TutorialActivity.this, TosActivity.class).putExtra("SignUp", 1).putExtra("url",url).putExtra("header",getResources().getString(R.string.tos)));
					overridePendingTransition(R.anim.enter,R.anim.exit);
					finish();
					return;
				}

				LocationManager locationManager = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
				boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				// Same routing as TosActivity's accept: GPS off, then no last known location, then
				// assets already downloaded.
				if(!statusOfGPS){
					TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, AllowLocationActivity.class));
					TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
					finish();
					return;
				}else if(App.getLastKnownLocation()==null){
					TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, AllowLocationActivity.class).putExtra("permission", "yes"));
					TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
					dissmissProgress();
					finish();
					return;
				}else if(App.isDownloaded){
					App.isLoadingNanas = false;
					App.closeCameraAcyivity();
					TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, CameraActivity.class));
					TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
					finish();
					return;
				}
				
			
			displayLoading(-1);
			
			
			// Unlike TosActivity, a result longer than two characters is checked first, so the
			// download screen takes priority over profile entry.
			new WebExecutor(TutorialActivity.this, new GetNanasAssets(), new OnComplete<String>() {

				
				@Override
				public void complete(String result) {
					dissmissProgress();
					if(result.length()>2){
						TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, DownloadActivity.class).putExtra("json",result));
						TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
						finish();
					}else if(App.sharedPreferences.getString("userDateOfBirth", "0001-01-01").equals("0001-01-01")){
						TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, AboutYouActivity.class).putExtra("SignUp", 1));
						TutorialActivity.this.finish();
					}else if(!App.sharedPreferences.getBoolean("Tutorial_viewd", false)){
						TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, TutorialActivity.class).putExtra("SignUp", 1));
						TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
						finish();
					}else{
						App.isLoadingNanas = false;
						App.closeCameraAcyivity();
						TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, CameraActivity.class));
						TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
						finish();
					}
				}
			}).showProgress(false).onError( new OnError() {
				
				@Override
				public void error(String e) {
					dissmissProgress();
				}
			}).execute();
				}else{
					
					// Outside sign-up, skipping just returns to the previous screen.
					onBackPressed();
				}
			}
			});
		
		
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		par.setMargins(0, (int) (App.screenHeight*0.772), 0, 0);
		par.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// At 1080x1920 the start button is 718x105 px, its height 0.147 of its width, with a top
		// margin of 1478 px.
		par = new RelativeLayout.LayoutParams((int) (App.screenWidth*0.665), (int) (App.screenWidth*0.665*0.147));
		
		par.setMargins(0, (int) (App.screenHeight*0.77), 0, 0);
		par.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		imageView2 = (Button) findViewById(R.id.lets_button);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
		imageView2.setTypeface(tf);
		// The text size is a float in pixels: 57.6 px at a height of 1920.
		imageView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.03));
		imageView2.setLayoutParams(par);
		imageView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// This handler routes like the skip handler but has no last-known-location check,
				// and its completion only chooses between the download and camera screens.
				App.sharedPreferences.edit().putBoolean("Tutorial_viewd", true).commit();
				int isSign = getIntent().getIntExtra("SignUp", 0);
				if(isSign==1){
				if(!App.sharedPreferences.getBoolean("TOS_AGREEMENT", false)) {
				
					String url="https://tos-host.example/TextFile/tos_en.htm";
				
						startActivity(new Intent(TutorialActivity.this, TosActivity.class).putExtra("SignUp", 1).putExtra("url",url).putExtra("header",getResources().getString(R.string.tos)));
						overridePendingTransition(R.anim.enter,R.anim.exit);
						finish();
					return;
				}
				LocationManager locationManager = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
				boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				// GPS off leads to AllowLocationActivity without the "permission" extra.
				if(!statusOfGPS){
					TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, AllowLocationActivity.class));
					TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
					finish();
					return;
				}else if(App.isDownloaded){
					App.isLoadingNanas = false;
					App.closeCameraAcyivity();
					TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, CameraActivity.class));
					TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
					finish();
					return;
				}
			
			displayLoading(-1);
			new WebExecutor(TutorialActivity.this, new GetNanasAssets(), new OnComplete<String>() {

				@Override
				public void complete(String result) {
					dissmissProgress();
					// A result longer than two characters is passed on as "json" to the download
					// screen; anything shorter opens the camera.
					if(result.length()>2){
						TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, DownloadActivity.class).putExtra("json",result));
						TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
						
						finish();
					}else{
						App.isLoadingNanas = false;
						App.closeCameraAcyivity();
						TutorialActivity.this.startActivity(new Intent(TutorialActivity.this, CameraActivity.class));
						
						TutorialActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
						
						finish();
					}
					
				}
			}).showProgress(false).onError( new OnError() {
				
				@Override
				public void error(String e) {
					dissmissProgress();
				}
			}).execute();
				}else{
					
					// Outside sign-up, the start button just returns to the previous screen.
					onBackPressed();
				}
			}
		});
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter gets three drawables, so the page indices are 0 to 2.
		viewPager.setAdapter(new TutorialAdapter(this, new int[]{R.drawable.tutorial_page_1,R.drawable.tutorial_page_2,R.drawable.tutorial_page_3}));
		// The skip button is swapped for the start button on the last page
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			

			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the index of the leftmost visible page, so the start button shows
				// only once page 2 fills the view, and the skip image returns as soon as page 1
				// starts to show.
				if(position==2){
					imageView.setVisibility(View.GONE);
					imageView2.setVisibility(View.VISIBLE);
				}else{
					imageView2.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
			
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The settings item in this menu is consumed without any action.
		getMenuInflater().inflate(R.menu.tutorial, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
	}
}
