/*
 * Describes one time-reported record, sent in the dtos of Delete and Upsert requests and returned
 * inside each PVTimeReportedStatus. Callers fill it through setters, and IntegratedStatus is the
 * only value with a getter.
 */
package com.selvovo.connector.planview.model.timereported;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * propOrder, not field order, sets the XML sequence, so PayrollCodeKey is written before
 * ResourceKey although the fields are declared the other way round.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeReportedDto", propOrder = { "activityKey", "actualEffort",
		"date", "integratedStatus", "payrollCodeKey", "resourceKey" })
@XmlRootElement(name = "TimeReportedDto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03")
public class PVTimeReported {
	@XmlElement(name = "ActivityKey", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03", required = false)
	private String activityKey;

	// The effort is boxed, so an unset value stays null and, because the element is not nillable,
	// is omitted rather than written as zero.
	@XmlElement(name = "ActualEffort", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03", required = false)
	private Integer actualEffort;

	// Written from the fields set on the XMLGregorianCalendar, so a value with no time part or
	// time zone is sent as a plain date.
	@XmlElement(name = "Date", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03", required = false)
	private XMLGregorianCalendar date;

	@XmlElement(name = "IntegratedStatus", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03", required = false)
	private String integratedStatus;

	@XmlElement(name = "ResourceKey", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03", required = false)
	private String resourceKey;

	@XmlElement(name = "PayrollCodeKey", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03", required = false)
	private String payrollCodeKey;

	public void setActivityKey(String value) {
		this.activityKey = value;
	}

	public void setActualEffort(Integer value) {
		this.actualEffort = value;
	}

	public void setDate(XMLGregorianCalendar value) {
		this.date = value;
	}

	public void setIntegratedStatus(String value) {
		this.integratedStatus = value;
	}

	public void setPayrollCodeKey(String value) {
		this.payrollCodeKey = value;
	}

	public String getIntegratedStatus() {
		return integratedStatus;
	}

	public void setResourceKey(String value) {
		this.resourceKey = value;
	}

}
