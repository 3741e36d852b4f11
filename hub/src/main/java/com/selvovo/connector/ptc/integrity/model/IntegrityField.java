/*
 * Binds one Name and Value pair from the generic schema. Both getters return null when their
 * element was absent, and toString shows both parts.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityField {

	@XmlElement(name = "Name", namespace = "http://webservice.mks.com/2009/Generic/schema")
	private String fieldName;

	@XmlElement(name = "Value", namespace = "http://webservice.mks.com/2009/Generic/schema")
	private IntegrityTypeValue value;

	@Nullable
	public String getFieldName() {
		return fieldName;
	}

	@Nullable
	public IntegrityTypeValue getValue() {
		return value;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("Name", fieldName).add("Value", value).toString();
	}

}
