/*
 * Wraps Requirement elements under a Requirements root. It is filled by JAXB on read, or built
 * around a single requirement for writing.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Requirements")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProRequirements {

	@XmlElement(name = "Requirement")
	private List<RequisiteProRequirement> requirements;

	/**
	 * JAXB needs this no-arg constructor to create the object; the list stays null until
	 * unmarshalling fills it.
	 */
	private RequisiteProRequirements() {
		// JAXB
	}

	/**
	 * Holds exactly one requirement in an immutable singleton list.
	 */
	public RequisiteProRequirements(RequisiteProRequirement requirement) {
		this.requirements = Collections.singletonList(requirement);
	}

	@Nullable
	public List<RequisiteProRequirement> getRequirements() {
		return requirements;
	}

}
