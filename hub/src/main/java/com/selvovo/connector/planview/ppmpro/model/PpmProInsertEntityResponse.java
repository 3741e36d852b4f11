/*
 * Response body of insertEntity. JAXB unmarshals the single return element into entityId, which
 * getEntityId returns; the value is null when that element is absent.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "insertEntityResponse", namespace = "http://services")
public class PpmProInsertEntityResponse extends SoapBody {

	@XmlElement(name = "return", namespace = "http://services")
	private String entityId;

	public String getEntityId() {
		return entityId;
	}
}
