/*
 * Unmarshals the requests root element into the list of returned requests.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "requests", namespace = "http://www.hp.com/ppm/dm/")
public class RequestResults {

	@XmlElement(name = "request")
	private List<HpPpmRequest> requests;

	/**
	 * Gives a read-only view over the parsed list, or an empty list when no request element was
	 * present.
	 */
	public List<HpPpmRequest> getRequests() {
		return requests == null ? Collections.<HpPpmRequest> emptyList() : Collections.unmodifiableList(requests);
	}

}
