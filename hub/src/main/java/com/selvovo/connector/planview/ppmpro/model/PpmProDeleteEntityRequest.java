/*
 * Request body for deleteEntity, naming the entity to remove by its type id and its entity id.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "deleteEntity", namespace = "http://services")
public class PpmProDeleteEntityRequest extends SoapBody {

	@XmlElement
	private String entityTypeId;

	@XmlElement
	private String entityId;

	/**
	 * No-argument constructor for JAXB.
	 */
	public PpmProDeleteEntityRequest() {
	}

	/**
	 * Type id comes first, then entity id; both are plain strings, so a swapped call still
	 * compiles.
	 */
	public PpmProDeleteEntityRequest(String entityTypeId, String entityId) {
		this.entityTypeId = entityTypeId;
		this.entityId = entityId;
	}
}
