/*
 * Maps a single bHtml element, read back through isHtml.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlElement;

public class AttributeDefInfo {
	@XmlElement(name = "bHtml")
	boolean bHtml;

	public boolean isHtml() {
		return bHtml;
	}
}
