/*
 * Maps a validation element in the dm namespace to a component type code, a validation type code
 * and a list of name-value attributes nested under an attributes wrapper.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "validation", namespace = "http://www.hp.com/ppm/dm/")
public class AbstractRequestFieldDetail {

	@XmlElement(name = "componentTypeCode")
	@Nullable
	private String componentTypeCode;

	@XmlElement(name = "validationTypeCode")
	@Nullable
	private String validationTypeCode;

	@XmlElementWrapper(name = "attributes")
	@XmlElement(name = "attribute")
	@Nullable
	private List<HpPpmAttribute> attributes;

	public @Nullable String getComponentTypeCode() {
		return componentTypeCode;
	}

	public @Nullable String getValidationTypeCode() {
		return validationTypeCode;
	}

	public List<HpPpmAttribute> getAttributes() {
		// Returns the bound list itself, not a copy, so changes by callers reach this object; an
		// absent wrapper gives an empty immutable list.
		return attributes == null ? Collections.<HpPpmAttribute> emptyList() : attributes;
	}

}
