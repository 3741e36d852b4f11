/*
 * Wraps the repeated item elements of a CollectionExList. getItems stores and returns an empty
 * list when none were unmarshalled. Callers get the live list, never null.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CollectionExList", namespace = "urn:rtmService")
public class CollectionExList {
	@XmlElement(name = "item")
	private List<CollectionEx> items;

	public List<CollectionEx> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}
}
