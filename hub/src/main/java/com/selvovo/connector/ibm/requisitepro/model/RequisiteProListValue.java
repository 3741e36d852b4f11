/*
 * Holds one label and text pair bound to the LLbl and LITxt attributes of an LV element, read
 * through the shared text-and-label interface.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "LV")
public class RequisiteProListValue implements RequsiteProValueWithTextAndLabel {

	@XmlAttribute(name = "LLbl")
	private String label;

	@XmlAttribute(name = "LITxt")
	private String text;

	/**
	 * JAXB needs a no-argument constructor to create instances while unmarshalling.
	 */
	@SuppressWarnings("unused")
	private RequisiteProListValue() {
	}

	public RequisiteProListValue(String label, String text) {
		super();
		this.label = label;
		this.text = text;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getText() {
		return text;
	}

}
