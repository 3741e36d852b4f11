package com.selvovo.connector.serena.dimensionsrm.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * getItems never returns null: an absent list becomes an empty, mutable list that is kept.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeDefList", namespace = "urn:rtmService")
public class AttributeDefList {
	/**
	 * Each repeated item element becomes one entry, in document order. With no item elements the
	 * field stays null until getItems is called.
	 */
	@XmlElement(name = "item")
	private List<AttributeDef> items;

	public List<AttributeDef> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}
}
