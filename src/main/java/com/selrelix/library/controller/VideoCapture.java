/*
 * Records a video through VideoCaptureActivity into a temporary file in the app directory, then
 * moves it to the caller's path and reports the outcome. The constructor registers the instance
 * with the activity as a result listener, so start can be called right after it. After handling
 * request code 7894 the instance unregisters itself, so it handles one capture result.
 */
package com.selrelix.library.controller;

import android.app.Activity;
import android.content.Intent;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.utils.StorageUtils;

import java.io.File;

public class VideoCapture implements OnActivityResultListener {

    public interface MyCallback {
        void complete(Boolean success);
    }

    MyCallback callback;
    SuperActivity activity;
    String path;
    String temp;

    public VideoCapture(SuperActivity activity, String path, MyCallback callback) {
        this.activity = activity;
        this.path = path;
        // The same temporary file name is used by every instance.
        temp = StorageUtils.getAppDir() + "/temp.mp4";
        this.callback = callback;
        activity.addOnActivityResultListener(this);
    }

    public void start() {
        // The request code must match the case in onActivityResult, and the extra tells the
        // capture activity where to write.
        activity.startActivityForResult(new Intent(activity, VideoCaptureActivity.class).putExtra("temp", temp), 7894);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored and leave the listener registered.
        switch (requestCode) {
            case 7894:
                if (callback != null){
                    // Delete failures are ignored, and success is reported only when the
                    // result code is OK and the rename succeeds.
                    boolean success = false;
                    try {
                        if (resultCode == Activity.RESULT_OK)
                            success = new File(temp).renameTo(new File(path));
                        else
                            new File(temp).delete();
                    } catch (Exception e) {
                    }
                    callback.complete(success);
                }
                // Unregistering happens even when no callback was given.
                if (activity != null)
                    activity.removeOnActivityResultListener(this);
                break;
        }
    }
}
