/*
 * Stand-in for the Facebook SDK's graph request: the "me" request answers, on the main thread, with
 * the signed-in account (id, name, first_name, last_name, email) of the token it is given.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Nothing is sent and the fields parameter is ignored: the device account's token gets all
     * five fields and any other token an empty object, unlike the SDK's network call.
     */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            if (FacebookSdk.USER_ID.equals(token.getUserId())) {
                me.put("id", FacebookSdk.USER_ID);
                me.put("name", FacebookSdk.FIRST_NAME + " " + FacebookSdk.LAST_NAME);
                me.put("first_name", FacebookSdk.FIRST_NAME);
                me.put("last_name", FacebookSdk.LAST_NAME);
                me.put("email", FacebookSdk.EMAIL);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
