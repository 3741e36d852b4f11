/*
 * Blocks a Project Server operation until the project's queue has no jobs, or until the project
 * shows as checked in. Each static entry point builds a fresh instance, so the start time used for
 * logging and for the timeout message is taken per call. Both waits hand a BooleanSupplier to a
 * GuardedSuspender built with growing delays. The queue supplier re-reads the queue on each poll,
 * logs it and passes one retryable job to the caller's ProjectServerJobRetrier, while the check-in
 * supplier re-reads the project. After the queue wait the queue is read once more, and a
 * RetryOperationException is thrown if jobs remain.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.model.JobState;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectServerRestProject;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectServerRestProjectResponse;
import com.selvovo.connector.microsoft.projectserver.model.rest.Queue;
import com.selvovo.connector.microsoft.projectserver.model.rest.QueueJob;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProjectServerEmptyQueueSuspender {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectServerEmptyQueueSuspender.class);

	/**
	 * jobDescription only labels the debug lines and the timeout message.
	 */
	static void waitForEmptyQueue(SharePointDigestRestClient restCient, ProjectServerJobRetrier jobRetrier,
			String jobDescription) {
		new ProjectServerEmptyQueueSuspender(restCient, jobDescription).waitAndProcessTillQueueEmpty(jobRetrier);
	}

	/**
	 * Uses a fixed description; unlike the queue wait, no final check follows, and the boolean
	 * from the instance method is not used here.
	 */
	static void waitForProjectCheckin(SharePointDigestRestClient restCient, @Nullable QueueJob checkInJob) {
		new ProjectServerEmptyQueueSuspender(restCient, "Check In Project").waitForProjectCheckin(checkInJob);
	}

	private class ProcessQueueSupplier implements BooleanSupplier {
		private final ProjectServerJobRetrier jobRetrier;

		ProcessQueueSupplier(ProjectServerJobRetrier jobRetrier) {
			this.jobRetrier = jobRetrier;
		}

		@Override
		public boolean getAsBoolean() {
			return processQueue(jobRetrier);
		}
	}

	/**
	 * The await result is not consulted; verifyQueueEmpty decides success by reading the queue
	 * again, so a wait that ends with jobs pending ends in a RetryOperationException.
	 */
	private void waitAndProcessTillQueueEmpty(ProjectServerJobRetrier jobRetrier) {
		suspenderWithExponentialWait().await(new ProcessQueueSupplier(jobRetrier));
		verifyQueueEmpty();
	}

	/**
	 * Returns true only when the queue has no jobs, which is what lets the wait finish. Otherwise
	 * at most one retryable job is handed to the retrier per poll; with the default retrier that
	 * call throws a ConnectorException out of this supplier.
	 */
	private boolean processQueue(ProjectServerJobRetrier jobRetrier) {
		Queue queue = retrieveQueue();
		if (queue.hasJobs()) {
			log(queue);
			retryFailedJob(queue, jobRetrier);
			return false;
		}
		return true;
	}

	private void verifyQueueEmpty() {
		Queue queue = retrieveQueue();
		if (queue.hasJobs()) {
			long totalWait = System.currentTimeMillis() - start;
			// The MessageFormat indices differ from the argument order: {0} is the elapsed time,
			// {1} the job list and {2} the description.
			ConnectorException exception = new ConnectorException(
					MessageFormat.format("Timeout waiting for an empty queue after {0}ms for operation {2}. Jobs still in queue:\n{1}",
							totalWait, getJobQueueLogMessage(queue), jobDescription));
			throw new RetryOperationException(exception);
		}
	}

	private Queue retrieveQueue() {
		// The $select keeps only the fields the job log message reads: Id, state, suggested wait
		// time and percent complete.
		return restClient.doGet(
				"/ProjectServer/Projects('{#project}')/QueueJobs?$select=Id,JobState,WaitMilliseconds,PercentComplete",
				Queue.class);
	}

	private final long start;
	private final String jobDescription;
	private final SharePointDigestRestClient restClient;

	private ProjectServerEmptyQueueSuspender(SharePointDigestRestClient restCient, String jobDescription) {
		this.restClient = restCient;
		this.jobDescription = jobDescription;
		// Start time for both the 3000 ms logging threshold and the elapsed time in the timeout
		// message.
		start = System.currentTimeMillis();
	}

	/**
	 * Logs nothing during the first 3000 ms after construction, so a queue that drains quickly
	 * leaves no debug output.
	 */
	private void log(Queue queue) {
		long waitTimeSoFar = System.currentTimeMillis() - start;
		// Log rather infrequently
		if (waitTimeSoFar > 3000) {
			String unFinishedJobsMessage = getJobQueueLogMessage(queue);
			LOGGER.debug("Jobs spawned by {} are still in progress (for {}ms and counting). Jobs still in Queue:\n{}",
					jobDescription, waitTimeSoFar, unFinishedJobsMessage);
		}
	}

	private String getJobQueueLogMessage(Queue queue) {
		return queue.getQueueJobs().stream()
				.map(job -> MessageFormat.format("   - Job {0} in state {1} is {2}% complete with a suggested wait time of {3}ms.",
						job.getId(), JobState.forJob(job).name(), job.getPercentComplete(), job.getWaitMilliseconds()))
				.collect(Collectors.joining("\n"));
	}

	private void retryFailedJob(Queue queue, ProjectServerJobRetrier jobRetrier) {
		Optional<QueueJob> failedJob = queue.findRetryableJob();
		if (failedJob.isPresent()) {
			logRetry(failedJob.get(), jobRetrier);
			jobRetrier.retryJob(failedJob.get());
		}
	}

	private void logRetry(QueueJob failedJob, ProjectServerJobRetrier jobRetrier) {
		// The retrier is compared with equals against the two shared instances, so only custom
		// retriers produce this debug line.
		if (!(jobRetrier.equals(ProjectServerJobRetrier.getDefault())
				|| jobRetrier.equals(ProjectServerJobRetrier.getNoOp()))) {
			LOGGER.debug("Retrying job {} (state: {}).", failedJob.getId(), JobState.forJob(failedJob).name());
		}
	}

	private class CheckInSupplier implements BooleanSupplier {
		@Nullable
		private final QueueJob checkInJob;

		CheckInSupplier(@Nullable QueueJob checkInJob) {
			this.checkInJob = checkInJob;
		}

		@Override
		public boolean getAsBoolean() {
			return isCheckedIn(checkInJob);
		}
	}

	private boolean waitForProjectCheckin(@Nullable QueueJob checkInJob) {
		return suspenderWithExponentialWait().await(new CheckInSupplier(checkInJob));
	}

	/**
	 * A new suspender is built per wait; the delays grow from 500 ms to 120 s, and the ten listed
	 * values sum to 338.5 s.
	 */
	private GuardedSuspender suspenderWithExponentialWait() {
		return GuardedSuspender.withDelays(Lists.newArrayList(
				Duration.ofMillis(500), // Start fast
				Duration.ofSeconds(1), Duration.ofSeconds(2), Duration.ofSeconds(5),
				Duration.ofSeconds(10), Duration.ofSeconds(20), Duration.ofSeconds(30), Duration.ofSeconds(60),
				Duration.ofSeconds(90), Duration.ofSeconds(120) // Quite slow
		));
	}

	private boolean isCheckedIn(@Nullable QueueJob checkInJob) {
		// The project is fetched before the job check, so the REST call happens even when the
		// method then throws; the job state checked is the one held by the passed object, which
		// this class does not refresh.
		boolean isCheckedIn = !fetchProject().isCheckedOut();
		if (checkInJob != null && JobState.isRetryable(checkInJob.getJobState())) {
			throw new ConnectorException("Failed job " + checkInJob);
		}
		return isCheckedIn;
	}

	private ProjectServerRestProject fetchProject() {
		// Reads the project through its wrapper response to get the checked-out flag.
		return restClient.doGet("/ProjectServer/Projects('{#project}')", ProjectServerRestProjectResponse.class)
				.getProject();
	}

}
