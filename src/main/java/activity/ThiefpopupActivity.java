/*
 * Shows a popup built from a push message about a robbery attempt and offers to dismiss it or go
 * to ThiefActivity. onCreate sizes and wires the views first, then reads the "messege" and
 * "pushType" extras. It closes at once when pushType is missing. Otherwise it splits the message
 * text into a leading name and the rest, and the revenge button forwards the result on.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

public class ThiefpopupActivity extends Activity {

	/**
	 * Filled from the intent extras. messege is then cut down to the part after the name, and that
	 * shorter text is what the revenge button forwards.
	 */
	String messege,pushType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_thiefpopup);


		// At 1080 x 1920 px the box is 1000 x 635 px, since 0.9268 * 1080 = 1000.9 and 0.331 *
		// 1920 = 635.5.
		RelativeLayout.LayoutParams RL = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.9268), (int)(App.screenHeight * 0.331));
		RL.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.ll_popup).setLayoutParams(RL);

		UIUtils.applyCustomFont(findViewById(R.id.ll_popup), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

		((TextView)findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.034));
		((TextView)findViewById(R.id.txt_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
		((Button)findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.022));
		((Button)findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.022));
		
		findViewById(R.id.txt_1).setPadding((int) (App.screenWidth * 0.05), (int) (App.screenHeight*0.085), (int)(App.screenWidth * 0.05), 0);
		findViewById(R.id.txt_2).setPadding((int) (App.screenWidth * 0.149), 0, (int)(App.screenWidth * 0.149), 0);

		LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams( (int) ( App.screenWidth*0.371), (int) ((App.screenWidth*0.371)*0.224));
		LL.gravity = Gravity.CENTER;
		LL.rightMargin = (int) (App.screenWidth*0.015);
		findViewById(R.id.save_it).setLayoutParams(LL);
		findViewById(R.id.save_it).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes the popup without doing anything else.
				finish();
			}
		});
		
		LinearLayout.LayoutParams LL1 = new LinearLayout.LayoutParams( (int) ( App.screenWidth*0.371), (int) ((App.screenWidth*0.371)*0.224));
		LL1.gravity = Gravity.CENTER;
		findViewById(R.id.lets_revenge).setLayoutParams(LL1);
		findViewById(R.id.lets_revenge).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// getIntent is read at click time, so actionOnParamID is passed on unchanged.
				Intent intent  = new Intent(getApplicationContext(), ThiefActivity.class).
				putExtra("actionOnParamID", getIntent().getStringExtra("actionOnParamID")).
				putExtra("messege", messege).
				putExtra("pushType", pushType);
				startActivity(intent);
				finish();
			}
		});
		
		
		messege = getIntent().getStringExtra("messege");
		pushType = getIntent().getStringExtra("pushType");
		// The listeners above are already attached, but returning here stops the split below from
		// running on a null type.
		if(pushType  == null)
		{
			finish();
			return;
		}
		
		TextView name_tv = (TextView) findViewById(R.id.txt_1);
		TextView message_tv = (TextView) findViewById(R.id.txt_2);
		// Split the push text into the sender's name and the rest of the message
		String name;
		// The text must contain the keyword, or indexOf returns -1 and substring throws. For
		// "Player1 robbed you", name is "Player1 " with its trailing space, and messege becomes
		// "robbed you". Any type other than "attacksucceeded" splits at "tried" instead.
		if(pushType.equals("attacksucceeded"))
		{
			name = messege.substring(0,messege.indexOf("robbed"));
			messege = messege.substring(messege.indexOf("robbed"));
		}else{
			name = messege.substring(0,messege.indexOf("tried"));
			messege = messege.substring(messege.indexOf("tried"));
		}
		
		
		name_tv.setText(name);
		message_tv.setText(messege);
		
	}

}
