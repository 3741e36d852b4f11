/*
 * Maps the incident-submit response. Its Incident_Number element becomes the id returned through
 * AbstractCreateResponse.getId.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "HelpDesk_Submit_ServiceResponse", namespace = "urn:Tasktop_IncidentInterface_Create_WS")
public class IncidentCreateResponse extends AbstractCreateResponse {

	@XmlElement(name = "Incident_Number", namespace = "urn:Tasktop_IncidentInterface_Create_WS")
	@Nullable
	private String id;

	@Override
	public String getId() {
		// Throws NullPointerException if the response carried no Incident_Number element.
		return Preconditions.checkNotNull(id);
	}
}
