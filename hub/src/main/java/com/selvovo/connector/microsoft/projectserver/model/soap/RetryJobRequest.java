/*
 * JAXB-mapped SOAP body for the QueueSystem RetryJob operation, naming one queued job by its UUID.
 * A job id taken from getJobId or getJobUid on the queue requests in this package can be passed in
 * here.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RetryJob", namespace = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/")
public class RetryJobRequest extends SoapBody {

	public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/RetryJob";

	/**
	 * Sent as the element JobGUID in the QueueSystem namespace, not the Project namespace the
	 * queue requests use.
	 */
	@XmlElement(name = "JobGUID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/", required = true)
	private String jobGuid;

	/**
	 * jobUid must be non-null, because toString is called on it.
	 */
	public RetryJobRequest(UUID jobUid) {
		this.jobGuid = jobUid.toString();
	}

	@SuppressWarnings("unused")
	private RetryJobRequest() {
		// for jaxb
	}
}
