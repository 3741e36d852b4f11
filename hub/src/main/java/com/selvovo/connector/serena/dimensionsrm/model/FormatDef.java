/*
 * JAXB type for the format constraints of an attribute: maximum length, a template, and minimum
 * and maximum values. It does not extend Item, so toString builds its own helper.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import com.google.common.base.MoreObjects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FormatDef", namespace = "urn:rtmService")
public class FormatDef {
	/**
	 * A missing nMaxLen leaves 0.
	 */
	@XmlElement(name = "nMaxLen")
	private int maxLength;
	@XmlElement(name = "sTemplate", nillable = true)
	private String template;
	/**
	 * Minimum and maximum are kept as strings and are not parsed or checked against each other
	 * here.
	 */
	@XmlElement(name = "sMinValue", nillable = true)
	private String minValue;
	@XmlElement(name = "sMaxValue", nillable = true)
	private String maxValue;

	public FormatDef() {
	}

	/**
	 * Leaves the template null.
	 */
	public FormatDef(int maxLength, String minValue, String maxValue) {
		this.maxLength = maxLength;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getTemplate() {
		return template;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("maxLength", maxLength).add("template", template)
				.add("minValue", minValue).add("maxValue", maxValue).toString();
	}
}
