/*
 * JAXB-mapped SOAP body for the Project service's QueueDeleteFromProject operation. Unlike the
 * check-in and publish requests, the caller supplies the job UUID. The constructor fixes the
 * session, project and job ids and creates an empty ProjectEntityUids holder. addEntity then
 * appends each entity to delete, and these calls must come before the body is serialized.
 * getJobUid returns the job id as a UUID.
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
@XmlType(name = "", propOrder = { "jobUid", "sessionUid", "projectUid", "projectEntityUids" })
@XmlRootElement(name = "QueueDeleteFromProject", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class QueueDeleteFromProjectRequest extends SoapBody {

	public final static String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Project/QueueDeleteFromProject";

	@XmlElement(name = "jobUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String jobUid;

	@XmlElement(name = "projectUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String projectUid;

	@XmlElement(name = "sessionUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String sessionUid;

	@XmlElement(name = "projectEntityUids", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private ProjectEntityUids projectEntityUids;

	// All three UUIDs must be non-null, since each one is converted with toString.
	public QueueDeleteFromProjectRequest(UUID sessionUid, UUID projectUid, UUID jobUid) {
		this.jobUid = jobUid.toString();
		this.sessionUid = sessionUid.toString();
		this.projectUid = projectUid.toString();
		// The holder is created eagerly so addEntity can be called right after construction
		// without meeting a null holder.
		projectEntityUids = new ProjectEntityUids();

	}

	// Each call passes one entity id on to the holder built in the constructor, through its addUid
	// method.
	public void addEntity(UUID entityId) {
		this.projectEntityUids.addUid(entityId);

	}

	// Parses back the string stored by the constructor, so it returns the same UUID the caller
	// passed in.
	public UUID getJobUid() {
		return UUID.fromString(jobUid);
	}

	// Only for JAXB; here projectEntityUids stays null unless unmarshalling fills it.
	@SuppressWarnings("unused")
	private QueueDeleteFromProjectRequest() {
		// for jaxb
	}

}
