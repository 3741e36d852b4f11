/*
 * JAXB-mapped SOAP body for the Statusing ReadStatusTimephasedData operation. It is built directly
 * from a StatusingAssignment, taking that assignment's project id, assignment id and date range as
 * the strings received from the server. The interval is a per-class constant instead of a
 * constructor argument.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadStatusTimephasedData", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
public class ReadStatusTimephasedDataRequest extends SoapBody {
	public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/ReadStatusTimephasedData";

	/**
	 * The project id is passed through as the string read from PROJ_UID; it is not parsed as a
	 * UUID.
	 */
	@XmlElement(name = "projid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/", required = true)
	private String projId;

	@XmlElement(name = "assnid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/", required = true)
	private String assnId;

	@XmlElement(name = "start", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/", required = true)
	private String start;

	@XmlElement(name = "end", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/", required = true)
	private String end;

	@XmlElement(name = "intervalInMinutes", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/", required = true)
	private final static int intervalInMinutes = 24 * 60; // one day

	/**
	 * A StatusingAssignment from ReadAssignmentsResponse.getAssignments can be passed straight in.
	 * Start and stop may be null here, because those elements are optional in the assignments
	 * dataset. assignment itself must be non-null.
	 */
	public ReadStatusTimephasedDataRequest(StatusingAssignment assignment) {
		this.projId = assignment.getProjectId();
		this.assnId = assignment.getAssignmentId();
		this.start = assignment.getStartDate();
		this.end = assignment.getStopDate();
	}

	/**
	 * Only for JAXB; the instance fields stay null.
	 */
	@SuppressWarnings("unused")
	private ReadStatusTimephasedDataRequest() {
	}

}
