/*
 * Unmarshals an existing timesheet with its id, period, resource and policies. Only the id and the
 * policy list have getters.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "timesheet", namespace = "http://www.hp.com/ppm/tm/")
public class TimeSheet {

	@XmlElement(name = "id")
	private String id;

	@XmlElement(name = "periodId")
	private String periodId;

	@XmlElement(name = "resourceId")
	private String resourceId;

	@XmlElement(name = "policies")
	private TimeSheetPolicyList policies;

	public String getId() {
		return id;
	}
	
	public TimeSheetPolicyList getPolicyList() {
		return policies;
	}

}
