/*
 * Immutable holder for the instant a notification was last sent; the constructor rejects a null
 * instant with a NullPointerException.
 */
package com.selvovo.hub.notification.state;

import static com.google.common.base.Preconditions.checkNotNull;

import java.time.Instant;

public class NotificationState {

    private final Instant lastSent;

    public NotificationState(Instant lastSent) {
        this.lastSent = checkNotNull(lastSent, "Must provide lastSent");
    }

    public Instant getLastSent() {
        return lastSent;
    }
}
