/*
 * Callback for activity results, passed request code, result code and data.
 */
package com.selrelix.library.controller;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
