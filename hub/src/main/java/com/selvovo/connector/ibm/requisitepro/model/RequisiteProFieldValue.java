/*
 * Holds one label and text pair bound to the FLbl and FTxt attributes of an FV element, read
 * through the shared text-and-label interface.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "FV")
public class RequisiteProFieldValue implements RequsiteProValueWithTextAndLabel {

	@XmlAttribute(name = "FLbl")
	private String label;

	@XmlAttribute(name = "FTxt")
	private String text;

	/**
	 * JAXB needs a no-argument constructor to create instances while unmarshalling.
	 */
	@SuppressWarnings("unused")
	private RequisiteProFieldValue() {
	}

	public RequisiteProFieldValue(String label, String text) {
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
