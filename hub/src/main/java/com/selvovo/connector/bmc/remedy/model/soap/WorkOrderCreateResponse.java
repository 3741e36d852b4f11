/*
 * Reply to a work-order create call, carrying the new record's WorkOrder_ID element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_Submit_ServiceResponse", namespace = RemedySoapNamespaces.NS_WORK_ORDER_CREATE_SERVICE)
public class WorkOrderCreateResponse extends AbstractCreateResponse {
	@XmlElement(name = "WorkOrder_ID", namespace = RemedySoapNamespaces.NS_WORK_ORDER_CREATE_SERVICE)
	@Nullable
	private String id;

	@Override
	public String getId() {
		// Throws NullPointerException when the reply had no WorkOrder_ID element, so callers get
		// either a non-null id or an exception.
		return Preconditions.checkNotNull(id);
	}

}
