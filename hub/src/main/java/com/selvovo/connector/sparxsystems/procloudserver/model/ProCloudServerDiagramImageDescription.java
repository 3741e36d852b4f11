/*
 * Holds the text of the Sparx image element; the accessor is named image(), not getImage(), and
 * returns null when the element is absent.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerDiagramImageDescription {

	@XmlElement(name = "image", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable String image;

	public @Nullable String image() {
		return image;
	}
}
