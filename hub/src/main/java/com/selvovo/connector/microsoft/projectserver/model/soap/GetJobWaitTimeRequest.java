/*
 * Builds the body of a queue-system call that asks how long a job will wait; it mirrors
 * GetJobCompletionStateRequest but sends the UUID in a jobID element.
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
@XmlRootElement(name = "GetJobWaitTime", namespace = ProjectServerNamespaces.QUEUE_SYSTEM)
public class GetJobWaitTimeRequest extends SoapBody {

	public static final String ACTION = ProjectServerNamespaces.QUEUE_SYSTEM + "GetJobWaitTime";

	@XmlElement(name = "jobID", namespace = ProjectServerNamespaces.QUEUE_SYSTEM, required = true)
	private String jobUid;

	public GetJobWaitTimeRequest(UUID jobUid) {
		this.jobUid = jobUid.toString();
	}

	// JAXB needs a no-argument constructor to create instances; this one leaves jobUid null.
	@SuppressWarnings("unused")
	private GetJobWaitTimeRequest() {
	}

}
