/*
 * Maps a TReq element, keeping only its TRID child as a numeric key.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "TReq")
public class RequisiteProTracedRequirement {

	@XmlElement(name = "TRID")
	private long id;

	public long getKey() {
		return id;
	}
}
