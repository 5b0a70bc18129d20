// Stand-in for the Facebook SDK's login screen, FacebookActivity (a sign-in service that is not
// served here; declare it in the manifest as the SDK asks): started for result by
// LoginManager.logInWithReadPermissions, it signs in the stand-in's one local profile at once and
// answers RESULT_OK, which reaches the app's FacebookCallback through its CallbackManager.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
