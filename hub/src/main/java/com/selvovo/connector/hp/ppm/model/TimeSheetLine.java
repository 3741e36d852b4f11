/*
 * Maps one line of a time sheet in the tm namespace: its id, the work item it books against given
 * by type, set id and item id, and its list of time actuals, all filled by JAXB through field
 * access.
 */
package com.selvovo.connector.hp.ppm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class TimeSheetLine {
	@XmlElement(name = "timeSheetLineId", namespace = "http://mercury.com/ppm/tm/1.0")
	private Long timeSheetLineId;

	@XmlElement(name = "timeActualsList", namespace = "http://mercury.com/ppm/tm/1.0")
	private List<TimeActuals> timeActuals;

	@XmlElement(name = "workItemType", namespace = "http://mercury.com/ppm/tm/1.0")
	private String workItemType;

	@XmlElement(name = "workItemSetId", namespace = "http://mercury.com/ppm/tm/1.0")
	private String workItemSet;

	@XmlElement(name = "workItemId", namespace = "http://mercury.com/ppm/tm/1.0")
	private Long workItemId;

	public Long getTimeSheetLineId() {
		return timeSheetLineId;
	}

	/**
	 * Returns only the first entry of the time actuals list.
	 */
	public TimeActuals getTimeActuals() {
		// Reads index 0 directly, so a missing list throws NullPointerException and an empty list
		// throws IndexOutOfBoundsException.
		return timeActuals.get(0);
	}

	public String getWorkItemType() {
		return workItemType;
	}

	public String getWorkItemSet() {
		return workItemSet;
	}

	public Long getWorkItemId() {
		return workItemId;
	}
}
