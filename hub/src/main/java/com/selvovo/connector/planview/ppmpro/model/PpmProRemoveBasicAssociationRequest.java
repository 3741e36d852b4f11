/*
 * Request body for removeBasicAssociation. It names both ends of a link, the source and the
 * target, each by entity type id and entity id; the four-argument constructor sets all four
 * together.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "removeBasicAssociation", namespace = "http://services")
public class PpmProRemoveBasicAssociationRequest extends SoapBody {

	@XmlElement private String sourceEntityTypeId;
	@XmlElement private String sourceEntityId;

	@XmlElement private String targetEntityTypeId;
	@XmlElement private String targetEntityId;

	public PpmProRemoveBasicAssociationRequest() {
		super();
	}

	/**
	 * Arguments come as source type id, source id, target type id, target id; swapping the two
	 * ends would name a different link.
	 */
	public PpmProRemoveBasicAssociationRequest(String sourceEntityTypeId,
			String sourceEntityId, String targetEntityTypeId,
			String targetEntityId) {
		super();
		this.sourceEntityTypeId = sourceEntityTypeId;
		this.sourceEntityId = sourceEntityId;
		this.targetEntityTypeId = targetEntityTypeId;
		this.targetEntityId = targetEntityId;
	}

}
