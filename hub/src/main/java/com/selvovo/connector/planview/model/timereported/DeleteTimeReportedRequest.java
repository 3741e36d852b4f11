/*
 * Maps the body of a Delete call to the time-reported service for JAXB; callers fill it through
 * the two setters, which have no matching getters.
 */
package com.selvovo.connector.planview.model.timereported;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes this an anonymous type, and propOrder writes dtos before options.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dtos", "options" })
@XmlRootElement(name = "Delete", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03")
public class DeleteTimeReportedRequest extends SoapBody {
	// Left null, this element is omitted on marshalling because it is not nillable; the same holds
	// for options.
	@XmlElement(name = "dtos", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03", required = false)
	private PVTimeReportedList dtos;

	@XmlElement(name = "options", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03", required = false)
	private PVTimeReportedOptions options;

	public void setTimesReported(PVTimeReportedList value) {
		this.dtos = value;
	}

	public void setOptions(PVTimeReportedOptions value) {
		this.options = value;
	}

}
