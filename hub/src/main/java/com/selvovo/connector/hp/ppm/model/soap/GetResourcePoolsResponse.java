/*
 * Reads the getResourcePoolsResponse SOAP body into the list of resource pools it returns.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.HpPpmResourcePool;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getResourcePoolsResponse", namespace = "http://mercury.com/ppm/rm/service/1.0")
public class GetResourcePoolsResponse extends SoapBody {

	@XmlElement(name = "resourcePool", namespace = "http://mercury.com/ppm/rm/service/1.0")
	private List<HpPpmResourcePool> resourcePools;

	/**
	 * Returns the bound list itself rather than a copy, and null when no resourcePool element came
	 * back.
	 */
	public List<HpPpmResourcePool> getResourcePools() {
		return resourcePools;
	}
}
