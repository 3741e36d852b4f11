/*
 * Binds the OSLC message element through field access, exposing its text, or null if the element
 * is missing.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerError {
	@XmlElement(name = "message", namespace = "http://open-services.net/ns/core#")
	private @Nullable String message;

	public @Nullable String getMessage() {
		return message;
	}
}
