/*
 * Maps a Version element's DateTime attribute, kept as the raw, unparsed string.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Version")
public class RequisiteProVersion {

	@XmlAttribute(name = "DateTime")
	private String dateTime;

	public String getDateTime() {
		return dateTime;
	}

}
