/*
 * Response body for findEntity, exposing the matched entities read from repeated return elements.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "findEntityResponse", namespace = "http://services")
public class PpmProFindEntityResponse extends SoapBody {

	@Nullable
	@XmlElement(name = "return", namespace = "http://services")
	private List<PpmProEntityObject> entityObjects;

	/**
	 * Returns an empty list when no return element was received, and otherwise a read-only view of
	 * the unmarshalled list, so callers can iterate without a null check.
	 */
	public List<PpmProEntityObject> getEntityObject() {
		return entityObjects == null ? Collections.<PpmProEntityObject> emptyList() : Collections
				.unmodifiableList(entityObjects);
	}
}
