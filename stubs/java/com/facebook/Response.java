// Stand-in for Facebook SDK 3's Response: the outcome of a Request; getError() is null on success.
package com.facebook;

public class Response {

    private final Exception error;

    Response(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
