/*
 * Binds an attribute definition from RequisitePro XML, read straight from fields: ID, label,
 * numeric data type, default value and the ListItem entries under a ListItems wrapper.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.google.common.base.Strings;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProAttribute {

	@XmlAttribute(name = "ID")
	private String id;

	/**
	 * The field is an int, so when the DataType attribute is absent it stays 0, which getDataType
	 * maps to List rather than Text.
	 */
	@XmlAttribute(name = "DataType")
	private int dataType;

	@XmlAttribute(name = "DefaultValue")
	private String defaultValue;

	@XmlAttribute(name = "Label")
	private String label;

	@XmlElement(name = "ListItem")
	@XmlElementWrapper(name = "ListItems")
	private List<RequisiteProListItem> listItems;

	/**
	 * The code is mapped on each call, and unknown codes fall back to Text; for example 7 gives
	 * Text.
	 */
	public RequisiteProDataType getDataType() {
		return RequisiteProDataType.valueOf(dataType);
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public List<RequisiteProListItem> getListItems() {
		return listItems;
	}

	public void setListItems(List<RequisiteProListItem> listItems) {
		this.listItems = listItems;
	}

	/**
	 * A null default and an empty string both count as no default.
	 */
	public boolean hasDefaultValue() {
		return !Strings.isNullOrEmpty(defaultValue);
	}
}
