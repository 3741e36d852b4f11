/*
 * Response body for getEntitiesByFilter, with the same shape and null handling as
 * PpmProFindEntityResponse.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "getEntitiesByFilterResponse", namespace = "http://services")
public class PpmProGetEntitiesByFilterResponse extends SoapBody {

	@Nullable
	@XmlElement(name = "return", namespace = "http://services")
	private List<PpmProEntityObject> entityObjects;

	/**
	 * Returns an empty list when no return element arrived, and otherwise a read-only view over
	 * the unmarshalled list.
	 */
	public List<PpmProEntityObject> getEntityObject() {
		return entityObjects == null ? Collections.<PpmProEntityObject> emptyList() : Collections
				.unmodifiableList(entityObjects);
	}
}
