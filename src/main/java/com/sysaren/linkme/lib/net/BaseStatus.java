package com.sysaren.linkme.lib.net;

/**
 * A request's outcome: successful when it carries no throwable.
 */
public class BaseStatus {

    private final Throwable throwable;

    public BaseStatus(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
