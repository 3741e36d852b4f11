/*
 * Binds a RequirementType element's Name and Prefix attributes and the Attribute definitions under
 * its Attributes wrapper.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "RequirementType")
public class RequisiteProRequirementType {

	@XmlAttribute(name = "Name")
	private String name;

	@XmlAttribute(name = "Prefix")
	private String prefix;

	@XmlElement(name = "Attribute")
	@XmlElementWrapper(name = "Attributes")
	private Collection<RequisiteProAttribute> attributes;

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Attributes are returned unchanged and marked Nullable, so callers must check for null before
	 * iterating.
	 */
	@Nullable
	public Collection<RequisiteProAttribute> getAttributes() {
		return attributes;
	}
}
