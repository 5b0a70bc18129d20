package utils;

/**
 * Answer of an asynchronous check, delivered on the UI thread.
 */
public interface ICallBack {
    void callbackCall(Boolean result);
}
