/*
 * Reply to a single work-order query. Every child element of the root is kept as a RemedyField, in
 * document order.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_Query_ServiceResponse", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
public class WorkOrderQueryResponse extends AbstractQueryResponse {
	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	@Override
	public List<RemedyField> getFields() {
		// An empty list in place of null when the reply has no fields.
		return MoreObjects.firstNonNull(fields, ImmutableList.<RemedyField>of());
	}

}
