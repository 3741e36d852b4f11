/*
 * Request body for createOrReplaceTimesheetEntries, wrapping a single PpmProTimesheet that JAXB
 * writes as the timesheet child element.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "createOrReplaceTimesheetEntries", namespace = "http://services")
public class PpmProCreateOrUpdateTimesheetEntriesRequest extends SoapBody {

	@XmlElement
	private PpmProTimesheet timesheet;

	/**
	 * No-argument constructor for JAXB; leaves timesheet null.
	 */
	public PpmProCreateOrUpdateTimesheetEntriesRequest() {
	}

	public PpmProCreateOrUpdateTimesheetEntriesRequest(PpmProTimesheet timesheet) {
		this.timesheet = timesheet;
	}
}
