/*
 * Maps a View element whose ViewName and ReqTypeID child elements give the view's name and its
 * requirement type ID, both kept as strings.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "View")
public class RequisiteProViewMetadata {

	@XmlElement(name = "ViewName")
	private String name;

	@XmlElement(name = "ReqTypeID")
	private String reqTypeId;

	public String getName() {
		return name;
	}

	public String getReqTypeId() {
		return reqTypeId;
	}

}
