/*
 * Holds the taggedvalues element of a description, whose content is the Description-wrapped member
 * list. The getter returns null when the element is missing, so callers must check it before
 * reading members.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerTaggedValuesDescription {
	@XmlElement(name = "taggedvalues", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable ProCloudServerTaggedValues taggedValues;

	public @Nullable ProCloudServerTaggedValues getTaggedValues() {
		return taggedValues;
	}
}
