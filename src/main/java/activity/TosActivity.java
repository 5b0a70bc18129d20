/*
 * Shows a web page, such as the Terms of Service, taken from the "url" extra under a header titled
 * from the "header" extra, with every size computed as a fraction of App.screenWidth or
 * App.screenHeight. When started with "SignUp" equal to 1 it also shows accept and decline
 * buttons. Accept stores TOS_AGREEMENT as true and then picks the next screen from GPS state, last
 * known location and App.isDownloaded, or from a GetNanasAssets fetch. Back is refused with a
 * dialog until TOS_AGREEMENT is true in App.sharedPreferences.
 */
package activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import utils.ObservableWebView;

import web.GetNanasAssets;

public class TosActivity extends BaseActivity{

	ObservableWebView webView;
	/**
	 * The scroll callback set up in onCreate reads both buttons, so they are fields; they are
	 * assigned further down in onCreate.
	 */
	Button decline;
	Button accept;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tos);
		
		// The status bar is translucent, so the header's top margin pushes it below the bar: at a
		// screen height of 1920 the header is 188 px tall with a 63 px top margin.
		getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
		        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout.LayoutParams headPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int) (App.screenHeight*0.098));
		headPar.setMargins(0, (int)(App.screenHeight*0.0333), 0, 0);
		header.setLayoutParams(headPar);
		
		TextView tosTitle = (TextView) findViewById(R.id.tos);
		// The size is in raw pixels, 5% of screen height: 96 px at a height of 1920.
		tosTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.05));
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
		tosTitle.setTypeface(tf);
		
		tosTitle.setText(getIntent().getStringExtra("header"));
		
		ImageView back_button = (ImageView) findViewById(R.id.back_button);
		// Each dimension is the sum of two separately truncated fractions: at 1080x1920 the width
		// is 31+43=74 px and the height is 44+38=82 px.
		RelativeLayout.LayoutParams backButtons = new RelativeLayout.LayoutParams((int)(App.screenWidth*0.0291)+(int)(App.screenWidth*0.04),(int)(App.screenHeight*0.0231)+(int)(App.screenHeight*0.02));
		backButtons.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		back_button.setPadding((int)(App.screenWidth*0.025), 0, 0, (int)(App.screenHeight*0.019));
		back_button.setLayoutParams(backButtons);

		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The click goes through onBackPressed so the agreement check still applies.
				onBackPressed();
				
			}
		});
		
		webView = (ObservableWebView) findViewById(R.id.web_view);
		// The query part is a "?" followed by Utils.getURLTimestamp(); if the "url" extra is
		// absent, the string starts with "null".
		String url=getIntent().getStringExtra("url")+"?"+Utils.getURLTimestamp();
		
		webView.loadUrl(url);
		
		
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams((int) (App.screenWidth*0.864), (int) (App.screenHeight*0.63));
	
		// The "ABOUT AND HELP" page gets a taller web view: at 1920 px it is 1564 px tall instead
		// of 1209, and 933 px wide at a width of 1080.
		if("ABOUT AND HELP".equals(getIntent().getStringExtra("header"))){
			par = new RelativeLayout.LayoutParams((int) (App.screenWidth*0.864), (int) (App.screenHeight*0.815));
		}
		
		par.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		par.addRule(RelativeLayout.BELOW, R.id.header);
		par.setMargins(0, (int) (App.screenHeight*0.005), 0, 0);
		webView.setLayoutParams(par);
		
		// Enables the buttons once the page has been scrolled near its end
		webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback(){

	        public void onScroll(int l, int t){
	        	// getContentHeight is scaled by the display density to get pixels. With content
	        	// 2000 at density 3, a view 1209 px tall and a screen 1920 px high, the offset is
	        	// floor(6000-1209-192)=4599, so the buttons are enabled once scrollY reaches 4599,
	        	// about 10% of a screen short of the end.
	        	float webViewContentHeightDp = webView.getContentHeight() * getResources().getDisplayMetrics().density;
				float observableWebViewsHeight = webView.getHeight();
		        double webViewScrollOffset = Math.floor(webViewContentHeightDp - observableWebViewsHeight - (App.screenHeight*0.1));
		        
				// Nothing disables the buttons again, so once enabled they stay enabled.
				if (webViewScrollOffset <= webView.getScrollY()) {

					
					decline.setEnabled(true);
					decline.setAlpha(1);
				
					
					accept.setEnabled(true);
					accept.setAlpha(1);
					
					
				}
	            
	            
	        }
	    });
		
		
		LinearLayout.LayoutParams agreePar2;
		LinearLayout.LayoutParams agreePar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// This layout is looked up through the library's R class, not the app's, and gets a left
		// margin of 5.5% of screen width.
		agreePar.setMargins((int) (App.screenWidth*0.055), 0, 0, 0);
		
		LinearLayout layout = (LinearLayout) findViewById(com.selrelix.library.R.id.email);
		layout.setLayoutParams(agreePar);
		
		agreePar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		agreePar.setMargins((int) (App.screenWidth*0.009), 0, 0, 0);
		TextView text = (TextView) findViewById(R.id.email_v);
		text.setLayoutParams(agreePar);
		
		LinearLayout ll_buttons = (LinearLayout) findViewById(R.id.buttons);
		RelativeLayout.LayoutParams tlpTable = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button row sits below the web view, 1% of screen height lower.
		tlpTable.addRule(RelativeLayout.BELOW, R.id.web_view);
		tlpTable.setMargins(0, (int) (App.screenHeight*0.01), 0, 0);
		ll_buttons.setLayoutParams(tlpTable);
		
		
		// Only a "SignUp" extra of exactly 1 shows the buttons; a missing extra defaults to 0 and
		// hides them.
		int isSign = getIntent().getIntExtra("SignUp", 0);
		if(isSign==1){
			ll_buttons.setVisibility(View.VISIBLE);
		}else{
			ll_buttons.setVisibility(View.GONE);
		}
		
		// At 1080x1920 the accept button is 600x130 px with a 19 px bottom margin.
		agreePar2 = new LinearLayout.LayoutParams((int) (App.screenWidth*0.556), (int) (App.screenHeight*0.068));
		agreePar2.setMargins(0, 0, 0,  (int) (App.screenHeight*0.01));
		agreePar2.gravity=Gravity.CENTER_HORIZONTAL;
		accept = (Button) findViewById(R.id.agree);
		tf = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
		accept.setTypeface(tf);
		accept.setLayoutParams(agreePar2);
		accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					
					// commit() writes synchronously, so the flag is stored before any next screen
					// or onBackPressed reads it.
					App.sharedPreferences.edit().putBoolean("TOS_AGREEMENT", true).commit();
					LocationManager locationManager = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
					boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					
					// GPS off is checked before anything else and leads to AllowLocationActivity
					// with no extras.
					if(!statusOfGPS){
						TosActivity.this.startActivity(new Intent(TosActivity.this, AllowLocationActivity.class));
						TosActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
						TosActivity.this.finish();
						return;
					}else if(App.getLastKnownLocation()==null){
						TosActivity.this.startActivity(new Intent(TosActivity.this, AllowLocationActivity.class).putExtra("permission", "yes"));
						TosActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
						dissmissProgress();
						TosActivity.this.finish();
						return;
					}else if(App.isDownloaded){
						App.isLoadingNanas = false;
						App.closeCameraAcyivity();
						TosActivity.this.startActivity(new Intent(TosActivity.this, CameraActivity.class));
						TosActivity.this.finish();
						return;
					}
				
				// The activity's own loading indicator is shown here and dismissed in both
				// callbacks; the executor's progress display is switched off.
				displayLoading(-1);
				new WebExecutor(TosActivity.this, new GetNanasAssets(), new OnComplete<String>() {

					@Override
					public void complete(String result) {
						dissmissProgress();
						// The checks run in this order: "0001-01-01" is the default when no date
						// of birth is stored, so profile entry comes first, then the tutorial,
						// then the download screen. A result of two characters or fewer, such as
						// "[]", goes to the camera.
						if(App.sharedPreferences.getString("userDateOfBirth", "0001-01-01").equals("0001-01-01")){
							TosActivity.this.startActivity(new Intent(TosActivity.this, AboutYouActivity.class).putExtra("SignUp", 1));
							TosActivity.this.finish();
						}else if(!App.sharedPreferences.getBoolean("Tutorial_viewd", false)){
							TosActivity.this.startActivity(new Intent(TosActivity.this, TutorialActivity.class).putExtra("SignUp", 1));
							TosActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
							TosActivity.this.finish();
						}
						else if(result.length()>2){
							TosActivity.this.startActivity(new Intent(TosActivity.this, DownloadActivity.class).putExtra("json",result));
							TosActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
							TosActivity.this.finish();
						}else{
							App.isLoadingNanas = false;
							App.closeCameraAcyivity();
							TosActivity.this.startActivity(new Intent(TosActivity.this, CameraActivity.class));
							TosActivity.this.finish();
						}
						
					}
				}).showProgress(false).onError(new OnError() {
					
					@Override
					public void error(String e) {
						// On error only the indicator is removed; the user stays here and can tap
						// accept again.
						dissmissProgress();
					}
				}).execute();
				
			}
		});
		
		agreePar2 = new LinearLayout.LayoutParams((int) (App.screenWidth*0.556), (int) (App.screenHeight*0.068));
		agreePar2.gravity=Gravity.CENTER_HORIZONTAL;
		decline = (Button) findViewById(R.id.disagree);
		tf = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
		decline.setTypeface(tf);
		decline.setLayoutParams(agreePar2);
		decline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					// Declining only stores false, which leaves the user on this screen with back
					// blocked.
					App.sharedPreferences.edit().putBoolean("TOS_AGREEMENT", false).commit();
				
			}
		});
		
		decline.setEnabled(true);
		decline.setAlpha(1);
	
		
		accept.setEnabled(true);
		accept.setAlpha(1);
	}
	
	@Override
	public void onBackPressed() {
		
		// With no stored flag the default is false, so back stays blocked until accept has been
		// tapped. The dialog's button just closes it.
		if(!App.sharedPreferences.getBoolean("TOS_AGREEMENT", false)){
			 new AlertDialog.Builder(TosActivity.this).setTitle("TOS Agreement")
		    .setMessage("The app can not be used as long as you reject the Terms Of Service")
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		
		        public void onClick(DialogInterface dialog, int which) {
		        	
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		else{
		super.onBackPressed();
		// The reverse transition animates the exit in the opposite direction to the enter
		// animation.
		overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
		}
	}
}
