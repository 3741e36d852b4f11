/*
 * Callbacks for a scheduled process failing or completing; both default to no-ops.
 */
package com.selvovo.hub.process;

import com.selvovo.hub.error.ApplicationError;

public interface ScheduledProcessListener {

    default void scheduledProcessFailed(String processId, ApplicationError error) {

    }

    default void scheduledProcessCompleted(String processId) {

    }

}
