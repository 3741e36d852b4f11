/*
 * JAXB-mapped reply to the Statusing ReadAssignments operation. getAssignments walks from the
 * result through its diffgram to the assignments dataset. It returns the dataset's list when every
 * level is present, and an empty immutable list otherwise.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadAssignmentsResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
public class ReadAssignmentsResponse extends SoapBody {

	@XmlElement(name = "ReadAssignmentsResult", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
	private ReadAssignmentsResult result;

	/**
	 * @return the assignments
	 */
	public List<StatusingAssignment> getAssignments() {

		// A missing level, whether the result element, the diffgram or the dataset, falls through
		// to the empty list instead of throwing.
		if (result != null && result.getDiffgram() != null
				&& result.getDiffgram().getStatusingAssignmentsDataSet() != null) {
			return result.getDiffgram().getStatusingAssignmentsDataSet().getAssignments();
		}

		// The empty list is immutable, so callers must not try to add to what they get back.
		return ImmutableList.of();
	}

}
