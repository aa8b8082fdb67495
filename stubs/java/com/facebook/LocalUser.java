// The local user of the Facebook SDK 3 stand-in: the identity a session signs in as, since there is
// no sign-in service. Id: a random number made on first use and kept in this install's shared
// preferences (file "facebook_stand_in", key "local_user_id"). Name: the system property
// "user.name". No birthday or profile link.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public final class LocalUser {

    private static final String PREFS = "facebook_stand_in";
    private static final String KEY_ID = "local_user_id";

    private LocalUser() {
    }

    /** Host hook: the local user as a GraphUser (the same id on every call for this install). */
    public static synchronized GraphUser get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            long n = new SecureRandom().nextLong() & Long.MAX_VALUE;
            id = String.valueOf(100000000000000L + n % 900000000000000L);
            prefs.edit().putString(KEY_ID, id).commit();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", System.getProperty("user.name", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphUser(json);
    }
}
