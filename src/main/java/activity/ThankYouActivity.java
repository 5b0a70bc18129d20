/*
 * Shows a thank-you image with a single button that closes the screen. The custom font is applied
 * to the whole layout, and both views then get sizes computed from the screen dimensions in place
 * of the XML values.
 */
package activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

public class ThankYouActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        Button save_it = (Button) findViewById(R.id.save_it);
        // Button width is 42.03% of screen width and its height 29% of that; a top margin of 71.2%
        // of screen height places it, centered horizontally.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.4203), (int) (App.screenWidth * 0.4203 * 0.29));
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutParams.setMargins(0, (int) (App.screenHeight * 0.712), 0, 0);
        save_it.setLayoutParams(relativeLayoutParams);
        // Image is 76.6% of screen width with a 0.754 height-to-width ratio, e.g. 827 by 623 px on
        // a 1080 px wide screen.
        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.766), (int) (App.screenWidth * 0.766 * 0.754));
        relativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        findViewById(R.id.img).setLayoutParams(relativeLayoutParams2);
        save_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
