/*
 * Strategy for a retryable job found while waiting for an empty queue, with two shared instances:
 * one that fails with a ConnectorException and one that ignores the job.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.microsoft.projectserver.model.rest.QueueJob;

public abstract class ProjectServerJobRetrier {

	private static final ProjectServerJobRetrier DEFAULT = new ProjectServerJobRetrier() {
		@Override
		public void retryJob(QueueJob job) {
			throw new ConnectorException("Failed job " + job);
		}
	};

	/**
	 * Leaves the job alone, so the queue wait simply keeps polling.
	 */
	private static final ProjectServerJobRetrier NO_OP = new ProjectServerJobRetrier() {
		@Override
		public void retryJob(QueueJob job) {
			// nothing
		}

	};

	public static ProjectServerJobRetrier getDefault() {
		return DEFAULT;
	}

	public static ProjectServerJobRetrier getNoOp() {
		return NO_OP;
	}

	public abstract void retryJob(QueueJob job);
}
