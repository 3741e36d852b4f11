/*
 * Maps the body of an Upsert call to the time-reported service: it carries the same dtos and
 * options elements as the Delete request, in that order, and adds getters for both.
 */
package com.selvovo.connector.planview.model.timereported;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes this an anonymous type used only under the Upsert root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dtos", "options" })
@XmlRootElement(name = "Upsert", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03")
public class UpsertTimeReportedRequest extends SoapBody {
	@XmlElement(name = "dtos", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03", required = false)
	private PVTimeReportedList dtos;

	@XmlElement(name = "options", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03", required = false)
	private PVTimeReportedOptions options;

	// Returns null until setTimesReported is called, because no constructor fills the field.
	public PVTimeReportedList getTimesReported() {
		return dtos;
	}

	public void setTimesReported(PVTimeReportedList value) {
		this.dtos = value;
	}

	public PVTimeReportedOptions getOptions() {
		return options;
	}

	public void setOptions(PVTimeReportedOptions value) {
		this.options = value;
	}

}
