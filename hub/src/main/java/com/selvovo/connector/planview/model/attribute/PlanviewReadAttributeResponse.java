/*
 * Unmarshalling target for the reply to a read call: JAXB puts the ReadResult element into
 * readResult, and callers take the attribute DTOs from its successes and failures.
 */
package com.selvovo.connector.planview.model.attribute;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "readResult" })
@XmlRootElement(name = "ReadResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08")
public class PlanviewReadAttributeResponse extends SoapBody {

	@XmlElement(name = "ReadResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08", required = false)
	private PlanviewOpenSuiteAttributeResult readResult;

	// Null if the reply had no ReadResult element.
	public PlanviewOpenSuiteAttributeResult getReadResult() {
		return readResult;
	}

}
