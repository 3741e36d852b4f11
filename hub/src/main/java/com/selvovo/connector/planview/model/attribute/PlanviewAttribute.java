/*
 * Holds one entity attribute as a JAXB-bound XML element: field access maps each private field
 * straight to a namespaced child element, written in the propOrder sequence. Callers build
 * instances for read and set requests, and JAXB fills them from response status entries.
 */
package com.selvovo.connector.planview.model.attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntityAttributeDto2", propOrder = { "deleteValue", "entityKey", "id", "quantifierValue", "value" })
public class PlanviewAttribute {

	// A primitive can't be null, so this is always written, as false until setDeleteValueToTrue is
	// called.
	@XmlElement(name = "DeleteValue", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/EntityAttributeDto2/2013/04", required = false, nillable = true)
	private boolean deleteValue;
	@XmlElement(name = "EntityKey", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/EntityAttributeDto2/2013/04", required = false)
	private String entityKey;
	@XmlElement(name = "Id", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/EntityAttributeDto2/2013/04", required = false)
	private String id;
	// Primitive, so it defaults to 0.0 and is written even when no quantifier was set.
	@XmlElement(name = "QuantifierValue", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/EntityAttributeDto2/2013/04", required = false)
	private double quantifierValue;

	// Typed as Object, so the marshalled form follows the value's runtime class; a null value is
	// written as a nil element.
	@XmlElement(name = "Value", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/EntityAttributeDto2/2013/04", required = true, nillable = true)
	private Object value;

	// One-way switch: nothing on this class sets the flag back to false.
	public void setDeleteValueToTrue() {
		deleteValue = true;
	}

	public void setQuantifierValue(double quantifierValue) {
		this.quantifierValue = quantifierValue;
	}

	public double getQuantifierValue() {
		return quantifierValue;
	}

	public void setEntityKey(String value) {
		this.entityKey = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
