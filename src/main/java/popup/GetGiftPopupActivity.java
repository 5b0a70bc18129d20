/*
 * Shows a gift message in an untitled, non-cancelable Dialog with a transparent background, laid
 * over this AppCompatActivity. The text comes from the "messege" extra, starting at its first
 * space and keeping that space: "You got 5" becomes " got 5", and a string with no space is shown
 * whole because Math.max turns -1 into 0. The button asks App.getIntent for a target intent built
 * from the "pushType" and "actionOnParamID" extras and starts it. It then dismisses the dialog and
 * finishes the activity.
 */
package popup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

public class GetGiftPopupActivity extends AppCompatActivity{
	/**
	 * Kept as a field so the button listener can reach it and dismiss it.
	 */
	Dialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

	    dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With cancel disabled, the back key does not close the dialog, so the button is the only
		// way out that this code offers.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.activity_get_gift_popup);
        UIUtils.applyCustomFont(dialog.findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

		// The same params object is given to both warp and warp_all, so both are 71.5% by 34.7% of
		// the screen and centered.
		RelativeLayout.LayoutParams warpParams = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.715),(int)(App.screenHeight * 0.347));
		warpParams.addRule(RelativeLayout.CENTER_IN_PARENT);


		((RelativeLayout)dialog.findViewById(R.id.warp)).setLayoutParams(warpParams);
		((RelativeLayout)dialog.findViewById(com.selrelix.library.R.id.warp_all)).setLayoutParams(warpParams);

        ((TextView)dialog.findViewById(R.id.txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.029));
        ((TextView)dialog.findViewById(R.id.txt)).setPadding((int) (App.screenWidth * 0.08), (int) (App.screenHeight * 0.19), (int) (App.screenWidth * 0.08), 0);

        ((TextView)dialog.findViewById(R.id.txt_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        ((TextView)dialog.findViewById(R.id.txt_2)).setText(getIntent().getStringExtra("messege").substring(Math.max(0, getIntent().getStringExtra("messege").indexOf(" "))));
        ((TextView)dialog.findViewById(R.id.txt_2)).setPadding((int) (App.screenWidth * 0.08), 0, (int) (App.screenWidth * 0.08), 0);




		// Height is 22.3% of width: on a 1080 px wide screen the button is 460 px wide and 102 px
		// tall, sitting 1.77% of the screen height above the bottom.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.426),  (int) (App.screenWidth * 0.426 * 0.223) );
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.setMargins(0, 0, 0, (int)(App.screenHeight * 0.0177));
		TextView continu_btn =(TextView)dialog.findViewById(R.id.great_btn);
		continu_btn.setLayoutParams(buttonParams);
        continu_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        continu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push type and parameter ID from this activity's own intent decide which
                // screen opens next.
                Intent intent = App.getIntent(getIntent().getStringExtra("pushType"), getIntent().getStringExtra("actionOnParamID"));
                startActivity(intent);
                // The dialog is closed before its owning activity finishes.
                dialog.dismiss();
                finish();

            }
        });
        
		// The guard keeps show from being called on a dialog that is already visible.
		if(!dialog.isShowing())
			dialog.show();
	}

}
