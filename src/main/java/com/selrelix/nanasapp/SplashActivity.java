/*
 * Starts the app: the splash screen is laid out full-screen, a one-time clean-up of stored
 * animation files may run, and each resume may trigger an update check through UpdateChecking. A
 * passed check leads to startAct. With a stored access token, startAct loads user details and then
 * either shows BlockActivity or calls continueChecking; without a token it opens WelcomeActivity.
 * continueChecking reports installed mock-location apps and sends the user to the first unmet step
 * among profile, terms, tutorial and GPS. Once all are met, it fetches assets to choose between
 * DownloadActivity and CameraActivity. State passes through App.sharedPreferences and the fields
 * canContinue and resume.
 */
package com.selrelix.nanasapp;

import activity.AboutYouActivity;
import activity.AllowLocationActivity;
import activity.CameraActivity;
import activity.DownloadActivity;
import activity.TosActivity;
import activity.TutorialActivity;
import activity.WelcomeActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.StorageUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.List;

import utils.FasterAnimationsContainer;
import utils.ICallBack;
import utils.UpdateChecking;

import web.GetNanasAssets;
import web.GetUserDetails;
import web.SetUserSpoofMockLocation;

public class SplashActivity extends BaseActivity {

    FasterAnimationsContainer mFasterAnimationsContainer;
    ImageView logo;
    boolean onPause = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Result of the latest update check: null until the first callback arrives, then true or
     * false. onResume reads it to choose between checking again and calling startAct.
     */
    Boolean
            canContinue;
    /**
     * False until the first onResume completes, so only the first resume always runs the update
     * check.
     */
    private boolean resume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.isErrorWasOpen = false; // an error screen of an earlier run does not stop this start


        Window w = getWindow();
        // The translucent status bar lets the splash layout draw underneath it.
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_splash);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ImageView start_page = (ImageView) findViewById(R.id.start_page);
        // The start image is sized to App.screenWidth by App.screenHeight, so it fills the screen
        // whatever size the layout gives it.
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(App.screenWidth, App.screenHeight);
        start_page.setLayoutParams(r);

        // Replaces this thread's StrictMode policy with one that detects nothing, so disk or
        // network access on it is no longer flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // remove the animation images of the old version once, and reset the stored assets so they are downloaded again
        try {
            // Runs only when the installed versionCode is exactly 30 and deleteOldImages is unset.
            // The flag is written even if deleting fails, so the clean-up runs again only after
            // the preferences are cleared, as the logout path below does. A lookup failure from
            // getPackageInfo lands in the outer catch.
            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode == 30 && !App.sharedPreferences.getBoolean("deleteOldImages", false)) {
                File mydir = new File(StorageUtils.getAppDir() + "/animationFiles");
                try {
                    if (mydir.exists() && mydir.isDirectory()) {
                        String[] children = mydir.list();
                        // A null from list() or a failing delete ends in the empty catch, and both
                        // preference writes below still happen.
                        for (int i = 0; i < children.length; i++) {
                            new File(mydir, children[i]).delete();
                        }
                    }
                } catch (Exception e) {
                }
                App.sharedPreferences.edit().putBoolean("deleteOldImages", true).commit();
                App.sharedPreferences.edit().putString("NanasAssets", "").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        logo = (ImageView) findViewById(R.id.logo);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins((int) (App.screenWidth * .044), (int) (App.screenHeight * .93), 0, 0);


    }

    /**
     * Continues from a passed update check, but only while activity_2 has exactly the class
     * SplashActivity. Because class names are compared, a subclass or any other screen does not
     * match, and then nothing happens.
     */
    protected void startAct() {
        try {
            if (activity_2.getClass().getName().equals(SplashActivity.class.getName()))
            {
                if (App.sharedPreferences.getString("accessToken", "").length() > 0) {
                    displayLoading(-1);
                    new WebExecutor(this, new GetUserDetails(), new OnComplete<Boolean>() {
                        public void complete(Boolean result) {
                            // The token is read again after GetUserDetails. If it is now empty,
                            // the splash restarts in a cleared task, and that run takes the
                            // WelcomeActivity branch below.
                            if (App.sharedPreferences.getString("accessToken", "").isEmpty()) {
                                startActivity(new Intent(SplashActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                finish();
                            } else {
                                String statusBlock = App.sharedPreferences.getString("UserSpoofDetection","0");
                                // A stored status of "100" or "200" opens BlockActivity, with
                                // isBlocked true only for "200"; request code 11 is matched in
                                // onActivityResult. Any other value, including the default "0",
                                // goes straight to continueChecking.
                                if(statusBlock.equals("100")||statusBlock.equals("200"))
                                    startActivityForResult(new Intent(SplashActivity.this,BlockActivity.class).putExtra("isBlocked",statusBlock.equals("200")),11);
                                else
                                    continueChecking();
                            }
                        }
                    }).onError(new OnError() {
                        @Override
                        public void error(String errorMessage) {
                            // On failure only the progress is closed and no screen opens, so the
                            // user stays on the splash.
                            dissmissProgress();
                        }
                    }).execute();
                } else {
                    startActivity(new Intent(this, WelcomeActivity.class));
                    finish();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any exception in the flow above, such as activity_2 being null, ends here with a
            // prompt for the Phone permission. Yes opens this app's settings page; No closes the
            // splash.
            new AlertDialog.Builder(this)
                    .setMessage("Please turn on Phone permission")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }
    @Override
    protected void onPause() {
        onPause = true;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from BlockActivity carries on with continueChecking; any other result
        // leaves the user on the splash.
        if (requestCode == 11 && RESULT_OK == resultCode){
        continueChecking();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checks run in a fixed order: missing birth date, unaccepted terms, unseen tutorial, GPS
     * off, then the asset request. Each failing check opens one screen and finishes the splash. A
     * later step is reached only when all earlier ones pass, so reordering changes which screen a
     * user sees first.
     */
    private void continueChecking() {
        List<String> fake = App.getListOfFakeLocationApps(this);
        String statusBlock = App.sharedPreferences.getString("UserSpoofDetection","0");
        // True when the list holds an app other than this package. For example,
        // ["com.selrelix.nanasapp"] gives false, ["x"] gives true, and any two entries give true
        // even if one is this package, since && binds tighter than ||.
        if (fake.size() > 0 && ( fake.size() == 1 && !fake.get(0).equals("com.selrelix.nanasapp") || fake.size() > 1)){
                App.isSpoof = true;
            // The report is sent without progress and its result is ignored; the routing below
            // does not wait for it.
            new WebExecutor(this, new SetUserSpoofMockLocation(), new OnComplete<String>() {
                @Override
                public void complete(String result) {
                }
            }).showProgress(false).execute();
        }
        // A missing birth date and the stored value "0001-01-01" are treated alike and open
        // AboutYouActivity with SignUp 1.
        if (App.sharedPreferences.getString("userDateOfBirth", "0001-01-01").equals("0001-01-01")) {
            startActivity(new Intent(this, AboutYouActivity.class).putExtra("SignUp", 1));
            finish();
            dissmissProgress();
        } else if (!App.sharedPreferences.getBoolean("TOS_AGREEMENT", false)) {
            String url;
            url = "https://app.example/TextFile/tos_en.htm";
            dissmissProgress();
            startActivity(new Intent(SplashActivity.this, TosActivity.class).putExtra("SignUp", 1).putExtra("url", url).putExtra("header", getResources().getString(R.string.tos)));
            finish();
        } else {
            if (!App.sharedPreferences.getBoolean("Tutorial_viewd", false)) {
                dissmissProgress();
                startActivity(new Intent(SplashActivity.this, TutorialActivity.class).putExtra("SignUp", 1));
                finish();
            } else {
                LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked, so an enabled network provider alone still
                // leads to AllowLocationActivity.
                boolean providerEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!providerEnabled) {
                    dissmissProgress();
                    startActivity(new Intent(this, AllowLocationActivity.class));
                    finish();
                } else {
                    // Assets are requested only with a non-empty token and while
                    // Config.isErrorWasOpen is false; otherwise this method ends without opening a
                    // screen.
                    if (!App.sharedPreferences.getString("accessToken", "").equals("") && !Config.isErrorWasOpen) {
                        new WebExecutor(this, new GetNanasAssets(), new OnComplete<String>() {
                            @Override
                            public void complete(String result) {
                                dissmissProgress();
                                // A null result is handled as a lost session. The values to keep
                                // are read before clear() and written back after it, since
                                // clearing would lose them. Only Tutorial_viewd, NanasAssets and
                                // the GCM device token survive, while the access token and birth
                                // date are wiped.
                                if (result == null) {
                                    showToast("Unauthorized");
                                    App.isDownloaded = false;
                                    String json = App.sharedPreferences.getString("NanasAssets", "");
                                    Boolean tutorial = App.sharedPreferences.getBoolean("Tutorial_viewd", false);
                                    App.sharedPreferences.edit().clear().commit();
                                    App.sharedPreferences.edit().putBoolean("Tutorial_viewd", tutorial).commit();
                                    App.sharedPreferences.edit().putString("NanasAssets", json).commit();
                                    String tokenGCM = Config.getPreferences().getGCMDeviceToken();
                                    Config.getPreferences().clear();
                                    Config.getPreferences().setGCMDeviceToken(tokenGCM);
                                    App.iCurrentActivity = 1;
                                    // Restarting in a new, cleared task drops this splash too.
                                    // Once its update check passes, the new splash finds no token
                                    // and opens WelcomeActivity.
                                    startActivity(new Intent(SplashActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                } else {
                                    // A result longer than five characters goes to
                                    // DownloadActivity as json. Anything shorter goes to
                                    // CameraActivity; for example, "[]" has length 2.
                                    if (result.length() > 5) {
                                        startActivity(new Intent(SplashActivity.this, DownloadActivity.class).putExtra("json", result));
                                        overridePendingTransition(R.anim.rotate_out, R.anim.rotate_in);
                                        finish();
                                    } else {
                                        App.isLoadingNanas = false;
                                        App.closeCameraAcyivity();
                                        startActivity(new Intent(SplashActivity.this, CameraActivity.class));
                                        overridePendingTransition(R.anim.rotate_out, R.anim.rotate_in);
                                        finish();
                                    }
                                }
                            }
                        }).showProgress(false).onError(new OnError() {
                            @Override
                            public void error(String errorMessage) {
                                dissmissProgress();
                                // An error message containing "null result" gets the same logout
                                // and restart as a null result above.
                                if (errorMessage.contains("null result")) {
                                    showToast("Unauthorized");
                                    App.isDownloaded = false;
                                    String json = App.sharedPreferences.getString("NanasAssets", "");
                                    Boolean tutorial = App.sharedPreferences.getBoolean("Tutorial_viewd", false);
                                    App.sharedPreferences.edit().clear().commit();
                                    App.sharedPreferences.edit().putBoolean("Tutorial_viewd", tutorial).commit();
                                    App.sharedPreferences.edit().putString("NanasAssets", json).commit();
                                    String tokenGCM = Config.getPreferences().getGCMDeviceToken();
                                    Config.getPreferences().clear();
                                    Config.getPreferences().setGCMDeviceToken(tokenGCM);
                                    App.iCurrentActivity = 1;
                                    startActivity(new Intent(SplashActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                } else {
                                    // For other errors, a Location permission dialog appears only
                                    // when App.getLastKnownLocation() is null. With a known
                                    // location nothing is shown, and the splash stays.
                                    if (App.getLastKnownLocation() == null)
                                        new AlertDialog.Builder(SplashActivity.this)
                                                .setMessage("Please turn on Location permission")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                        intent.setData(uri);
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .show();
                                }
                            }
                        }).showProgress(false).execute();
                    }
                }
            }
        }
    }



    /**
     * Runs UpdateChecking and stores its answer in canContinue before acting on it. The answer is
     * used only if this activity is not finishing and activity_2 still has the class
     * SplashActivity. True calls startAct; false shows a time error dialog whose reload button
     * starts a new check. Exceptions thrown while handling the answer are swallowed.
     */
    public void updateChecking() {
        new UpdateChecking(this,
                new ICallBack() {
                    @Override
                    public void callbackCall(Boolean result) {
                        canContinue = result;
                        try {
                            if (!SplashActivity.this.isFinishing() && activity_2.getClass().getName().equals(SplashActivity.class.getName())) {
                                if (result) {
                                    startAct();
                                } else {
                                    new AlertDialog.Builder(SplashActivity.this)
                                            .setTitle(getResources().getString(R.string.time_error))
                                            .setPositiveButton(getResources().getString(R.string.reload),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            updateChecking();
                                                            dialogInterface.dismiss();
                                                        }
                                                    })
                                            .show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // The first resume always checks. Later resumes act only when App.isInBackground is true:
        // with no answer yet another check runs, true calls startAct again, and false does
        // nothing.
        if (!resume) {
            updateChecking();
        } else {
            if (App.isInBackground)
                if (canContinue == null)
                    updateChecking();
                else if (canContinue)
                    startAct();
        }
        // Set after the branch so the first call takes the check path above.
        resume = true;
        super.onResume();
    }

}
