/*
 * JAXB-mapped SOAP body for the Statusing service's ReadAssignments operation, listing the
 * assignment UUIDs to read. The class has no explicit constructor, so the default one serves both
 * callers and JAXB. Callers add the ids one at a time with addAssignmentUid before sending.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadAssignments", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
public class ReadAssignmentsRequest extends SoapBody {

	public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/ReadAssignments";

	/**
	 * Initialized at declaration, so addAssignmentUid works on any new instance; it is serialized
	 * as the assnUIDs element.
	 */
	@XmlElement(name = "assnUIDs", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/", required = true)
	private AssignmentUids assignmentUids = new AssignmentUids();

	public void addAssignmentUid(UUID assignmentUid) {
		assignmentUids.addUid(assignmentUid);
	}
}
