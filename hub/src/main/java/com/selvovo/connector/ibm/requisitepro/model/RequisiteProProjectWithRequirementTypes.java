/*
 * Binds a PROJECT element that lists requirement type metadata under a RequirementTypes wrapper
 * and attribute definitions under an Attributes wrapper. The two collections are bound
 * independently and returned as bound.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PROJECT")
public class RequisiteProProjectWithRequirementTypes {

	@XmlElement(name = "RequirementType")
	@XmlElementWrapper(name = "RequirementTypes")
	private Collection<RequisiteProRequirementTypeMetadata> requirementTypeMetadata;

	@XmlElement(name = "Attribute")
	@XmlElementWrapper(name = "Attributes")
	private Collection<RequisiteProAttribute> attributes;

	public Collection<RequisiteProRequirementTypeMetadata> getRequirementTypeMetadata() {
		return requirementTypeMetadata;
	}

	/**
	 * Returns the Attributes list bound at the PROJECT level, not a list taken from inside any one
	 * requirement type.
	 */
	public Collection<RequisiteProAttribute> getRequirementTypeAttributes() {
		return attributes;
	}
}
