/*
 * Unmarshals the requestTypes root element into plain request types for conversion to labelled
 * values.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "requestTypes", namespace = "http://www.hp.com/ppm/dm/")
public class RequestTypes {
	@XmlElement(name = "requestType")
	private List<RequestType> requestTypes;

	/**
	 * Returns an immutable copy, or an empty list when no requestType element was present.
	 */
	public List<RequestType> getRequestTypes() {
		return requestTypes == null ? ImmutableList.of() : ImmutableList.copyOf(requestTypes);
	}
}
