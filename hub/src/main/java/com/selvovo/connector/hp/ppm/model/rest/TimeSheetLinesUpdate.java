/*
 * One timesheet line used both when reading and when writing time. An existing line is addressed
 * by its id, and a new line by its work item id, type and set id. Either way the line carries its
 * actuals. The root element name is derived from the class name.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TimeSheetLinesUpdate {
 
	public TimeSheetLinesUpdate()
	{
		
	}
	
	/**
	 * For updating an existing line: the work item fields stay null and are left out.
	 */
	public TimeSheetLinesUpdate(String id, TimeActuals actuals) {

		this.id = id;
		this.actuals = actuals;
	}
	
	/**
	 * For a new line: the id stays null, so the XML refers to the work item instead.
	 */
	public TimeSheetLinesUpdate(String workItemId, String workItemType,
			TimeActuals actuals, String workItemSetId) {

		this.workItemId = workItemId;
		this.workItemType = workItemType;
		this.actuals = actuals;
		this.workItemSetId = workItemSetId;
	}
	
	@XmlElement(name = "id")
	private String id;
 	
 @XmlElement(name = "workItemId") 
 private String workItemId;
 
 @XmlElement(name = "workItemType") 
 private String workItemType;
 
 @XmlElement(name = "actuals")
 private TimeActuals actuals;
 
 @XmlElement(name = "workItemSetId") 
 private String workItemSetId;
 
 public String getId() {
	return id;
}
 
 public String getWorkItemId() {
	return workItemId;
}
 
 public TimeActuals getActuals() {
	return actuals;
}
 
}
