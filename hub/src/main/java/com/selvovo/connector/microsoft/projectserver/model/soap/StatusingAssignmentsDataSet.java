/*
 * JAXB-mapped Statusing assignments dataset that collects the repeated Assignments rows of a
 * ReadAssignments reply. ReadAssignmentsResponse reaches it through its result and diffgram, then
 * calls getAssignments. That method returns an immutable copy, so callers never hold the live
 * list.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "assignments" })
@XmlRootElement(name = "StatusingAssignmentsDataSet", namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/")
class StatusingAssignmentsDataSet {

	// Final and initialized at declaration, so the field is non-null once constructed; each
	// repeated Assignments element becomes one entry.
	@XmlElement(name = "Assignments", namespace = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/", required = false)
	private final List<StatusingAssignment> assignments = new ArrayList<StatusingAssignment>();

	/**
	 * @return the assignments
	 */
	public List<StatusingAssignment> getAssignments() {
		final List<StatusingAssignment> result;
		if (assignments == null) {
			result = ImmutableList.of();
		} else {
			// Returns a snapshot: callers cannot change this dataset through it, and later changes
			// to the field do not show in it. copyOf throws if the list holds a null element.
			result = ImmutableList.copyOf(assignments);
		}

		return result;
	}

}
