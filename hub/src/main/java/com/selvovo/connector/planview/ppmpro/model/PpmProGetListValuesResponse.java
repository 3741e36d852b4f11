/*
 * Response body for getListValues, holding the options as id/value pairs read from repeated return
 * elements.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getListValuesResponse", namespace = "http://services")
public class PpmProGetListValuesResponse extends SoapBody {
	@XmlElement(name = "return", namespace = "http://services")
	private List<PpmProValuePair> options;

	public List<PpmProValuePair> getOptions() {
		// Returns the field as it is, so the result is null when no return element arrived.
		return options;
	}
}
