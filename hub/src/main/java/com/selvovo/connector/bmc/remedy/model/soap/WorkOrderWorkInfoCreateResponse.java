/*
 * Reply to a work-info create call, carrying the id of the new entry in the Work_Log_ID element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_WorkInfo_CreateResponse", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
public class WorkOrderWorkInfoCreateResponse extends AbstractCreateResponse {
	@XmlElement(name = "Work_Log_ID", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
	@Nullable
	private String id;

	@Override
	public String getId() {
		// Throws NullPointerException if the reply lacked Work_Log_ID, instead of returning null.
		return Preconditions.checkNotNull(id);
	}

}
