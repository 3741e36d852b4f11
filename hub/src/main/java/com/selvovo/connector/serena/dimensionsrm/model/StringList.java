/*
 * List of strings marshalled as repeated item elements, used for the PUID and attribute-name lists
 * in requests.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringList", namespace = "urn:rtmService")
public class StringList {

	@XmlElement(name = "item", nillable = true)
	private List<String> items;

	public StringList(List<String> items) {
		this.items = items;
	}

	public StringList() {
	}

	public List<String> getItems() {
		// The no-arg constructor leaves items null, so the first call creates an empty list and
		// stores it, which means later additions through the returned list persist.
		if (items == null) {
			items = new ArrayList<String>();
		}
		return items;
	}
}
