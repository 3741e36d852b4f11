package com.selvovo.connector.serena.dimensionsrm.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An item the service identifies by id and name, such as a category, collection, class or attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Item", namespace = "urn:rtmService")
public class Item {
	/**
	 * This is a boxed Long, so a missing nId stays null rather than reading as zero.
	 */
	@XmlElement(name = "nId")
	private Long id;
	/**
	 * Because the element is nillable, an xsi:nil sName reads as null, so getName may return null.
	 */
	@XmlElement(name = "sName", required = true, nillable = true)
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * A helper already holding id and name, for subclasses to add their own elements to.
	 */
	protected ToStringHelper getStringHelper() {
		return MoreObjects.toStringHelper(this).add("id", id).add("name", name);
	}

	@Override
	public String toString() {
		return getStringHelper().toString();
	}
}
