/*
 * Maps one attribute element to a name and a value string, each left null when its child element
 * is missing.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "attribute")
public class HpPpmAttribute {

	@XmlElement(name = "name")
	@Nullable
	private String name;

	@XmlElement(name = "value")
	@Nullable
	private String value;

	public @Nullable String getName() {
		return name;
	}

	public @Nullable String getValue() {
		return value;
	}

}
