/*
 * Describes one field of an entity type as read from the service in the objects.services/xsd
 * namespace: its type, subtype, length and label, whether it is required, and which operations it
 * takes part in. Getters expose each value, and isReadOnly combines the select, insert and update
 * flags into one answer for the current operation.
 */
package com.selvovo.connector.planview.ppmpro.model;

import javax.xml.bind.annotation.XmlElement;

/**
 * Represent an entity method in a type
 */
public class PpmProObjectMethod {

	@XmlElement(namespace = "http://objects.services/xsd") private String fieldLength;
	@XmlElement(namespace = "http://objects.services/xsd") private String fieldTypeId;
	@XmlElement(namespace = "http://objects.services/xsd") private String fieldSubTypeId;
	@XmlElement(namespace = "http://objects.services/xsd") private boolean isRequired;
	@XmlElement(namespace = "http://objects.services/xsd") private String label;
	@XmlElement(namespace = "http://objects.services/xsd") private boolean onInsert;
	@XmlElement(namespace = "http://objects.services/xsd") private boolean onSelect;
	@XmlElement(namespace = "http://objects.services/xsd") private boolean onUpdate;
	@XmlElement(namespace = "http://objects.services/xsd") private String methodId;
	@XmlElement(namespace = "http://objects.services/xsd") private String method;
	
	public String getFieldLength() {
		return fieldLength;
	}
	public String getFieldTypeId() {
		return fieldTypeId;
	}
	public String getFieldSubTypeId() {
		return fieldSubTypeId;
	}
	public boolean isRequired() {
		return isRequired;
	}
	public String getLabel() {
		return label;
	}
	public boolean isOnInsert() {
		return onInsert;
	}
	public boolean isOnSelect() {
		return onSelect;
	}
	public boolean isOnUpdate() {
		return onUpdate;
	}
	public String getMethodId() {
		return methodId;
	}
	public String getMethod() {
		return method;
	}
	
	/**
	 * A field is read-only when it can be selected but not written in the current operation: on
	 * creation onInsert is checked, otherwise onUpdate. For example, onSelect true, onInsert false
	 * and onUpdate true gives true for creation and false for update. When onSelect is false, the
	 * result is always false.
	 */
	public boolean isReadOnly(boolean isCreation) {
		if (isCreation) {
			return onSelect && !onInsert;
		} else {
			return onSelect && !onUpdate;
		}
	}
	
}
