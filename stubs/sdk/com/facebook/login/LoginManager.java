// Stand-in for Facebook login (not the project's own code). No Facebook service is reached: it
// signs in one local account of its own, with a stable id, name and token, and answers on the
// main thread. A test or the console's facebook cancel sets refuseNext to make the next login
// fail as if the user cancelled it. Prints "facebook: ..." lines.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public interface Callback {
        void onSuccess(AccessToken accessToken);

        void onError(String message);
    }

    public static boolean refuseNext = false;
    private static final String USER_ID = "100000000000001";
    private static final String USER_NAME = "Local Facebook User";

    public static void logIn(Activity activity, final Callback callback) {
        final boolean refuse = refuseNext;
        refuseNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refuse) {
                    System.out.println("facebook: login cancelled");
                    callback.onError("Facebook login was cancelled.");
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-" + USER_ID, USER_ID));
                System.out.println("facebook: logged in " + USER_ID);
                callback.onSuccess(AccessToken.getCurrentAccessToken());
            }
        });
    }

    public static void logOut() {
        // Clears only the current token; the Facebook SDK's logout also clears the current
        // profile.
        AccessToken.setCurrentAccessToken(null);
        System.out.println("facebook: logged out");
    }

    /** The logged-in user's profile (id, name, email, link, picture as a JSON text), or null. */
    public static JSONObject me() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return null;
        }
        try {
            // The picture goes into the profile as the text of its JSON object, where the Graph
            // API returns it as a nested object.
            JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1/facebook/" + USER_ID + ".png"));
            return new JSONObject().put("id", USER_ID).put("name", USER_NAME).put("email", USER_ID + "@facebook.local")
                    .put("link", "http://127.0.0.1/facebook/" + USER_ID).put("picture", picture.toString()).put("installed", "true");
        } catch (JSONException e) {
            return null;
        }
    }
}
