/*
 * Request for one work-info entry by its id, sent as the Work_Log_ID element in the work-info
 * namespace.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_WorkInfo_Query", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
public class WorkOrderWorkInfoQueryRequest extends SoapBody {
	@XmlElement(name = "Work_Log_ID", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
	@Nullable
	private String workInfoId;

	/**
	 * Stored unchanged; the package default makes this parameter non-null for null analysis.
	 */
	public WorkOrderWorkInfoQueryRequest(String workInfoId) {
		this.workInfoId = workInfoId;
	}

	@SuppressWarnings("unused")
	private WorkOrderWorkInfoQueryRequest() {
	}

}
