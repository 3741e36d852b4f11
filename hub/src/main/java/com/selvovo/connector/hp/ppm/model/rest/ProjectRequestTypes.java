/*
 * Unmarshals the requestTypes root element into project request types, whose value-with-label form
 * carries the ProjectRequest flag.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "requestTypes", namespace = "http://www.hp.com/ppm/dm/")
public class ProjectRequestTypes {
	
	@XmlElement(name = "requestType")
	private List<ProjectRequestType> requestTypes;
	
	/**
	 * Returns an immutable copy, or an empty list when no requestType element came back.
	 */
	public List<ProjectRequestType> getRequestTypes() {
		return requestTypes == null ? ImmutableList.of() : ImmutableList.copyOf(requestTypes);
	}
}
