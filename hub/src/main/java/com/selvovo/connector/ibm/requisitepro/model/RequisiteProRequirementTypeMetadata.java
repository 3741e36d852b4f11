/*
 * JAXB view of a RequirementType element: its ID and RequirementPrefix attributes, plus the
 * Attribute children nested under an Attributes wrapper, all exposed through read-only getters.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "RequirementType")
public class RequisiteProRequirementTypeMetadata {

	@XmlAttribute(name = "ID")
	private String id;

	@XmlAttribute(name = "RequirementPrefix")
	private String prefix;
	@XmlElement(name = "Attribute")
	@XmlElementWrapper(name = "Attributes")
	private List<RequisiteProAttributeMetadata> attributes;

	public String getId() {
		return id;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Stays null if unmarshalling never set the list, so callers must check it before iterating.
	 */
	@Nullable
	public List<RequisiteProAttributeMetadata> getAttributes() {
		return attributes;
	}
}
