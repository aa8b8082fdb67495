// Stand-in for Facebook SDK 3's Request: the "me" request answers with the local user (see
// LocalUser) when the session is open, else with no user and an error. executeAsync() answers on
// the main thread's looper, after the current message.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                Response response;
                if (session != null && session.isOpened()) {
                    user = LocalUser.get(session.getContext());
                    response = new Response(null);
                } else {
                    response = new Response(new IllegalStateException("Session is not open"));
                }
                if (callback != null) {
                    callback.onCompleted(user, response);
                }
            }
        });
    }
}
