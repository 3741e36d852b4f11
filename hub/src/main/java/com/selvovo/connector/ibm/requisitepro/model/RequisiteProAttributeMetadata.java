/*
 * Binds the ID and Label attributes of an attribute metadata element through field access and
 * exposes them through getters only.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProAttributeMetadata {

	@XmlAttribute(name = "ID")
	private String id;

	@XmlAttribute(name = "Label")
	private String label;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
