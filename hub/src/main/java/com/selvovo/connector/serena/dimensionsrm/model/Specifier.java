/*
 * Wraps one string, marshalled as a Value element, which GetAttributeDefInfoRequest uses to name a
 * class or an attribute definition.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlElement;

public class Specifier {

	@XmlElement(name = "Value")
	private String value;

	public Specifier(String value) {
		this.value = value;

	}

	public Specifier() {
	}
}
