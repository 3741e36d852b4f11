package com.selvovo.connector.microsoft.projectserver.crud;

import java.util.UUID;

/**
 * Provides cancelling of a job by its id.
 */
public interface JobCanceler {
    /**
     * The id is the job's UUID as queued on the server; what happens when the job has already
     * finished depends on the implementation.
     */
    void cancelJob(UUID jobUid);
}
