package com.selvovo.connector.microsoft.projectserver.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Hand-coded diffgram element. Note that this is an "all, no matter what is there" diffgram. We should really have a more
 * dynamic one that understands the before/changes and only sends the parts that have been changed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "diffgram", namespace = ProjectServerNamespaces.DIFFGRAM)
public class Diffgram {
	/**
	 * Created eagerly so the ProjectDataSet element is always present and callers can add to it
	 * without a null check.
	 */
	@XmlElement(name = "ProjectDataSet", namespace = ProjectServerNamespaces.PROJECT_DATA_SET)
	private ProjectDataSet projectDataSet = new ProjectDataSet();

	/**
	 * Left null unless set; JAXB omits a null field, so the element appears only when this dataset
	 * is used.
	 */
	@XmlElement(name = "StatusingAssignmentsDataSet", namespace = ProjectServerNamespaces.STATUSING_ASSIGNMENTS_DATA_SET, required = false)
	private StatusingAssignmentsDataSet statusingAssignmentsDataSet;

	@XmlElement(name = "StatusingTimephasedActualsDataSet", namespace = ProjectServerNamespaces.STATUSING_TIMEPHASED_ACTUALS_DATA_SET, required = false)
	private StatusingTimephasedActualsDataSet statusingTimephasedActualsDataSet;

	/**
	 * Always created, so an empty before element is written even though nothing in this class
	 * fills it.
	 */
	@XmlElement(name = "before", namespace = ProjectServerNamespaces.DIFFGRAM, required = false)
	private final Before before;

	/**
	 * Package-private, so only code in this package builds a diffgram.
	 */
	Diffgram() {
		super();
		before = new Before();
	}

	public ProjectDataSet getProjectDataSet() {
		return projectDataSet;
	}

	public StatusingAssignmentsDataSet getStatusingAssignmentsDataSet() {
		return statusingAssignmentsDataSet;
	}

	public StatusingTimephasedActualsDataSet getStatusingTimephasedActualsDataSet() {
		return statusingTimephasedActualsDataSet;
	}

	public Before getBefore() {
		return before;
	}

}
