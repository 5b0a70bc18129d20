/*
 * Turns a push message into an alert shown over an activity with no content of its own. Every way
 * out of the alert finishes that activity, and only OK first starts the screen App.getIntent
 * builds from the push extras.
 */
package activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selrelix.nanasapp.App;

/**
 * Popup for a push message of no special type (extras messege, pushType, actionOnParamID): OK
 * opens the notifications, Cancel only closes.
 */
public class MyDialog extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setMessage(getIntent().getStringExtra("messege"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(App.getIntent(getIntent().getStringExtra("pushType"),
								getIntent().getStringExtra("actionOnParamID")));
						finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}
}
