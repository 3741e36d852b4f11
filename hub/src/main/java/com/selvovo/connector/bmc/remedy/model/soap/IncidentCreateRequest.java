/*
 * Maps the body of an incident-submit call. The incident's values are a RemedyField list, sent as
 * arbitrary child elements of the root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "HelpDesk_Submit_Service", namespace = "urn:Tasktop_IncidentInterface_Create_WS")
public class IncidentCreateRequest extends SoapBody {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	/**
	 * The list is copied into an immutable list; a null list or a null element throws
	 * NullPointerException.
	 */
	public IncidentCreateRequest(List<RemedyField> fields) {
		this.fields = ImmutableList.copyOf(fields);
	}

	@SuppressWarnings("unused")
	private IncidentCreateRequest() {
	}
}
