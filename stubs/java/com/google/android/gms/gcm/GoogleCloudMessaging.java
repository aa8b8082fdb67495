// Stand-in for Google Play services' GoogleCloudMessaging: register() gives this install's push
// token, a random hex string made on the first call and kept in the app's shared preferences
// (file "gcm_stand_in", key "token"), so every later call returns the same token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** This install's token (the sender ids do not change it). */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
