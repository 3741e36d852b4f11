/*
 * Request body for creating a work order: the given fields become child elements of the root
 * element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_Submit_Service", namespace = RemedySoapNamespaces.NS_WORK_ORDER_CREATE_SERVICE)
public class WorkOrderCreateRequest extends SoapBody {
	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	public WorkOrderCreateRequest(List<RemedyField> fields) {
		// The list is copied into an immutable one, so later changes to the caller's list do not
		// alter the request; a null element throws NullPointerException.
		this.fields = ImmutableList.copyOf(fields);
	}

	@SuppressWarnings("unused")
	private WorkOrderCreateRequest() {
	}

}
