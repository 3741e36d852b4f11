/*
 * Builds the body of a queue-system call that asks for the completion state of one job, identified
 * by its UUID; JAXB marshals the single jobUID element, and the reply is read by
 * GetJobCompletionStateResponse.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "jobUid" })
@XmlRootElement(name = "GetJobCompletionState", namespace = ProjectServerNamespaces.QUEUE_SYSTEM)
public class GetJobCompletionStateRequest extends SoapBody {

	// SOAP action value, made by appending the operation name to the queue-system namespace.
	public static final String ACTION = ProjectServerNamespaces.QUEUE_SYSTEM + "GetJobCompletionState";

	@XmlElement(name = "jobUID", namespace = ProjectServerNamespaces.QUEUE_SYSTEM, required = true)
	private String jobUid;

	public GetJobCompletionStateRequest(UUID jobUid) {
		this.jobUid = jobUid.toString();
	}

	@SuppressWarnings("unused")
	private GetJobCompletionStateRequest() {
	}

}
