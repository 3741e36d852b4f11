/*
 * Request body for getBasicAssociations, asking for the associations from one source entity to
 * entities of a given target type.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getBasicAssociations", namespace = "http://services")
public class PpmProGetBasicAssociationsRequest extends SoapBody {

	@XmlElement
	private String sourceEntityTypeId;

	@XmlElement
	private String sourceEntityId;

	@XmlElement
	private String targetEntityTypeId;

	public PpmProGetBasicAssociationsRequest() {
	}

	/**
	 * Takes source id before source type, the reverse of PpmProAddBasicAssociationRequest. Values
	 * are assigned to fields by name, so only the order at the call site matters.
	 */
	public PpmProGetBasicAssociationsRequest(String sourceEntityId, String sourceEntityTypeId,
			String targetEntityTypeId) {
		this.sourceEntityId = sourceEntityId;
		this.sourceEntityTypeId = sourceEntityTypeId;
		this.targetEntityTypeId = targetEntityTypeId;
	}
}
