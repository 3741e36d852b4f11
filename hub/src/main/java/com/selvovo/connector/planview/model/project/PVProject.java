/*
 * Carries one project as a ProjectDto2 element. It is used both in create and update requests and
 * when reading the project returned inside a status entry. propOrder fixes the child order as
 * description, fatherKey, key, notes, finish date, start date, workId, whatever order the setters
 * are called in. Fields left null are left out of the marshalled XML because none is nillable.
 */
package com.selvovo.connector.planview.model.project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectDto2", propOrder = { "description", "fatherKey", "key", "notes", "scheduleFinishDate",
		"scheduleStartDate", "workId" })
@XmlRootElement(name = "ProjectDto2", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08")
public class PVProject {

	@XmlElement(name = "Description", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", required = false)
	private String description;
	@XmlElement(name = "FatherKey", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", required = false)
	private String fatherKey;
	@XmlElement(name = "Key", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", required = false)
	private String key;
	@XmlElement(name = "Notes", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", required = false)
	private String notes;
	// The schedule dates are XMLGregorianCalendar values, so their written lexical form, including
	// any timezone, comes from the calendar's own fields.
	@XmlElement(name = "ScheduleFinishDate", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", required = false)
	private XMLGregorianCalendar scheduleFinishDate;
	@XmlElement(name = "ScheduleStartDate", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", required = false)
	private XMLGregorianCalendar scheduleStartDate;
	@XmlElement(name = "WorkId", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", required = false)
	private String workId;

	public void setDescription(String value) {
		this.description = value;
	}

	public void setFatherKey(String value) {
		this.fatherKey = value;
	}

	// Key is the only field with a getter, letting callers read the key of a project returned in a
	// status entry, for example a success after create.
	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public void setNotes(String value) {
		this.notes = value;
	}

	// The start and finish setters may be called in any order; on the wire the finish date still
	// precedes the start date.
	public void setScheduleStartDate(XMLGregorianCalendar scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}

	public void setScheduleFinishDate(XMLGregorianCalendar scheduleFinishDate) {
		this.scheduleFinishDate = scheduleFinishDate;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}
}
