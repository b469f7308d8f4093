/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * ConnectionCloseEvent: the link to the reader was closed, by the app (success) or by a failure.
 */
package com.newland.mtype;

public class ConnectionCloseEvent {

    private final Throwable exception;

    public ConnectionCloseEvent(Throwable exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public Throwable getException() {
        return exception;
    }
}
