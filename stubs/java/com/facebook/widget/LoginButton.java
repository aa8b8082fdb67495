// Stand-in for Facebook SDK 3's LoginButton: a Button that signs the local user in or out. A tap
// opens the active session for the local user (making a new active session first when there is
// none or it is closed), or closes it when it is open; the session's status callbacks hear the
// change. The read permissions are kept; the local user grants them all. The label shows
// "Log in" or "Log out".
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSession();
            }
        });
        updateLabel();
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<String>(permissions);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLabel();
    }

    private void toggleSession() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            if (session == null || session.isClosed()) {
                session = new Session(getContext());
                Session.setActiveSession(session);
            }
            session.openForLocalUser();
        }
        updateLabel();
    }

    private void updateLabel() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in");
    }
}
