/*
 * A field id and value pair in the objects.services/xsd namespace, used by the insert and update
 * entity requests, which can be converted to a ValueWithLabel.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;

public class PpmProValuePair implements ValueWithLabels.ToValueWithLabel{

	@XmlElement(namespace = "http://objects.services/xsd") private String id;

	@XmlElement(namespace = "http://objects.services/xsd") private String elementValue;
	
	public PpmProValuePair(){}

	public PpmProValuePair(String id, String elementValue) {
		super();
		this.id = id;
		this.elementValue = elementValue;
	}

	public String getId() {
		return id;
	}

	public String getElementValue() {
		return elementValue;
	}
	
	/**
	 * Passes id and then elementValue to ValueWithLabel.create.
	 */
	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, elementValue);
	}
}
