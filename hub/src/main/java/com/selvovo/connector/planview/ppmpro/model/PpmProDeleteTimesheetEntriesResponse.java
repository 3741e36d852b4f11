/*
 * Empty body bound to deleteTimesheetEntriesResponse; none of the reply's content is mapped.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "deleteTimesheetEntriesResponse", namespace = "http://services")
public class PpmProDeleteTimesheetEntriesResponse extends SoapBody {
}
