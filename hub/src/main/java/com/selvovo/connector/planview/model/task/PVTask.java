/*
 * Describes one task sent to or returned by the task service: description, parent key, key, notes,
 * and scheduled start and finish dates. Callers fill it through setters. JAXB marshals the fields
 * in the alphabetical order that propOrder fixes, whatever order the setters ran in. Only the key
 * can be read back.
 */
package com.selvovo.connector.planview.model.task;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Port of a PV DTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaskDto2", propOrder = { "description", "fatherKey", "key", "notes", "scheduleFinishDate",
		"scheduleStartDate" })
@XmlRootElement(name = "TaskDto2", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08")
public class PVTask {

	@XmlElement(name = "Description", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08", required = false)
	private String description;
	// Parent task key; UpdateTaskRequest fills it from its parentKey argument.
	@XmlElement(name = "FatherKey", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08", required = false)
	private String fatherKey;
	@XmlElement(name = "Key", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08", required = false)
	private String key;
	@XmlElement(name = "Notes", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08", required = false)
	private String notes;
	// The dates use the XML calendar type, so JAXB writes them in XML date form without extra
	// conversion.
	@XmlElement(name = "ScheduleFinishDate", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08", required = false)
	private XMLGregorianCalendar scheduleFinishDate;
	// Any field left null is omitted from the marshalled task, since each element is optional.
	@XmlElement(name = "ScheduleStartDate", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08", required = false)
	private XMLGregorianCalendar scheduleStartDate;

	public void setDescription(String value) {
		this.description = value;
	}

	public void setFatherKey(String value) {
		this.fatherKey = value;
	}

	// The one getter, giving the key of a task built here or unmarshalled from a status in a
	// reply.
	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public void setNotes(String value) {
		this.notes = value;
	}

	public void setScheduleStartDate(XMLGregorianCalendar scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}

	public void setScheduleFinishDate(XMLGregorianCalendar scheduleFinishDate) {
		this.scheduleFinishDate = scheduleFinishDate;
	}
}
