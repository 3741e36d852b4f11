/*
 * Response body of updateTimesheetEntries. It carries no fields, so any content inside the root
 * element is ignored.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "updateTimesheetEntriesResponse", namespace = "http://services")
public class PpmProUpdateTimesheetEntriesResponse extends SoapBody {
	// No content
}
