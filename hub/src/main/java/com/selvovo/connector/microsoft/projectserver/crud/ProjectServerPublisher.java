/*
 * Runs queued REST actions against one Project Server project inside a check-out, then publishes
 * and checks the project in, waiting on the server job queue between steps. Callers either pass
 * one callable to publish, or queue several with queueAction and run them all with
 * publishQueuedActions. If any step fails, a second publish and check-in is tried with a no-op
 * retrier before the error is rethrown. In every case where check-out returned normally, a final
 * step reads the project and force-checks it in if it is still checked out. The queue is plain
 * per-instance state with no locking.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectServerCheckinPublishResponse;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectServerRestProjectResponse;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectServerPublisher<T> {
    private final SharePointDigestRestClient restClient;
    private final ProjectServerJobRetrier jobRetrier;
    /**
     * Pending actions in FIFO order; because the drain loop peeks until empty, an action queued by
     * a running action also runs in the same drain.
     */
    private final Queue<Callable<T>> actionQueue = new LinkedList<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectServerPublisher.class);

    public ProjectServerPublisher(SharePointDigestRestClient mspsRestClient, ProjectServerJobRetrier jobRetrier) {
        restClient = mspsRestClient;
        this.jobRetrier = jobRetrier;
    }

    /**
     * The new callable goes to the tail, so the returned value is its own result, while any
     * actions queued earlier run first under the same check-out; null if the callable returns
     * null.
     */
    @Nullable
    public T publish(Callable<T> callable, String jobDescription) {
        queueAction(callable);
        return publishFromQueue(jobDescription);
    }

    public void queueAction(Callable<T> runnable) {
        // A null action is rejected here with a NullPointerException rather than failing later
        // during the drain.
        actionQueue.add(Preconditions.checkNotNull(runnable));
    }

    /**
     * The last action's result is discarded; with nothing queued no check-out or publish happens
     * at all.
     */
    public void publishQueuedActions(String jobDescription) {
        publishFromQueue(jobDescription);
    }

    @Nullable
    private T publishFromQueue(String jobDescription) {
        // An empty queue skips the whole check-out, publish and check-in round trip.
        if (actionQueue.isEmpty()) {
            return null;
        }
        return performPublishFromQueue(jobDescription);
    }

    @VisibleForTesting
    @Nullable
    T performPublishFromQueue(String jobDescription) {
        // Check-out runs before the try, so if it throws, neither the recovery publish nor the
        // finally check-in runs.
        checkOutProject();
        T lastResult = null;
        try {
            // Each action is removed before it is called, so a throwing action is gone while
            // actions behind it stay queued for the next publish.
            while (actionQueue.peek() != null) {
                lastResult = actionQueue.remove().call();
            }
            // Jobs started by the actions are awaited with the caller's retrier before the publish
            // is sent.
            waitForEmptyQueue(jobRetrier, jobDescription);
            publishAndCheckInProject(ProjectServerJobRetrier.getDefault());
            return lastResult;
        } catch (Exception e) {
            LOGGER.warn("Failed to publish and check-in project due to an error: {}", e.getMessage());
            // Recovery attempt with a no-op retrier; if this call throws, its exception replaces
            // the original one.
            publishAndCheckInProject(ProjectServerJobRetrier.getNoOp());
            // Runtime exceptions come back unchanged, so the message is only used when a checked
            // exception is wrapped.
            throw rethrow("Failed to publish changes to project the second time.", e);
        } finally {
            // Check-in failures here are only logged, so they never hide the result or the
            // exception above.
            forceCheckInProjectIfCheckedOut();
        }
    }

    private void checkOutProject() {
        try {
            restClient.doPostNoPayload("/ProjectServer/Projects('{#project}')/checkOut", Void.class);
        } catch (ConnectorException e) {
            // Errors are told apart by substring of the message; this one is logged and swallowed,
            // so the actions still run.
            if (e.getMessage().contains("CSOMUnknownUser")) {
                LOGGER.warn("Failed to check out project: project is already checked out", e);
            } else if (!isProjectCheckedOutToOtherUser(e)) {
                // to clean up
                softCheckInProjectIfCheckedOut();
                // Before rethrowing, a soft (non-forced) check-in releases the project if it shows
                // as checked out; when another user holds it, it is rethrown untouched.
                throw e;
            } else {
                throw e;
            }
        }
    }

    private boolean isProjectCheckedOutToOtherUser(ConnectorException e) {
        return e.getMessage().contains("ProjectCheckedoutToOtherUser");
    }

    @VisibleForTesting
    void publishAndCheckInProject(ProjectServerJobRetrier retrier) {
        publishProjectCallable();
        waitForEmptyQueue(retrier, "Publish and Check In Project");
        // Always a forced check-in, after the publish job has left the queue.
        checkInProject(true);
    }

    @VisibleForTesting
    void checkInProject(boolean forceCheckIn) {
        // For example forceCheckIn true gives ".../Draft/checkIn(true)"; the {#project}
        // placeholder is left for the client to fill.
        String path = String.format("/ProjectServer/Projects('{#project}')/Draft/checkIn(%s)",
                String.valueOf(forceCheckIn));
        ProjectServerCheckinPublishResponse response = restClient.doPostNoPayload(path,
                ProjectServerCheckinPublishResponse.class);
        // A null response passes a null job to the wait.
        ProjectServerEmptyQueueSuspender.waitForProjectCheckin(restClient, response != null ? response.getJob() : null);
    }

    private void publishProjectCallable() {
        // The response body is not used; the publish job is awaited through waitForEmptyQueue.
        restClient.doPostNoPayload("/ProjectServer/Projects('{#project}')/Draft/publish(false)",
                ProjectServerCheckinPublishResponse.class);
    }

    private void waitForEmptyQueue(ProjectServerJobRetrier retrier, String jobDescription) {
        ProjectServerEmptyQueueSuspender.waitForEmptyQueue(restClient, retrier, jobDescription);
    }

    @VisibleForTesting
    void softCheckInProjectIfCheckedOut() {
        checkInProjectIfCheckedOut(false);
    }

    @VisibleForTesting
    void forceCheckInProjectIfCheckedOut() {
        checkInProjectIfCheckedOut(true);
    }

    private void checkInProjectIfCheckedOut(boolean forceCheckIn) {
        // The project state is read first, so no check-in is sent for a project that is not
        // checked out.
        boolean isCheckedOut = restClient
                .doGet("/ProjectServer/Projects('{#project}')", ProjectServerRestProjectResponse.class).getProject()
                .isCheckedOut();
        if (isCheckedOut) {
            try {
                checkInProject(forceCheckIn);
            } catch (ConnectorException e) {
                LOGGER.warn("Failed to check in project", e);
            }
        }
    }

    private RuntimeException rethrow(String message, Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        } else {
            return new ConnectorException(message, e);
        }
    }

}
