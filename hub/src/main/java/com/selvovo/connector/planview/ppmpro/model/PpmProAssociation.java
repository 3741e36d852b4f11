/*
 * Read-only JAXB model of one association between a source and a target entity, as listed in
 * PpmProGetBasicAssociationsResponse. Its fields bind to elements in the objects xsd namespace and
 * have only getters, so their values come from unmarshalling.
 */
package com.selvovo.connector.planview.ppmpro.model;

import javax.xml.bind.annotation.XmlElement;

public class PpmProAssociation {

	@XmlElement(namespace = "http://objects.services/xsd")
	private String sourceEntityId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String sourceEntityTypeId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String targetEntityId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String targetEntityTypeId;

	public String getSourceEntityId() {
		return sourceEntityId;
	}

	public String getSourceEntityTypeId() {
		return sourceEntityTypeId;
	}

	public String getTargetEntityId() {
		return targetEntityId;
	}

	public String getTargetEntityTypeId() {
		return targetEntityTypeId;
	}

}
