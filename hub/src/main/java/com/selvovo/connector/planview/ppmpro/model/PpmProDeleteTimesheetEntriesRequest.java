/*
 * Request body for deleteTimesheetEntries, naming one timesheet and the ids of the entries to
 * delete from it.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "deleteTimesheetEntries", namespace = "http://services")
public class PpmProDeleteTimesheetEntriesRequest extends SoapBody {

	@XmlElement
	private String timesheetId;

	/**
	 * Each id in the list becomes its own repeated timesheetEntryId element. The list is stored as
	 * passed, not copied.
	 */
	@XmlElement
	private List<String> timesheetEntryId;

	public PpmProDeleteTimesheetEntriesRequest() {
	}

	public PpmProDeleteTimesheetEntriesRequest(String timesheetId, List<String> timesheetEntryId) {
		this.timesheetId = timesheetId;
		this.timesheetEntryId = timesheetEntryId;
	}
}
