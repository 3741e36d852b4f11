/*
 * Reads the queue's reply about a job and turns its state into a polling result: false while the
 * job is still queued or running, true on success, and an exception for every other state.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.microsoft.projectserver.model.JobState;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetJobCompletionStateResponse", namespace = ProjectServerNamespaces.QUEUE_SYSTEM)
public class GetJobCompletionStateResponse extends SoapBody {

	@XmlElement(name = "GetJobCompletionStateResult", namespace = ProjectServerNamespaces.QUEUE_SYSTEM)
	private String state;

	@XmlElement(name = "errorString", namespace = ProjectServerNamespaces.QUEUE_SYSTEM)
	private String error;

	public boolean checkHasSucceeded() {
		// Enum.valueOf throws IllegalArgumentException if the returned state string names no
		// JobState constant.
		switch (JobState.valueOf(state)) {
		case Processing:
		case ReadyForProcessing:
			return false;
		case Success:
			return true;
		case Canceled:
			// a canceled job can be retried
			throw new RetryOperationException(createConnectorException(state));
		// A Failed job whose error text contains ProjectCannotDeleteItem becomes
		// ArtifactNotFoundException; any other failure falls through to the generic
		// ConnectorException below.
		case Failed:
			if (error.contains("ProjectCannotDeleteItem")) {
				throw new ArtifactNotFoundException("Failed to delete an item");
			}
		// continue
		default:
			throw createConnectorException(state);
		}

	}

	/**
	 * The message carries the state, then the server's error string on a new line.
	 */
	private ConnectorException createConnectorException(String stateValue) {
		return new ConnectorException("Job failed with state: " + stateValue + "\n" + error);
	}

}
