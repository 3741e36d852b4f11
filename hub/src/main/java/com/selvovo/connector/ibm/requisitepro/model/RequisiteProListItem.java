/*
 * Binds the ItemText attribute of one ListItem element; toString returns that text, so an item
 * prints as its text.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ListItem")
public class RequisiteProListItem {

	@XmlAttribute(name = "ItemText")
	private String itemText;

	public String getItemText() {
		return itemText;
	}

	@Override
	public String toString() {
		return getItemText();
	}

}
