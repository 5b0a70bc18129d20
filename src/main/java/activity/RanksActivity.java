/*
 * Shows the rank list screen. The header and back arrow are sized from fractions of
 * App.screenWidth and App.screenHeight, two star images are sized to keep their proportions, and a
 * ListView is filled by RanksAdapter. The back arrow only finishes this activity, returning to
 * whichever screen started it.
 */
package activity;

import adapter.RanksAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

public class RanksActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_ranks);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // The header height is 7.8% of the screen height with a 3.3% top margin. With the
        // translucent status flag set above, content can extend under the status bar, and this
        // margin moves the header down from the top edge.
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.078));
        params0.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
        header.setLayoutParams(params0);

        TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // Each term is truncated before the two are added; with screenHeight 1920 the height is 44
        // + 38 = 82 px.
        RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04),
                (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        relativeParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(relativeParams1);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain finish, so leaving here does not take the profile screen's route of
                // restarting CameraActivity.
                RanksActivity.this.finish();
            }
        });
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) findViewById(R.id.stars1_img).getLayoutParams();
        params1.width = (int) (App.screenWidth * 0.903);
        params1.bottomMargin = (int) (App.screenHeight * 0.024);
        // The height is the same width times 0.031, so the strip keeps its shape; with screenWidth
        // 1080 it is 975 by 30 px.
        params1.height = (int) (App.screenWidth * 0.903 * 0.031);
        findViewById(R.id.stars1_img).setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.stars2_img).getLayoutParams();
        params2.width = (int) (App.screenWidth * 0.903);
        params2.topMargin = (int) (App.screenHeight * 0.024);
        params2.height = (int) (App.screenWidth * 0.903 * 0.031);
        findViewById(R.id.stars2_img).setLayoutParams(params2);

        // Only the context and 0 are passed, so the rows come from the adapter itself and not from
        // data built here.
        RanksAdapter adapter = new RanksAdapter(RanksActivity.this, 0);
        ListView list = (ListView) findViewById(R.id.lst);
        list.setAdapter(adapter);

    }
}
