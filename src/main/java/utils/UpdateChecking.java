package utils;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.client.methods.HttpGet;
import correct.org.apache.http.client.methods.HttpRequestBase;
import correct.org.apache.http.util.EntityUtils;

/**
 * Start gate: asks the server for its time and calls back true, storing DiffFromServer, only
 * when the device clock agrees with it; a wrong clock or no answer calls back false.
 */
public class UpdateChecking {

    /**
     * Largest gap between the device clock and the server clock that still lets the app start.
     */
    public static final long MAX_CLOCK_DIFFERENCE_MS = 5 * 60 * 1000;

    public UpdateChecking(SuperActivity activity, final ICallBack callBack) {
        final String url = activity.getString(R.string.server_url) + "getServerTime";
        new WebExecutor(activity, new SuperRequest<Long>() {
            @Override
            protected HttpRequestBase getRequest() throws Exception {
                requestStr = url;
                return new HttpGet(requestStr);
            }

            @Override
            protected Long processResult(HttpResponse response) throws Exception {
                resultStr = EntityUtils.toString(response.getEntity());
                return Long.parseLong(resultStr.trim());
            }
        }, new OnComplete<Long>() {
            @Override
            public void complete(Long serverNow) {
                long diff = serverNow - System.currentTimeMillis();
                boolean agrees = Math.abs(diff) <= MAX_CLOCK_DIFFERENCE_MS;
                if (agrees) {
                    App.sharedPreferences.edit().putLong(App.DiffFromServer, diff).commit();
                }
                callBack.callbackCall(agrees);
            }
        }).showProgress(false).onError(new OnError() {
            @Override
            public void error(String error) {
                callBack.callbackCall(false);
            }
        }).execute();
    }
}
