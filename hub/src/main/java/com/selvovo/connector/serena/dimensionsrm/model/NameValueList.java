/*
 * Maps a JAXB list of name/value items in the urn:rtmService namespace, created lazily, where
 * addClassName appends a CLASS-identity entry unless one already exists.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the private list directly instead of going through
 * getItems.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameValueList", namespace = "urn:rtmService")
public class NameValueList {

	@XmlElement(name = "item")
	private List<NameValue> items;

	/**
	 * Never returns null, and returns the live list, so callers' additions change this object.
	 */
	public List<NameValue> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	// Adds the class name entry if the list has none yet
	void addClassName(String className) {
		if (!containsClassName()) {
			getItems().add(new NameValue(SdrmFields.CLASS.getIdentity(), className));
		}
	}

	/**
	 * Matches by name only, so an existing CLASS entry keeps its value.
	 */
	private boolean containsClassName() {
		return getItems().stream().anyMatch(nameValue -> SdrmFields.CLASS.getIdentity().equals(nameValue.getName()));
	}
}
