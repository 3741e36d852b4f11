/*
 * Binds the OSLC Publisher element nested under a Dublin Core publisher property, using field
 * access so JAXB fills the private field directly; the getter returns null when the element is
 * absent.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerDcTermsPublisher {
	@XmlElement(name = "Publisher", namespace = "http://open-services.net/ns/core#")
	private @Nullable ProCloudServerOslcPublisher oslcPublisher;

	public @Nullable ProCloudServerOslcPublisher getOslcPublisher() {
		return oslcPublisher;
	}
}
