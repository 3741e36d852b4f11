/*
 * Holds a view's Name attribute and its numeric Key attribute as read from XML.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlAttribute;

public class RequisiteProView {

	@XmlAttribute(name = "Name")
	private String name;

	@XmlAttribute(name = "Key")
	private long key;

	public String getName() {
		return name;
	}

	public long getKey() {
		return key;
	}

}
