/*
 * Wraps a single optional value element; the value stays null when the XML omits it.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmValue {
	@XmlElement(name = "value")
	@Nullable
	private String value;

	@Nullable
	public String getValue() {
		return value;
	}
}
