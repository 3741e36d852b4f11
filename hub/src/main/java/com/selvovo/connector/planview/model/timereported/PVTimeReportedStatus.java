/*
 * Extends PlanviewOpenSuiteStatus with the PVTimeReported record that a status refers to, read
 * from the Dto element; entries arrive in the Failures list of a result.
 */
package com.selvovo.connector.planview.model.timereported;

import com.selvovo.connector.planview.model.PlanviewOpenSuiteStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeReportedStatus", propOrder = { "dto" })
public class PVTimeReportedStatus extends PlanviewOpenSuiteStatus {
	@XmlElement(name = "Dto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/TimeReportedStatus/2013/03", required = false)
	private PVTimeReported dto;

	// Null when the status carried no Dto element.
	public PVTimeReported getTimeReported() {
		return dto;
	}

	public void setTimeReported(PVTimeReported value) {
		this.dto = value;
	}

}
