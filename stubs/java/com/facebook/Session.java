// Stand-in for Facebook SDK 3's Session: a sign-in session for the local user (see LocalUser).
// There is no sign-in service: opening a session signs the local user in at once. One session is
// the active one for the process; it lasts until closed or until the process ends. Each state
// change calls the session's StatusCallbacks on the caller's thread.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        Session previous;
        synchronized (Session.class) {
            previous = activeSession;
            activeSession = session;
        }
        if (previous != session) {
            UiLifecycleHelper.activeSessionChanged(previous, session);
        }
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    /** Signs the local user in: a created session becomes OPENED. Used by LoginButton. */
    public void openForLocalUser() {
        if (state == SessionState.CREATED) {
            setState(SessionState.OPENED);
        }
    }

    /** Signs out: the session becomes CLOSED for good. */
    public void closeAndClearTokenInformation() {
        if (state != SessionState.CLOSED) {
            setState(SessionState.CLOSED);
        }
    }

    Context getContext() {
        return context;
    }

    synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        List<StatusCallback> toCall;
        synchronized (this) {
            state = newState;
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        for (StatusCallback callback : toCall) {
            callback.call(this, newState, null);
        }
    }
}
