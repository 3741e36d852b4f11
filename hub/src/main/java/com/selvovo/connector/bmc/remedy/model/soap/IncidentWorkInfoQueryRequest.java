/*
 * Builds the request body that fetches a single incident work-info entry by its Work_Log_ID.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Incident_WorkInfo_Query", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
public class IncidentWorkInfoQueryRequest extends SoapBody {

	@XmlElement(name = "Work_Log_ID", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
	@Nullable
	private String workInfoId;

	/**
	 * The id is stored as given; if it is null, JAXB writes no Work_Log_ID element.
	 */
	public IncidentWorkInfoQueryRequest(String workInfoId) {
		this.workInfoId = workInfoId;
	}

	/**
	 * JAXB needs a no-argument constructor; keeping it private makes code go through the id
	 * constructor.
	 */
	@SuppressWarnings("unused")
	private IncidentWorkInfoQueryRequest() {
	};
}
