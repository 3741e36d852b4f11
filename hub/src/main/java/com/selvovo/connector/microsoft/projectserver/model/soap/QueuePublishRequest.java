/*
 * JAXB-mapped SOAP body for the Project service's QueuePublish operation. It names a project and a
 * job. Only the project UUID comes from the caller; the constructor generates the job UUID itself,
 * and getJobId returns it for tracking the queued publish.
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
@XmlType(name = "", propOrder = { "jobUid", "projectUid", "fullPublish" })
@XmlRootElement(name = "QueuePublish", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class QueuePublishRequest extends SoapBody {

	// SOAP action string: the QueuePublish operation name under the Project namespace.
	public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Project/QueuePublish";

	@XmlElement(name = "jobUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String jobUid;

	@XmlElement(name = "projectUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String projectUid;

	// A static constant that is the same for every instance; no constructor sets it.
	@XmlElement(name = "fullPublish", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private final static boolean fullPublish = false;

	// projectUid must be non-null, because toString is called on it.
	public QueuePublishRequest(UUID projectUid) {
		this.projectUid = projectUid.toString();
		// A new random job id for each instance, so two publishes of the same project are separate
		// jobs.
		this.jobUid = UUID.randomUUID().toString();
	}

	// Parses the stored string back into the UUID generated in the constructor.
	public UUID getJobId() {
		return UUID.fromString(jobUid);
	}

	@SuppressWarnings("unused")
	private QueuePublishRequest() {
		// for jaxb
	}
}
