/*
 * Holds the unmarshalled UpsertResponse body, whose UpsertResult gives the failures and the
 * general error message of an Upsert call.
 */
package com.selvovo.connector.planview.model.timereported;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "upsertResult" })
@XmlRootElement(name = "UpsertResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03")
public class UpsertTimeReportedResponse extends SoapBody {
	@XmlElement(name = "UpsertResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03", required = false)
	private PVOpenSuiteTimeReportedResult upsertResult;

	// Returns null if the response had no UpsertResult element; the field has no setter and is
	// filled only by JAXB.
	public PVOpenSuiteTimeReportedResult getUpsertResult() {
		return upsertResult;
	}

}
