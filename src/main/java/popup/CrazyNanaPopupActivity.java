/*
 * Shows a translucent-status popup holding an image loaded from the "image" intent extra. The
 * frame, the close button and the image are each sized as fractions of App.screenWidth and
 * App.screenHeight. Tapping save_it only calls onBackPressed, so it closes the activity the same
 * way the back key does.
 */
package popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

public class CrazyNanaPopupActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_crazy_nana_popup);
        // On a 1080x1920 screen the frame is (int)965.5 = 965 px wide and (int)1497.6 = 1497 px
        // tall, and the 5.6% top margin moves it down 107 px.
        RelativeLayout.LayoutParams warpParams = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.894), (int)( App.screenHeight * 0.78));
        warpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        warpParams.topMargin = (int)(App.screenHeight * 0.056);
        findViewById(R.id.warp).setLayoutParams(warpParams);

        // Both sides are computed from screenWidth, so the button stays square on any aspect
        // ratio.
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.109), (int)( App.screenWidth  * 0.109));
        saveParams.topMargin = (int)(App.screenHeight * 0.098);
        findViewById(R.id.save_it).setLayoutParams(saveParams);
        findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              onBackPressed();
            }
        });


        // The image is slightly narrower than the frame (86.7% against 89.4% of the width) and is
        // aligned to its parent's right edge.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.867), (int)( App.screenHeight * 0.78));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.crazy_nana_img).setLayoutParams(imageParams);
        ((SuperImageView)findViewById(R.id.crazy_nana_img)).setImageUrl(getIntent().getStringExtra("image"));
    }


}
