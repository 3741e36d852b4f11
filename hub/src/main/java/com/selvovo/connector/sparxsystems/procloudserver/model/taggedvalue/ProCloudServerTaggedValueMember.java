/*
 * Wraps a single tagged value as one rdfs member entry, matching the XML nesting where each member
 * element holds a taggedvalue element. The getter returns null when that inner element is absent.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerTaggedValueMember {
	@XmlElement(name = "taggedvalue", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable ProCloudServerTaggedValue taggedValue;

	public @Nullable ProCloudServerTaggedValue getTaggedValue() {
		return taggedValue;
	}

}
