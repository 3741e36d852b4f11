/*
 * Unmarshal target for a RequirementTypes root, whose RequirementType children fill one list.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RequirementTypes")
public class RequisiteProRequirementTypes {

	@XmlElement(name = "RequirementType")
	private List<RequisiteProRequirementType> requirementTypes;

	/**
	 * Substitutes an empty list when no RequirementType element was read, so callers can iterate
	 * without a null check.
	 */
	public List<RequisiteProRequirementType> getRequirementTypes() {
		return MoreObjects.firstNonNull(requirementTypes, Collections.<RequisiteProRequirementType> emptyList());
	}

}
