/*
 * JAXB-mapped SOAP body for the Project web service's QueueCheckInProject operation. A caller
 * builds it from a session UUID and a project UUID. The constructor stores each one in string form
 * and generates a fresh job UUID. getJobId hands that job UUID back so the caller can follow the
 * queued job. Elements are written in the propOrder sequence.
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
@XmlType(name = "", propOrder = { "jobUid", "projectUid", "sessionUid", "force", "sessionDescription" })
@XmlRootElement(name = "QueueCheckInProject", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class QueueCheckInProjectRequest extends SoapBody {
	// SOAP action string sent alongside this body; it is the operation element name appended to
	// the same namespace used by every field.
	public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Project/QueueCheckInProject";

	@XmlElement(name = "jobUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String jobUid;

	@XmlElement(name = "projectUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String projectUid;

	@XmlElement(name = "sessionUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String sessionUid;

	@XmlElement(name = "force", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private final static boolean force = true;

	@XmlElement(name = "sessionDescription", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private final static String sessionDescription = "";

	// Both arguments must be non-null, because toString is called on each of them.
	public QueueCheckInProjectRequest(UUID sessionUid, UUID projectUid) {
		// Each instance gets its own random job id, so two requests built from the same session
		// and project still carry distinct jobs.
		this.jobUid = UUID.randomUUID().toString();
		this.sessionUid = sessionUid.toString();
		this.projectUid = projectUid.toString();
	}

	// Parses the stored string back, giving the same UUID generated in the constructor.
	public UUID getJobId() {
		return UUID.fromString(jobUid);
	}

	// Only for JAXB unmarshalling; the instance fields stay null until the unmarshaller fills
	// them.
	@SuppressWarnings("unused")
	private QueueCheckInProjectRequest() {
		// for jaxb
	}
}
