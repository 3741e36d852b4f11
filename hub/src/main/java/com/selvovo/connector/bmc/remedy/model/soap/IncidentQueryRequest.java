/*
 * Builds the request body that asks the incident query service for one record; JAXB writes the id
 * as the single Incident_Number child of the root element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "HelpDesk_Query_Service", namespace = "urn:Tasktop_IncidentInterface_WS")
public class IncidentQueryRequest extends SoapBody {

	@XmlElement(name = "Incident_Number", namespace = "urn:Tasktop_IncidentInterface_WS")
	@Nullable
	private String incidentId;

	/**
	 * The id is stored as given; if it is null, JAXB leaves the Incident_Number element out of the
	 * body.
	 */
	public IncidentQueryRequest(String incidentId) {
		this.incidentId = incidentId;
	}

	/**
	 * JAXB needs a no-argument constructor to create instances; keeping it private makes callers
	 * go through the id constructor.
	 */
	@SuppressWarnings("unused")
	private IncidentQueryRequest() {
	};
}
