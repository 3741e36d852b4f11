/*
 * Carries the reply to a query Read call. The ReadResult element unmarshals into a result whose
 * statuses each hold a query payload with its results lists.
 */
package com.selvovo.connector.planview.model.query;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV Service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "readResult" })
@XmlRootElement(name = "ReadResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/QueryService/2012/12")
public class ReadQueryResponse extends SoapBody {

	@XmlElement(name = "ReadResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/QueryService/2012/12", required = false)
	private PVOpenSuiteQueryResult readResult;

	// Lets code build a reply directly instead of through unmarshalling.
	public ReadQueryResponse(PVOpenSuiteQueryResult readResult) {
		super();
		this.readResult = readResult;
	}

	public PVOpenSuiteQueryResult getReadResult() {
		return readResult;
	}

	// JAXB creates instances through this no-argument constructor.
	@SuppressWarnings("unused")
	ReadQueryResponse() {
	};

}
