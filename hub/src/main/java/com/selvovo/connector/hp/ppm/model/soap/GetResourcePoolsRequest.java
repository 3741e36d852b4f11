/*
 * Body of a getResourcePools SOAP call in the resource management service namespace.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getResourcePools")
public class GetResourcePoolsRequest extends SoapBody {
	/**
	 * Each id becomes its own repeated resourcePoolId element; there is no wrapping element.
	 */
	@XmlElement(name = "resourcePoolId", namespace = "http://mercury.com/ppm/rm/service/1.0")
	private List<String> resourcePoolsIds;

	public GetResourcePoolsRequest() {
	}

	public GetResourcePoolsRequest(List<String> resourcePoolIds) {
		this.resourcePoolsIds = resourcePoolIds;
	}
}
