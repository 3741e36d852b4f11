/*
 * Request body for updateTimesheetEntries. Despite the plural element name, it wraps a single
 * PpmProTimesheetEntry, which is marshalled with that entry's own fields.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "updateTimesheetEntries", namespace = "http://services")
public class PpmProUpdateTimesheetEntriesRequest extends SoapBody {
	
	@XmlElement private PpmProTimesheetEntry timesheetEntries;

	public PpmProUpdateTimesheetEntriesRequest(){
		// for JAXB
	}

	public PpmProUpdateTimesheetEntriesRequest(
			PpmProTimesheetEntry timesheetEntries) {
		super();
		this.timesheetEntries = timesheetEntries;
	}

}
