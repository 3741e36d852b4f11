/*
 * Collects attribute DTOs into the array element that serves as the entity-key list of a read
 * request and as the payload of a set request. Every adder goes through getAttributes, which
 * creates the list on first use.
 */
package com.selvovo.connector.planview.model.attribute;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfEntityAttributeDto2", propOrder = { "entityAttributeDto2" })
public class PlanviewAttributes {
	@XmlElement(name = "EntityAttributeDto2", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/EntityAttributeDto2/2013/04", nillable = true)
	private List<PlanviewAttribute> entityAttributeDto2;

	public List<PlanviewAttribute> getAttributes() {
		if (entityAttributeDto2 == null) {
			entityAttributeDto2 = new ArrayList<>();
		}
		return entityAttributeDto2;
	}

	// Reads the field directly, so checking does not allocate the list; a null list and an empty
	// list both count as empty.
	public boolean isEmpty() {
		return entityAttributeDto2 == null || entityAttributeDto2.isEmpty();
	}

	public void add(PlanviewAttribute attribute) {
		getAttributes().add(attribute);
	}

	public void addAll(List<PlanviewAttribute> attributes) {
		getAttributes().addAll(attributes);
	}

}
