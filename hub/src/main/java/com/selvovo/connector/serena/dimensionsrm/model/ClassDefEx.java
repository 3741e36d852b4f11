/*
 * JAXB type for a class definition. It adds to Item the ids of the attributes that hold a class's
 * description and title.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassDefEx", namespace = "urn:rtmService")
public class ClassDefEx extends Item {
	/**
	 * Both ids are ints, so a missing element leaves 0.
	 */
	@XmlElement(name = "nDescriptionAttrId")
	private int descriptionAttrId;
	@XmlElement(name = "nTitleAttrId")
	private int titleAttrId;

	public int getDescriptionAttrId() {
		return descriptionAttrId;
	}

	public int getTitleAttrId() {
		return titleAttrId;
	}
}
