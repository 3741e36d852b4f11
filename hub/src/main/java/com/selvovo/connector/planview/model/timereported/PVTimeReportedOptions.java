/*
 * Holds the three flags sent as options with Delete and Upsert requests; each is a nullable
 * Boolean, so an unset flag is left out of the marshalled XML.
 */
package com.selvovo.connector.planview.model.timereported;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The elements use the TimeReportedOptionsDto namespace, not the service namespace of the
 * enclosing options element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeReportedOptionsDto", propOrder = { "assignmentMustExist",
		"dateMustBeEqualToOrAfterCutoff", "statusRulesMustBeFollowed" })
public class PVTimeReportedOptions {
	@XmlElement(name = "AssignmentMustExist", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedOptionsDto/2013/03")
	private Boolean assignmentMustExist;

	@XmlElement(name = "DateMustBeEqualToOrAfterCutoff", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedOptionsDto/2013/03")
	private Boolean dateMustBeEqualToOrAfterCutoff;

	@XmlElement(name = "StatusRulesMustBeFollowed", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedOptionsDto/2013/03")
	private Boolean statusRulesMustBeFollowed;

	public void setAssignmentMustExist(Boolean value) {
		this.assignmentMustExist = value;
	}

	public void setDateMustBeEqualToOrAfterCutoff(Boolean value) {
		this.dateMustBeEqualToOrAfterCutoff = value;
	}

	public void setStatusRulesMustBeFollowed(Boolean value) {
		this.statusRulesMustBeFollowed = value;
	}

	// Unboxes the field, so it throws NullPointerException unless setAssignmentMustExist was first
	// called with a non-null value.
	public boolean getAssignmentMustExist() {
		return assignmentMustExist;
	}

	// Same precondition: setDateMustBeEqualToOrAfterCutoff needs a non-null value before this is
	// called.
	public boolean getDateMustBeEqualToOrAfterCutoff() {
		return dateMustBeEqualToOrAfterCutoff;
	}

	// Throws NullPointerException while statusRulesMustBeFollowed is still null.
	public boolean getStatusRulesMustBeFollowed() {
		return statusRulesMustBeFollowed;
	}

}
