package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Root RDF element of an error response, holding the oslc:Error element.
 */
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerErrorWrapper {

	/**
	 * Only oslc:Error in the OSLC core namespace binds here. Otherwise getError returns null, so
	 * callers must check it.
	 */
	@XmlElement(name = "Error", namespace = ProCloudServerNamespaces.OSLC_CORE)
	private @Nullable ProCloudServerError error;

	public @Nullable ProCloudServerError getError() {
		return error;
	}
}
