/*
 * SOAP request body for the addBasicAssociation call, which links a source entity to a target
 * entity, each given by type id and entity id. JAXB writes each annotated private field as a child
 * element named after the field.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "addBasicAssociation", namespace = "http://services")
public class PpmProAddBasicAssociationRequest extends SoapBody {

	@XmlElement
	private String sourceEntityTypeId;

	@XmlElement
	private String sourceEntityId;

	@XmlElement
	private String targetEntityTypeId;

	@XmlElement
	private String targetEntityId;

	/**
	 * No-argument constructor that JAXB needs to instantiate the class.
	 */
	public PpmProAddBasicAssociationRequest() {
	}

	/**
	 * Argument order is source type, source id, target type, target id.
	 * PpmProGetBasicAssociationsRequest takes source id before source type, so check the order
	 * when moving between them.
	 */
	public PpmProAddBasicAssociationRequest(String sourceEntityTypeId, String sourceEntityId,
			String targetEntityTypeId, String targetEntityId) {
		this.sourceEntityTypeId = sourceEntityTypeId;
		this.sourceEntityId = sourceEntityId;
		this.targetEntityTypeId = targetEntityTypeId;
		this.targetEntityId = targetEntityId;
	}
}
