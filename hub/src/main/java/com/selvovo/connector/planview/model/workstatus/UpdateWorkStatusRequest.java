/*
 * SOAP body for the work status service Update call, marshalled as the Update root element. The
 * public constructor builds one work status DTO from an entity key and a chosen work status
 * option, then wraps it in a single-entry list.
 */
package com.selvovo.connector.planview.model.workstatus;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.types.ValueWithLabel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "workStatuses" })
@XmlRootElement(name = "Update", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/WorkStatusService/2012/11")
public class UpdateWorkStatusRequest extends SoapBody {

	@XmlElement(name = "workStatusDtos", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/WorkStatusService/2012/11", required = false)
	private PVWorkStatusList workStatuses;

	// Private and kept only for JAXB's reflective instantiation.
	private UpdateWorkStatusRequest() {
		// no-arg constructor for JAXB
	}

	public UpdateWorkStatusRequest(final String key, final ValueWithLabel workStatusId) {

		final PVWorkStatus pvWorkStatus = new PVWorkStatus();
		pvWorkStatus.setKey(key);
		pvWorkStatus.setWorkStatusKey("key://2/Wbs20/" + workStatusId.getId());
		workStatuses = new PVWorkStatusList(pvWorkStatus);
	}
}
