package com.selvovo.hub.notification.state;

import java.util.Optional;

/**
 * Holds one state for the whole instance; each store replaces the previous value rather than
 * keeping a history.
 */
public interface NotificationStateStorageService {

    /**
     * @return notification state for this tasktop instance.
     */
    Optional<NotificationState> retrieve();

    /**
     * Store the given notification state. Overrides any previously stored state.
     */
    void store(NotificationState state);

}
