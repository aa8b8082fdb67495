// Stand-in for Facebook SDK 3's UiLifecycleHelper: ties an activity's StatusCallback to the active
// session. onCreate makes a new active session when there is none; from onResume to onPause the
// callback hears the active session's state changes (also of a session made active meanwhile,
// e.g. by LoginButton). Sign-in happens in-process, so onActivityResult and onSaveInstanceState
// have nothing to do.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UiLifecycleHelper {

    private static final List<UiLifecycleHelper> RESUMED = new ArrayList<UiLifecycleHelper>();

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
        }
        synchronized (RESUMED) {
            if (!RESUMED.contains(this)) {
                RESUMED.add(this);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
        synchronized (RESUMED) {
            RESUMED.remove(this);
        }
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
        onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Moves the resumed helpers' callbacks from the old active session to the new one. */
    static void activeSessionChanged(Session previous, Session current) {
        List<UiLifecycleHelper> helpers;
        synchronized (RESUMED) {
            helpers = new ArrayList<UiLifecycleHelper>(RESUMED);
        }
        for (UiLifecycleHelper helper : helpers) {
            if (previous != null) {
                previous.removeCallback(helper.callback);
            }
            if (current != null) {
                current.addCallback(helper.callback);
            }
        }
    }
}
