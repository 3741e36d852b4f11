/*
 * Marshals a new timesheet request from a period id, a resource id, the policies and the timesheet
 * lines. Unlike TimeSheet it has no id, and it carries lines instead.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "timesheet", namespace = "http://www.hp.com/ppm/tm/")
public class TimeSheetCreate {

	@XmlElement(name = "periodId")
	private String periodId;

	@XmlElement(name = "resourceId")
	private String resourceId;

	@XmlElement(name = "policies")
	private TimeSheetPolicyList policies;

	@XmlElement(name = "timeSheetLines")
	private TimeSheetLinesUpdate timeSheetLines;

	public TimeSheetCreate() {
		
	}
	
	/**
	 * Stores the arguments as given; a null argument leaves its element out of the request.
	 */
	public TimeSheetCreate(String periodId, String resourceId,
			TimeSheetPolicyList policies, TimeSheetLinesUpdate timeSheetLines) {
		this.periodId = periodId;
		this.resourceId = resourceId;
		this.policies = policies;
		this.timeSheetLines = timeSheetLines;
	}

}
