/*
 * Response body for getTimesheetForUsers, holding the timesheets read from repeated return
 * elements.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getTimesheetForUsersResponse", namespace = "http://services")
public class PpmProGetTimeSheetForUsersResponse extends SoapBody {

	@XmlElement(name = "return", namespace = "http://services")
	private List<PpmProTimesheet> timesheets;

	public List<PpmProTimesheet> getTimesheets() {
		// Null becomes an empty list. Otherwise the unmarshalled list itself is returned, so
		// changes a caller makes show up in this response.
		return (timesheets == null) ? Collections.<PpmProTimesheet> emptyList() : timesheets;
	}

}
