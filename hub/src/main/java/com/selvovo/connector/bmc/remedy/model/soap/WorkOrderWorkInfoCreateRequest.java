/*
 * Request body for adding a work-info entry to a work order, sent in the work-info namespace. The
 * given fields become its child elements.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_WorkInfo_Create", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
public class WorkOrderWorkInfoCreateRequest extends SoapBody {
	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	public WorkOrderWorkInfoCreateRequest(List<RemedyField> fields) {
		// An immutable copy of the caller's list; null elements are rejected with
		// NullPointerException.
		this.fields = ImmutableList.copyOf(fields);
	}

	@SuppressWarnings("unused")
	private WorkOrderWorkInfoCreateRequest() {
	}

}
