/*
 * Request body for modifying a work order, sent in the base work-order namespace. Each given field
 * becomes a child element of the root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_Modify_Service", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
public class WorkOrderModifyRequest extends SoapBody {
	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	public WorkOrderModifyRequest(List<RemedyField> fields) {
		// An immutable copy, so the caller's list can change afterwards without affecting the
		// request.
		this.fields = ImmutableList.copyOf(fields);
	}

	@SuppressWarnings("unused")
	private WorkOrderModifyRequest() {
	}

}
