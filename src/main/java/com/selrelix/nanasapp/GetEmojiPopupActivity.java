/*
 * Displays the activity_get_emoji_popup layout and adds nothing beyond standard AppCompat activity
 * setup.
 */
package com.selrelix.nanasapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class GetEmojiPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_emoji_popup);
    }
}
