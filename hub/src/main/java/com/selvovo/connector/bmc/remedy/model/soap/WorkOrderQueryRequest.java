/*
 * Request for a single work order by id, sent as the WorkOrder_ID element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_Query_Service", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
public class WorkOrderQueryRequest extends SoapBody {
	@XmlElement(name = "WorkOrder_ID", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
	@Nullable
	private String changeId;

	/**
	 * Stored as is; this value is marshalled as the WorkOrder_ID element.
	 */
	public WorkOrderQueryRequest(String changeId) {
		this.changeId = changeId;
	}

	/**
	 * Kept for JAXB, which needs a no-arg constructor.
	 */
	@SuppressWarnings("unused")
	private WorkOrderQueryRequest() {
	}

}
