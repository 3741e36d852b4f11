/*
 * Unmarshalling target for the reply to a set call: JAXB stores the SetResult element in
 * setResult, whose successes and failures report the outcome of each attribute write.
 */
package com.selvovo.connector.planview.model.attribute;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "setResult" })
@XmlRootElement(name = "SetResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08")
public class PlanviewSetAttributeResponse extends SoapBody {

	@XmlElement(name = "SetResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08", required = false)
	private PlanviewOpenSuiteAttributeResult setResult;

	// Null when the reply has no SetResult element, so callers should check it before reading
	// successes or failures.
	public PlanviewOpenSuiteAttributeResult getSetResult() {
		return setResult;
	}

}
