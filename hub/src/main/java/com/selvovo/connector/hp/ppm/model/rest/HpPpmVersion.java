/*
 * Unmarshals the PPMVersion root element into major and minor version numbers. Either getter
 * returns null if its element was missing.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PPMVersion", namespace = "http://www.hp.com/ppm/core/")
public class HpPpmVersion {
	@XmlElement(name = "majorVersion")
	private Long majorVersion;

	@XmlElement(name = "minorVersion")
	private Long minorVersion;

	public Long getMajorVersion() {
		return majorVersion;
	}

	public Long getMinorVersion() {
		return minorVersion;
	}
}
