// Stand-in for the Facebook SDK's FacebookCallback (a sign-in service that is not served here): the
// outcome of a login, delivered through CallbackManager.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
