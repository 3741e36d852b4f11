/*
 * Builds the body of a call that queues assignment rows to be added to an existing project. The
 * constructor creates a fresh random job UID alongside the session and project UIDs. Callers add
 * assignments through the dataset and send the request, then use getJobUid to follow the queued
 * job, in the UUID form that the job state and wait time requests take.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "jobUid", "sessionUid", "projectUid", "dataset", "validateOnly" })
@XmlRootElement(name = "QueueAddToProject", namespace = ProjectServerNamespaces.PROJECT)
public class QueueAddToProjectRequest extends SoapBody {

	public static final String ACTION = ProjectServerNamespaces.PROJECT + "QueueAddToProject";

	@XmlElement(name = "jobUid", namespace = ProjectServerNamespaces.PROJECT, required = true)
	private String jobUid;
	@XmlElement(name = "sessionUid", namespace = ProjectServerNamespaces.PROJECT, required = true)
	private String sessionUid;
	@XmlElement(name = "projectUid", namespace = ProjectServerNamespaces.PROJECT, required = true)
	private String projectUid;
	@XmlElement(name = "dataset", namespace = ProjectServerNamespaces.PROJECT, required = true)
	private Dataset dataset;
	// The flag is a static constant, fixed at false for every request.
	@XmlElement(name = "validateOnly", namespace = ProjectServerNamespaces.PROJECT, required = true)
	private static final boolean validateOnly = false;

	public QueueAddToProjectRequest(UUID sessionUid, UUID projectUid) {
		this.jobUid = UUID.randomUUID().toString();
		this.sessionUid = sessionUid.toString();
		this.projectUid = projectUid.toString();
		this.dataset = new Dataset();
	}

	// JAXB needs a no-argument constructor; this one sets no fields.
	@SuppressWarnings("unused")
	private QueueAddToProjectRequest() {
	}

	public UUID getJobUid() {
		return UUID.fromString(jobUid);
	}

	public void addAssignments(List<Assignment> assignments) {
		dataset.getProjectDataSet().addAssignments(assignments);

	}

}
