/*
 * Holds one tagged value read from the server's XML. Title and identifier come from the Dublin
 * Core terms namespace, while value, resource identifier and user identifier come from the Sparx
 * OSLC namespace. Each field stays null when its element is absent from the XML.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * FIELD access makes JAXB bind the annotated private fields directly, so unmarshalling does not go
 * through the getters and setters below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerTaggedValue {
	@XmlElement(name = "title", namespace = "http://purl.org/dc/terms/")
	@Nullable
	private String title;

	@XmlElement(name = "identifier", namespace = "http://purl.org/dc/terms/")
	@Nullable
	private String identifier;

	@XmlElement(name = "value", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	@Nullable
	private String value;

	@XmlElement(name = "resourceidentifier", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	@Nullable
	private String resourceIdentifier;

	@XmlElement(name = "useridentifier", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	@Nullable
	private String userIdentifier;

	public @Nullable String getTitle() {
		return title;
	}

	public @Nullable String getIdentifier() {
		return identifier;
	}

	public @Nullable String getUserIdentifier() {
		return userIdentifier;
	}

	public @Nullable String getValue() {
		return value;
	}

	/**
	 * The setters take plain strings but the fields stay nullable, so a null passed in reads back
	 * as null.
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setTitle(String title) {
		this.title = title;

	}

	public void setValue(String value) {
		this.value = value;

	}

	public void setResourceIdentifier(String resourceIdentifier) {
		this.resourceIdentifier = resourceIdentifier;

	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;

	}

}
