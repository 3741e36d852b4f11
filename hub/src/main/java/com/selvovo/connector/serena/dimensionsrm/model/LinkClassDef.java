/*
 * JAXB type for a link class definition, adding its relation name to what Item holds.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinkClassDef", namespace = "urn:rtmService")
public class LinkClassDef extends Item {
	@XmlElement(name = "sRelationName", required = true, nillable = true)
	private String relationName;

	public String getRelationName() {
		return relationName;
	}
}
