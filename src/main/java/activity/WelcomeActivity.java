/*
 * Shows a welcome screen with three buttons: one opens account creation, one opens the
 * returning-user screen, and one signs the user up through a Facebook login. The Facebook path
 * runs from the login callback to takeProfile's Graph request, then a BitmapTask download of the
 * profile picture, a saved image file, the AuthenticateFaceBook and GetUserDetails calls, and
 * finally a choice of next screen from stored preferences and GPS state. The three buttons are
 * disabled while that chain runs. The failure branches shown turn them back on and dismiss the
 * progress display.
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

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BitmapTask;
import com.selrelix.nanasapp.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

import web.AuthenticateFaceBook;
import web.GetNanasAssets;
import web.GetUserDetails;

/**
 * Entry screen that sizes its widgets from App.screenWidth and App.screenHeight, so the same
 * proportions hold on any screen size.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Shared by the click handlers and every asynchronous callback below, which disable or
     * re-enable all three together so no second flow starts while one is running.
     */
    Button register, register_whis, welcome_back;
    /**
     * Receives the login result only because onActivityResult forwards each activity result to it.
     */
    CallbackManager callbackManager;
    LoginManager loginManager;

    /**
     * Set when login succeeds, but takeProfile reads AccessToken.getCurrentAccessToken() rather
     * than this field.
     */
    AccessToken accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Makes the status bar translucent so the layout can draw behind it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The callback is registered before any button can start a login, so a result can never
        // arrive before its handler exists.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                // Continues the sign-up by fetching the profile. The buttons stay disabled until
                // that chain ends.
                takeProfile();
            }

            @Override
            public void onError(FacebookException error) {
                showToast(error.getMessage());
                // An SDK error re-enables the buttons so the user can retry or pick another
                // option.
                register_whis.setEnabled(true);
                register.setEnabled(true);
                welcome_back.setEnabled(true);
                dissmissProgress();
            }

            @Override
            public void onCancel() {
                // Cancelling the Facebook dialog puts the screen back in its idle state, the same
                // as an error but with no message.
                register.setEnabled(true);
                welcome_back.setEnabled(true);
                register_whis.setEnabled(true);
                dissmissProgress();
            }
        });
        setContentView(R.layout.activity_welcome);
        register = (Button) findViewById(R.id.register);
        // Width and height are fractions of the screen; on a 1080x1920 screen this gives a 725x167
        // px button.
        LinearLayout.LayoutParams layoutParamsbutton = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.672), (int) (App.screenHeight * 0.087));
        // The large top margin pushes the button stack down. On a 1920 px tall screen it is 516 px
        // on top and 20 px below.
        layoutParamsbutton.setMargins(0, (int) (App.screenHeight * 0.269), 0,
                (int) (App.screenHeight * 0.0108));
        register.setLayoutParams(layoutParamsbutton);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the plain account-creation screen. No login state is touched here.
                startActivity(new Intent(WelcomeActivity.this
                        , CreateUserActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        register_whis = (Button) findViewById(R.id.register_whis);
        // Same size as the first button, but with no top margin, so it sits directly under the
        // register button.
        LinearLayout.LayoutParams layoutParamsbutton2 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.672), (int) (App.screenHeight * 0.087));
        layoutParamsbutton2.setMargins(0, 0, 0,
                (int) (App.screenHeight * 0.0108));
        register_whis.setLayoutParams(layoutParamsbutton2);
        register_whis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons are disabled first so repeated taps cannot start parallel
                // logins while the dialog is up.
                register.setEnabled(false);
                welcome_back.setEnabled(false);
                register_whis.setEnabled(false);
                displayLoading(-1);
                // Logs out any current Facebook session so the next call runs a fresh login with
                // the listed read permissions.
                loginManager.logOut();
                try {
                    // The result comes back through onActivityResult into callbackManager and then
                    // to the callback registered in onCreate.
                    loginManager.logInWithReadPermissions(WelcomeActivity.this, new ArrayList<>(Arrays.asList("public_profile", "email", "user_birthday")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        welcome_back = (Button) findViewById(R.id.welcome_back);
        // Reuses the same LayoutParams instance as register_whis, so an edit to
        // layoutParamsbutton2 changes both buttons.
        welcome_back.setLayoutParams(layoutParamsbutton2);
        welcome_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this
                        , WelcomeBackActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        // Text size is given in raw pixels as a share of screen height: 0.033 of 1920 px is about
        // 63 px.
        register.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.033));
        register_whis.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.033));
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.033));
        // Each call loads the font from assets separately, so all three buttons share the same
        // face.
        register.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        register_whis.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ImageView logo = (ImageView) findViewById(R.id.logo);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // Margins are worked out from the screen size, but the logo is hidden on the next line.
        layoutParams.setMargins((int) (App.screenWidth * 0.044), (int) (App.screenHeight * 0.375), 0, 0);
        logo.setLayoutParams(layoutParams);
        logo.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the Facebook login result never reaches the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the logged-in user's profile with the current token and drives the rest of the
     * sign-up chain from the async Graph callback.
     */
    public void takeProfile() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted
                            (JSONObject object, GraphResponse response) {
                        // Reads the body from the response rather than the object parameter. A
                        // null body goes to the toast branch at the end.
                        JSONObject json = response.getJSONObject();
                        try {
                            String id;
                            String userEmail;
                            String userFullName;
                            String gender;
                            String birthday;
                            if (json != null) {
                                // Fails early when the token or the picture data is missing
                                AccessToken.getCurrentAccessToken().getToken().toString();
                                // Missing optional fields become empty strings, so only a missing
                                // picture or token ends the flow early.
                                id = json.has("id") ? json.getString("id") : "";
                                json.getJSONObject("picture").getJSONObject("data").getString("url");
                                userFullName = json.has("name") ? json.getString("name") : "";
                                userEmail = json.has("email") ? json.getString("email") : "";
                                // Maps the gender string to a code: "female" gives "2", "male"
                                // gives "1", and any other value or a missing field gives "0".
                                if (json.has("gender")) {
                                    if (json.getString("gender").equals("female"))
                                        gender = "2";
                                    else if (json.getString("gender").equals("male"))
                                        gender = "1";
                                    else
                                        gender = "0";
                                } else {
                                    gender = "0";
                                }
                                birthday = json.has("birthday") ? json.getString("birthday") : "";
                                // Builds the picture URL from the profile id at a fixed 400x400
                                // size rather than using the picture URL in the response.
                                URL image_value = new URL("https://graph.facebook.com/" + id + "/picture?type=large&width=400&height=400");
                                // BitmapTask is handed to a new Thread, and it reports the image
                                // bytes to onFinish or the failure to onError.
                                new Thread(new BitmapTask(image_value, new BitmapTask.Callback() {
                                    // Copies the profile values into the callback. Birthday and
                                    // the file are read straight from the enclosing scope.
                                    String userGender = gender;
                                    String facebookId = id;
                                    String userEmail_1 = userEmail;
                                    String userFullName_1 = userFullName;

                                    @Override
                                    public void onFinish(byte[] bitmapdata) {
                                        // The name is "User" plus a random number from 0 to 99, so
                                        // one of User0.jpg to User99.jpg in the app directory.
                                        File f = new File(StorageUtils.getAppDir() + "/"
                                                + "User" + (new Random()).nextInt(100) + ".jpg");
                                        // Write failures are only printed, and execution still
                                        // goes on to send the File object to the server.
                                        try {
                                            FileOutputStream fos = new FileOutputStream(f);
                                            try {
                                                fos.write(bitmapdata);
                                                fos.flush();
                                                fos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                        // Sign-up payload for AuthenticateFaceBook. The keys are
                                        // the names that call expects, and "SignUp" marks this as
                                        // a registration.
                                        HashMap<String, Object> data = new HashMap<>();
                                        data.put("FaceBookId", facebookId);
                                        data.put("userEmail", userEmail_1);
                                        data.put("userFullName", userFullName_1);
                                        data.put("userGender", userGender);
                                        data.put("userDateOfBirth", birthday);
                                        data.put("ImageFile", f);
                                        data.put("SignUp", "true");
                                        new WebExecutor(WelcomeActivity.this, new AuthenticateFaceBook(data, FirebaseAnalytics.getInstance(WelcomeActivity.this)), new OnComplete<String>() {
                                            @Override
                                            public void complete(String obj) {
                                                // Goes on only when activity_2's class is
                                                // WelcomeActivity, so nothing runs further if that
                                                // check fails.
                                                if (activity_2.getClass().getName().equals(WelcomeActivity.class.getName())) {
                                                    // A reply of exactly "true" means the login was
                                                    // accepted. Any other reply is shown as the text of
                                                    // an alert dialog.
                                                    if (obj.equals("true")) {
                                                        // Fetches the user's details before routing, so the
                                                        // preference checks below read values filled in by
                                                        // GetUserDetails.
                                                        new WebExecutor(WelcomeActivity.this, new GetUserDetails(), new OnComplete<Boolean>() {
                                                            @Override
                                                            public void complete(Boolean obj) {
                                                                // The checks run in order, and the first one that
                                                                // fails picks the screen. "0001-01-01" is the
                                                                // default, so a missing or sentinel birth date sends
                                                                // the user to AboutYouActivity first.
                                                                if (App.sharedPreferences.getString("userDateOfBirth", "0001-01-01").equals("0001-01-01")) {
                                                                    // Passes the saved picture's path so the next screen
                                                                    // can use the downloaded image.
                                                                    startActivity(new Intent(WelcomeActivity.this, AboutYouActivity.class).putExtra("SignUp", 1).putExtra("imagePath", f.getPath()));
                                                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                    dissmissProgress();
                                                                    finish();
                                                                } else if (!App.sharedPreferences.getBoolean("TOS_AGREEMENT", false)) {
                                                                    String url = "https://app.example/TextFile/tos_en.htm";
                                                                    startActivity(new Intent(WelcomeActivity.this, TosActivity.class).putExtra("SignUp", 1).putExtra("url", url).putExtra("header", getResources().getString(R.string.tos)));
                                                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                    dissmissProgress();
                                                                    finish();
                                                                } else if (!App.sharedPreferences.getBoolean("Tutorial_viewd", false)) {
                                                                    dissmissProgress();
                                                                    startActivity(new Intent(WelcomeActivity.this, TutorialActivity.class).putExtra("SignUp", 1));
                                                                    finish();
                                                                } else if (!((LocationManager) App.appContext.
                                                                        getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(
                                                                        LocationManager.GPS_PROVIDER)) {
                                                                    startActivity(new Intent(WelcomeActivity.this, AllowLocationActivity.class));
                                                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                    dissmissProgress();
                                                                    finish();
                                                                } else {
                                                                    // Once every step is done, asks for the asset list
                                                                    // to decide between downloading assets and opening
                                                                    // the camera.
                                                                    new WebExecutor(WelcomeActivity.this, new GetNanasAssets(), new OnComplete<String>() {
                                                                        @Override
                                                                        public void complete(String json) {
                                                                            dissmissProgress();
                                                                            // A reply of two characters or fewer, such as "[]",
                                                                            // means nothing to download, so the camera opens
                                                                            // directly.
                                                                            if (json.length() > 2) {
                                                                                startActivity(new Intent(WelcomeActivity.this, DownloadActivity.class).putExtra("json", json));
                                                                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                                finish();
                                                                            } else {
                                                                                // Clears the loading flag and closes any open camera
                                                                                // activity before a new CameraActivity is started.
                                                                                App.isLoadingNanas = false;
                                                                                App.closeCameraAcyivity();
                                                                                startActivity(new Intent(WelcomeActivity.this,
                                                                                        CameraActivity.class));
                                                                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                                finish();
                                                                            }
                                                                        }
                                                                    }).showProgress(false).onError(new OnError() {
                                                                        @Override
                                                                        public void error(String msg) {
                                                                            // A failed asset request leaves the user here with
                                                                            // the buttons usable again.
                                                                            dissmissProgress();
                                                                            register.setEnabled(true);
                                                                            welcome_back.setEnabled(true);
                                                                            register_whis.setEnabled(true);
                                                                        }
                                                                    }).execute();
                                                                }
                                                            }
                                                        }).showProgress(false).onError(new OnError() {
                                                            @Override
                                                            public void error(String msg) {
                                                                dissmissProgress();
                                                                register.setEnabled(true);
                                                                welcome_back.setEnabled(true);
                                                                register_whis.setEnabled(true);
                                                            }
                                                        }).execute();
                                                    } else {
                                                        // Runs on the UI thread because the dialog and the
                                                        // button states are touched from this callback.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                register.setEnabled(true);
                                                                welcome_back.setEnabled(true);
                                                                register_whis.setEnabled(true);
                                                                dissmissProgress();
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        WelcomeActivity.this);
                                                                // Shows the server's rejection text as given. The OK
                                                                // button only closes the dialog.
                                                                builder.setMessage(obj)
                                                                        .setPositiveButton(android.R.string.yes,
                                                                                new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                    }
                                                                                }).show();
                                                            }
                                                        });

                                                    }
                                                }
                                            }
                                        }).showProgress(false).onError(new OnError() {
                                            @Override
                                            public void error(String msg) {
                                                // Unlike the other branches, only the button changes
                                                // are posted with runOnUiThread, while
                                                // dissmissProgress is called directly.
                                                dissmissProgress();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        register.setEnabled(true);
                                                        welcome_back.setEnabled(true);
                                                        register_whis.setEnabled(true);
                                                    }
                                                });

                                            }
                                        }).execute();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed picture download ends the flow before any
                                        // request goes to the server.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                register.setEnabled(true);
                                                welcome_back.setEnabled(true);
                                                register_whis.setEnabled(true);
                                                dissmissProgress();
                                            }
                                        });
                                    }
                                })).start();
                            } else {
                                // A response with no JSON body ends the flow with a generic toast
                                // and restores the buttons.
                                showToast("error");
                                dissmissProgress();
                                register.setEnabled(true);
                                welcome_back.setEnabled(true);
                                register_whis.setEnabled(true);
                            }
                        } catch (Exception e) {
                            register.setEnabled(true);
                            welcome_back.setEnabled(true);
                            register_whis.setEnabled(true);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The picture field must be requested because the parsing code above throws when it is
        // missing.
        parameters.putString("fields", "id,birthday,email,name,picture,gender"); // Parámetros que pedimos a facebook
        request.setParameters(parameters);
        // Runs asynchronously, so takeProfile returns at once and the rest happens in onCompleted.
        request.executeAsync();
    }

}
