// Stand-in for the Facebook SDK's CallbackManager (a sign-in service that is not served here): the
// activity hands it its results (onActivityResult); the result of a request code a callback was
// registered for (the login's, by LoginManager.registerCallback) goes to that callback.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public final class CallbackManager {

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
