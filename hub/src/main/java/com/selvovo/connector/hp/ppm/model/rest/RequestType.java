/*
 * A request type parsed from XML (id and name) that turns itself into a ValueWithLabel. The
 * labelled value carries the properties built by generateProperties.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;

public class RequestType implements ValueWithLabels.ToValueWithLabel{
	@XmlElement
	private String id;
	@XmlElement
	private String name;
	public RequestType() {
	}
	
	/**
	 * Uses id as the value and name as the label; generateProperties runs again on every call.
	 */
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, name, generateProperties());
	}
	
	// can override as desired to change the magic properties
	protected Map<String, String> generateProperties() {
		return HpPpmTypeOptionsOperation.createSupertypeProperty("Request");
	}
	
}
