/*
 * One timesheet line: hours on a date booked against a project, task and role, which are stored as
 * level1Id, level2Id and level3Id, plus the ids of the entry and its timesheet. All values stay
 * strings as the service sends them.
 */
package com.selvovo.connector.planview.ppmpro.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represent a time spent for a particular (project,task,role)
 */
public class PpmProTimesheetEntry {

	@XmlElement(namespace = "http://objects.services/xsd") private String entryDate;
	@XmlElement(namespace = "http://objects.services/xsd") private String entryHours;
	@XmlElement(namespace = "http://objects.services/xsd") private String entryId;
	@XmlElement(namespace = "http://objects.services/xsd") private String entryTypeId;
	@XmlElement(namespace = "http://objects.services/xsd") private String level1Id; // project
	@XmlElement(namespace = "http://objects.services/xsd") private String level2Id; // task
	@XmlElement(namespace = "http://objects.services/xsd") private String level3Id; // role
	@XmlElement(namespace = "http://objects.services/xsd") private String timesheetId;

	public PpmProTimesheetEntry() {

	}

	/**
	 * Maps projectId, taskId and roleId to level1Id, level2Id and level3Id, and always sets
	 * entryTypeId to "1". timesheetId and entryId may be null, in which case JAXB leaves those
	 * elements out.
	 */
	public PpmProTimesheetEntry(String entryDate, String entryHours, String projectId, String taskId, String roleId,
			@Nullable String timesheetId, @Nullable String entryId) {
		super();
		this.entryDate = entryDate;
		this.entryHours = entryHours;
		this.entryId = entryId;
		this.entryTypeId = "1";
		this.level1Id = projectId;
		this.level2Id = taskId;
		this.level3Id = roleId;
		this.timesheetId = timesheetId;
	}

	/**
	 * Reads level2Id, the slot the constructor fills from taskId.
	 */
	public String getTaskId() {
		return level2Id;
	}

	public String getEntryId() {
		return entryId;
	}

	public String getEntryHours() {
		return entryHours;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public String getTimesheetId() {
		return timesheetId;
	}

}
