/*
 * Maps a View element whose Req entries sit inside a Requirements wrapper.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "View")
public class RequisiteProViewWithRequirements {

	@XmlElement(name = "Req")
	@XmlElementWrapper(name = "Requirements")
	private Collection<RequisiteProRequirementInView> requirements;

	/**
	 * May return null when unmarshalling never set the collection; no empty default is substituted
	 * here.
	 */
	public Collection<RequisiteProRequirementInView> getRequirements() {
		return requirements;
	}

}
