// Stand-in for the Facebook SDK's GraphRequest (a sign-in service that is not served here): no
// network. The Graph answers on the main thread from the one local profile the stand-in holds: "me"
// gives that profile in every field it has (the requested "fields" are not filtered), "me/friends"
// an empty friend list; without an access token (not signed in), or for any other path, the
// response has no JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String PROFILE = "{\"id\":\"100000000000001\",\"name\":\"Local Player\","
            + "\"email\":\"local.player@example.com\",\"gender\":\"female\",\"birthday\":\"01/15/1990\","
            + "\"picture\":{\"data\":{\"url\":\"\"}}}";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (accessToken == null) {
                return null;
            } else if (path.equals("me")) {
                return new JSONObject(PROFILE);
            } else if (path.equals("me/friends")) {
                return new JSONObject("{\"data\":[]}");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
