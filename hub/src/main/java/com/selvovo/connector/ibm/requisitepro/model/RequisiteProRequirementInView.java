/*
 * Binds a Req element listed inside a package: its RPre element text and the TReq entries under
 * the TFrom and TTo wrappers. Both collections use TReq, and the wrapper name decides which one an
 * entry joins.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Req")
public class RequisiteProRequirementInView {

	@XmlElement(name = "RPre")
	private String rpre;

	@XmlElement(name = "TReq")
	@XmlElementWrapper(name = "TFrom")
	private Collection<RequisiteProTracedRequirement> tracedFrom;

	@XmlElement(name = "TReq")
	@XmlElementWrapper(name = "TTo")
	private Collection<RequisiteProTracedRequirement> tracedTo;

	public String getPre() {
		return rpre;
	}

	/**
	 * These getters return the bound fields with no null handling.
	 */
	public Collection<RequisiteProTracedRequirement> getTracedFrom() {
		return tracedFrom;
	}

	public Collection<RequisiteProTracedRequirement> getTracedTo() {
		return tracedTo;
	}
}
