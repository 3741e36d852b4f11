/*
 * Holds the unmarshalled DeleteResponse body of the time-reported service and exposes its single
 * DeleteResult element through a read-only getter.
 */
package com.selvovo.connector.planview.model.timereported;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "deleteResult" })
@XmlRootElement(name = "DeleteResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03")
public class DeleteTimeReportedResponse extends SoapBody {
	@XmlElement(name = "DeleteResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03", required = false)
	private PVOpenSuiteTimeReportedResult deleteResult;

	// Returns null when the response carried no DeleteResult element; the field has no setter and
	// is filled only by unmarshalling.
	public PVOpenSuiteTimeReportedResult getDeleteResult() {
		return deleteResult;
	}

}
