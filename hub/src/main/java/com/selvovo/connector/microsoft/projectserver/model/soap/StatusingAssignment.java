/*
 * JAXB-mapped row of the Statusing assignments dataset. It holds one assignment's project id,
 * assignment id and start and stop dates, all as raw strings. The getters are package-private, so
 * only code in this package reads them, such as ReadStatusTimephasedDataRequest. isNull lets
 * callers detect rows that were unmarshalled without an ASSN_UID.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "project", "assignment", "startDate", "stopDate" })
public class StatusingAssignment {

	// Kept as the raw PROJ_UID text, with no UUID parsing.
	@XmlElement(name = "PROJ_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/", required = true)
	private String project;

	@XmlElement(name = "ASSN_UID", namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/", required = true)
	private String assignment;

	// Optional in the reply, so startDate and stopDate can be null after unmarshalling; the dates
	// are never parsed in this class.
	@XmlElement(name = "ASSN_START_DATE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/", required = false)
	private String startDate;
	@XmlElement(name = "ASSN_STOP_DATE", namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/", required = false)
	private String stopDate;

	/**
	 * @return the assignment
	 */
	String getAssignmentId() {
		return assignment;
	}

	/**
	 * @return the project
	 */
	String getProjectId() {
		return project;
	}

	/**
	 * @return the startDate
	 */
	String getStartDate() {
		return startDate;
	}

	/**
	 * @return the stopDate
	 */
	String getStopDate() {
		return stopDate;
	}

	// True only when assignment is null; the project and date fields are not checked.
	public boolean isNull() {
		return assignment == null;
	}

}
