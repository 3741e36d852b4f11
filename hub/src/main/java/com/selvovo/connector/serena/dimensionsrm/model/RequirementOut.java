/*
 * Holds a requirement as the server returns it under the urn:rtmService namespace, with its PUID,
 * class name, modification time, title, optional URL and a name/value attribute list, all bound to
 * XML directly through the fields. Reply classes such as CreateObjectExResponse hand it out, and
 * the link request factories read its class name and PUID. ensureClassNameInAttrListIsSet is the
 * only method that writes the attribute list; it creates the list first when it is absent.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model for requirement object returned by server.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequirementOut", namespace = "urn:rtmService")
public class RequirementOut {
	@XmlElement(name = "sPUID", required = true, nillable = true)
	private String puid;

	@XmlElement(name = "sClassName", required = true, nillable = true)
	private String className;

	@XmlElement(name = "nModifiedTime", required = true)
	@XmlSchemaType(name = "dateTime")
	private XMLGregorianCalendar modifiedTime;

	@XmlElement(name = "sTitle", required = true, nillable = true)
	private String title;

	@XmlElement(name = "sURL", nillable = true)
	private String url;

	@XmlElement(name = "aAttrList", nillable = true)
	private NameValueList attrList;

	/**
	 * Sets only the identity fields; the others stay null until JAXB fills them.
	 */
	public RequirementOut(String puid, String className) {
		this.puid = puid;
		this.className = className;
	}

	public RequirementOut() {
	}

	public String getPUID() {
		return puid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Adds this requirement's class name to the attribute list.
	 */
	public void ensureClassNameInAttrListIsSet() {
		// aAttrList is optional, so after unmarshalling it can be null; creating it here means the
		// class name always has a list to go into.
		if (attrList == null) {
			attrList = new NameValueList();
		}
		// Reads the current className, so call setClassName first if the class is to change.
		attrList.addClassName(getClassName());
	}

	public XMLGregorianCalendar getModifiedTime() {
		return modifiedTime;
	}

	public String getTitle() {
		return title;
	}

	@Nullable
	public String getURL() {
		return url;
	}

	public NameValueList getAttrList() {
		return attrList;
	}

}
