/*
 * One name/value pair for XML. The no-arg constructor serves unmarshalling, the other builds a
 * pair to send. The value may be null, and a name may also be null after unmarshalling since the
 * element is nillable.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Name/value pair
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameValue", namespace = "urn:rtmService")
public class NameValue {
	@XmlElement(name = "sName", required = true, nillable = true)
	private String name;
	@XmlElement(name = "sValue", nillable = true)
	private String value;

	public NameValue(String name, @Nullable String value) {
		this.name = name;
		this.value = value;
	}

	public NameValue() {

	}

	/**
	 * Nullable even though the constructor takes a non-null name, because an unmarshalled sName
	 * may be nil.
	 */
	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getValue() {
		return value;
	}

}
