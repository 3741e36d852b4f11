package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Root RDF element of the login response. The login element is null when the server sends none.
 */
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerLoginWrapper {

	/**
	 * This binds only sparx:login in the Sparx OSLC namespace. A login element under any other
	 * namespace also leaves the field null.
	 */
	@XmlElement(name = "login", namespace = ProCloudServerNamespaces.SPARX_OSLC)
	private @Nullable ProCloudServerValidation login;

	public @Nullable ProCloudServerValidation getLogin() {
		return login;
	}
}
