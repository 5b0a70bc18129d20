// Stand-in for the Facebook SDK's GraphResponse (a sign-in service that is not served here): the
// answer of a GraphRequest; its JSON is null when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
