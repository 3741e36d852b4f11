/*
 * Builds the request body that creates a work-info entry; each RemedyField the caller passes is
 * sent as a child element of the create root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name="Incident_WorkInfo_Create", namespace="urn:Tasktop_Incident_WorkInfo_WS")
public class IncidentWorkInfoCreateRequest extends SoapBody {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	/**
	 * Takes an immutable snapshot, so later edits to the caller's list do not change the request;
	 * Guava's copyOf throws NullPointerException for a null list or a null element.
	 */
	public IncidentWorkInfoCreateRequest(List<RemedyField> fields) {
		this.fields = ImmutableList.copyOf(fields);
	}

	/**
	 * JAXB needs a no-argument constructor to instantiate the class.
	 */
	@SuppressWarnings("unused")
	private IncidentWorkInfoCreateRequest() {};
}
