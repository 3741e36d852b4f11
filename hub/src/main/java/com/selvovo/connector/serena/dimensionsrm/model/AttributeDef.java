/*
 * JAXB mapping of an attribute definition in the urn:rtmService namespace. It holds type and
 * display names, three flags, a format and an optional value list. Apart from the format
 * constructor, values arrive only by unmarshalling and are read through getters.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeDef", namespace = "urn:rtmService")
public class AttributeDef extends Item {

	@XmlElement(name = "sTypeName", required = true, nillable = true)
	private String typeName;
	@XmlElement(name = "sDisplayName", required = true, nillable = true)
	private String displayName;
	/**
	 * The element name is spelled as the wire format has it; changing it would stop the flag from
	 * being read.
	 */
	@XmlElement(name = "bManditory")
	private boolean required;
	@XmlElement(name = "bEditable")
	private boolean editable;
	@XmlElement(name = "bMultiple")
	private boolean multiple;
	@XmlElement(name = "aFormat", required = true)
	private FormatDef format;
	/**
	 * Nillable, so getValues can return null when the service sends no list.
	 */
	@XmlElement(name = "aValues", nillable = true)
	private StringList values;

	public AttributeDef() {

	}

	/**
	 * Only the format is set; names and values stay null and the three flags false.
	 */
	public AttributeDef(FormatDef format) {
		this.format = format;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public FormatDef getFormat() {
		return format;
	}

	public StringList getValues() {
		return values;
	}

	@Override
	public String toString() {
		// getStringHelper comes from Item.
		return getStringHelper().add("format", format).add("typeName", typeName).add("displayName", displayName)
				.add("required", required).add("editable", editable).add("multiple", multiple).add("values", values)
				.toString();
	}
}
