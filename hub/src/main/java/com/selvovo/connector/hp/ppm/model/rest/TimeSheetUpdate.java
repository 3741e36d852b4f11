/*
 * Carries a resource id and its time sheet lines as the timeSheet element of the time management
 * REST namespace, to be written out as a request body.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "timeSheet", namespace = "http://www.hp.com/ppm/tm/")
public class TimeSheetUpdate {

	@XmlElement(name = "resourceId")
	private String resourceId;

	@XmlElement(name = "timeSheetLines")
	private List<TimeSheetLinesUpdate> timeSheetLines;

	/**
	 * No-argument constructor that JAXB needs to create the bean.
	 */
	public TimeSheetUpdate() {
	}

	public TimeSheetUpdate(String resourceId, List<TimeSheetLinesUpdate> timeSheetLines) {
		this.resourceId = resourceId;
		this.timeSheetLines = timeSheetLines;
	}

}
