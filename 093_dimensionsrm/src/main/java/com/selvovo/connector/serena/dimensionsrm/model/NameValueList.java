package com.selvovo.connector.serena.dimensionsrm.model;

import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameValueList", namespace = "urn:rtmService")
public class NameValueList {

	@XmlElement(name = "item")
	private List<NameValue> items;

	public List<NameValue> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	// Adds the class name entry only if the list exists and has none yet
	void addClassName(String className) {
		if (items != null && !containsClassName()) {
			items.add(new NameValue(SdrmFields.CLASS.getIdentity(), className));
		}
	}

	private boolean containsClassName() {
		return items.stream().anyMatch(nameValue -> SdrmFields.CLASS.getIdentity().equals(nameValue.getName()));
	}
}
