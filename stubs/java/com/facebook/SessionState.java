// Stand-in for Facebook SDK 3's SessionState: the states a sign-in session goes through here
// (created, opened for the local user, closed).
package com.facebook;

public enum SessionState {
    CREATED(false, false),
    OPENED(true, false),
    CLOSED(false, true);

    private final boolean opened;
    private final boolean closed;

    SessionState(boolean opened, boolean closed) {
        this.opened = opened;
        this.closed = closed;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return closed;
    }
}
