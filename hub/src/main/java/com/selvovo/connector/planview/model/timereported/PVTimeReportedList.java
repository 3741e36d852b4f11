/*
 * Wraps the TimeReportedDto elements sent as request dtos.
 */
package com.selvovo.connector.planview.model.timereported;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfTimeReportedDto", propOrder = { "timeReportedDto" })
public class PVTimeReportedList {
	@XmlElement(name = "TimeReportedDto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03", nillable = true)
	private List<PVTimeReported> timeReportedDto;

	// Copies the records into a new list, so later changes to the caller's collection do not reach
	// the request; null input throws NullPointerException.
	public PVTimeReportedList(Collection<PVTimeReported> times) {
		super();
		timeReportedDto = new ArrayList<PVTimeReported>();
		timeReportedDto.addAll(times);
	}

	// No-argument constructor for JAXB unmarshalling, which fills the field directly.
	@SuppressWarnings("unused")
	private PVTimeReportedList() {

	}
}
