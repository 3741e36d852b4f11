/*
 * Response body for getEntityFields, holding the field definitions read from repeated return
 * elements.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getEntityFieldsResponse", namespace = "http://services")
public class PpmProGetEntityFieldsResponse extends SoapBody {
	@XmlElement(name = "return", namespace = "http://services")
	private List<PpmProObjectMethod> entityFields;

	public List<PpmProObjectMethod> getEntityFields() {
		// Null becomes an empty list, and otherwise an immutable copy is returned. copyOf throws
		// NullPointerException if any entry is null.
		return (entityFields == null) ? ImmutableList.<PpmProObjectMethod> of() : ImmutableList.copyOf(entityFields);
	}
}
