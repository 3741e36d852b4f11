/*
 * Response body for getBasicAssociations, holding the associations read from repeated return
 * elements.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getBasicAssociationsResponse", namespace = "http://services")
public class PpmProGetBasicAssociationsResponse extends SoapBody {
	@XmlElement(name = "return", namespace = "http://services")
	private List<PpmProAssociation> associations;

	public List<PpmProAssociation> getAssociations() {
		// Null becomes an empty list. Otherwise the unmarshalled list itself is returned, not a
		// copy or a read-only view, so a caller that changes it changes this response.
		return associations == null ? Collections.<PpmProAssociation> emptyList() : associations;
	}
}
