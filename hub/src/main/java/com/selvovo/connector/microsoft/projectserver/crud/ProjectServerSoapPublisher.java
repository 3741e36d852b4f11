/*
 * Runs a batch of queued Project Server actions inside one check-out/check-in cycle of a single
 * project. publish checks the project out under this instance's session id and calls each queued
 * action in order. Each action returns a SOAP job id, and the code polls that job until it
 * succeeds before it starts the next action. It then queues check-in and publish, waiting on each
 * job in turn. If any step fails, it tries a check-in and rethrows, wrapping checked exceptions in
 * ConnectorException.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.microsoft.projectserver.model.soap.CheckOutProjectRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.CheckOutProjectResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.GetJobCompletionStateRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.GetJobCompletionStateResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueCheckInProjectRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueCheckInProjectResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueuePublishRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueuePublishResponse;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ProjectServerSoapPublisher {

	/**
	 * Caps polling at 10 waits. With linear backoff that is at most 200+400+...+2000 = 11000 ms
	 * per job before failing.
	 */
	private static final int MAX_WAIT_RETRIES = 10;
	private final SoapClient client;
	private final UUID projectUid;
	private final UUID sessionId;
	/**
	 * Actions run in FIFO order, and publish drains this queue, so actions queued afterwards
	 * belong to the next publish call.
	 */
	private final Queue<Callable<UUID>> actionQueue = new LinkedList<>();

	public ProjectServerSoapPublisher(SoapClient client, UUID projectUid) {
		this.client = client;
		this.projectUid = projectUid;
		// The id is generated once per instance, and both the check-out and check-in requests
		// carry it, so the pair always uses the same session.
		this.sessionId = UUID.randomUUID();
	}

	public UUID getSessionId() {
		return sessionId;
	}

	public void queueAction(Callable<UUID> runnable) {
		actionQueue.add(Preconditions.checkNotNull(runnable));
	}

	public void publish() {
		// With nothing queued, no check-out or any other SOAP call is made.
		if (actionQueue.isEmpty()) {
			return;
		}
		checkOutProject();
		try {
			while (actionQueue.peek() != null) {
				// remove() runs before call(), so an action that throws has already left the
				// queue. Waiting on each returned job means an action never starts while the
				// previous job is still running.
				waitForJob(actionQueue.remove().call());
			}
			publishAndCheckInProject();
		} catch (Exception e) {
			// The check-in is attempted so the project is not left checked out, and a
			// ConnectorException from it is swallowed so the original failure is the one rethrown.
			tryCheckInProject();
			throw rethrow(e);
		}
	}

	private void publishAndCheckInProject() {
		// Publish is queued only after the check-in job has succeeded, because checkInProject
		// waits on its own job.
		checkInProject();
		publishProject();
	}

	/**
	 * Returns the exception instead of throwing it, so the caller can write "throw rethrow(e)" and
	 * the compiler sees that the path ends.
	 */
	private RuntimeException rethrow(Exception e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		} else {
			return new ConnectorException("Failed to publish to project", e);
		}
	}

	private void waitForJob(UUID jobId) {
		int tryNumber = 0;
		boolean succeeded;
		// After the last wait the loop exits, and an error is raised if the job has not
		// succeeded.
		while (!(succeeded = retrieveHasJobSucceeded(jobId)) && tryNumber < MAX_WAIT_RETRIES) {
			long waitMillis = getWaitMilliseconds(tryNumber);
			try {
				Thread.sleep(waitMillis);
			} catch (InterruptedException e) {
				ConnectorInterruptedException.handleInterruptedException(e);
			}
			tryNumber++;
		}
		if (!succeeded) {
			throw new ConnectorException("Project Server job " + jobId + " did not succeed");
		}
	}

	/**
	 * Overridable backoff that grows linearly: try 0 waits 200 ms, try 4 waits 1000 ms and try 9
	 * waits 2000 ms.
	 */
	protected long getWaitMilliseconds(int tryNumber) {
		return 200L * (1 + tryNumber);
	}

	private boolean retrieveHasJobSucceeded(UUID jobUid) {
		GetJobCompletionStateRequest request = new GetJobCompletionStateRequest(jobUid);
		GetJobCompletionStateResponse response = client
				.createCall(ProjectServerSoapService.QueueSystem.getPath())
				.soapAction(
						"http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/GetJobCompletionState")
				.execute(GetJobCompletionStateResponse.class, request).getBody();
		return response.checkHasSucceeded();
	}

	private void checkOutProject() {
		CheckOutProjectRequest request = new CheckOutProjectRequest(sessionId, projectUid);
		try {
			client.createCall(ProjectServerSoapService.Project.getPath())
					.soapAction(
							"http://schemas.microsoft.com/office/project/server/webservices/Project/CheckOutProject")
					.execute(CheckOutProjectResponse.class, request);
		} catch (ConnectorException exc) {
			// A fault whose message contains this code is treated as a successful check-out, so a
			// project already held by the same user does not block the publish; any other
			// ConnectorException propagates.
			if (!(exc.getMessage().contains("CICOAlreadyCheckedOutToYou"))) {
				throw exc;
			}
		}
	}

	private void checkInProject() {
		QueueCheckInProjectRequest request = new QueueCheckInProjectRequest(sessionId, projectUid);
		client.createCall(ProjectServerSoapService.Project.getPath())
				.soapAction("http://schemas.microsoft.com/office/project/server/webservices/Project/QueueCheckInProject")
				.execute(QueueCheckInProjectResponse.class, request);
		// The job id is read from the request object, not from the response.
		waitForJob(request.getJobId());
	}

	private void publishProject() {
		QueuePublishRequest request = new QueuePublishRequest(projectUid);
		client.createCall(ProjectServerSoapService.Project.getPath())
				.soapAction("http://schemas.microsoft.com/office/project/server/webservices/Project/QueuePublish")
				.execute(QueuePublishResponse.class, request);
		waitForJob(request.getJobId());
	}

	private void tryCheckInProject() {
		try {
			// Only ConnectorException is swallowed, and any other runtime exception from the
			// check-in still escapes.
			checkInProject();
		} catch (ConnectorException e) {
			// Swallow
		}
	}
}
