/*
 * Empty body bound to createOrReplaceTimesheetEntriesResponse; no reply content is mapped.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "createOrReplaceTimesheetEntriesResponse", namespace = "http://services")
public class PpmProCreateOrUpdateTimesheetEntriesResponse extends SoapBody {
}
