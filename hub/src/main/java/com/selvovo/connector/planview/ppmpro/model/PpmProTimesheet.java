/*
 * Holds one user's timesheet for a window between a start date and an end date, as returned in the
 * objects.services/xsd namespace, together with its entries. getTimesheetEntries never returns
 * null.
 */
package com.selvovo.connector.planview.ppmpro.model;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Represent a timesheet for a particular time window
 */
public class PpmProTimesheet {

	@XmlElement(namespace = "http://objects.services/xsd") private List<PpmProTimesheetEntry> entriesProject;
	@XmlElement(namespace = "http://objects.services/xsd") private String endDate;
	@XmlElement(namespace = "http://objects.services/xsd") private String startDate;
	@XmlElement(namespace = "http://objects.services/xsd") private String timesheetId;
	@XmlElement(namespace = "http://objects.services/xsd") private String userId;

	public PpmProTimesheet() {
	}

	/**
	 * Builds a timesheet without dates; startDate and endDate stay null.
	 */
	public PpmProTimesheet(List<PpmProTimesheetEntry> entriesProject, String timesheetId, String userId) {
		super();
		this.entriesProject = entriesProject;
		this.timesheetId = timesheetId;
		this.userId = userId;
	}
	
	public String getTimeSheetId(){
		return timesheetId;
	}
	
	public String getStartDate(){
		return startDate;
	}
	
	public String getEndDate(){
		return endDate;
	}
	
	public String getUserId(){
		return userId;
	}

	/**
	 * A missing entries element leaves entriesProject null, so an empty immutable list is returned
	 * instead. Otherwise the field's own list is returned rather than a copy, so changes to that
	 * list change this timesheet.
	 */
	public List<PpmProTimesheetEntry> getTimesheetEntries() {
		return entriesProject == null ? Collections.<PpmProTimesheetEntry> emptyList() : entriesProject;
	}

}
