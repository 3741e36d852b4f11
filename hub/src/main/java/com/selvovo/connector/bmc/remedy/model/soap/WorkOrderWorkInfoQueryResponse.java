/*
 * Reply to a single work-info query. Each child element of the root is kept as a RemedyField, in
 * document order.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_WorkInfo_QueryResponse", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
public class WorkOrderWorkInfoQueryResponse extends AbstractQueryResponse {
	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	@Override
	public List<RemedyField> getFields() {
		// Gives an empty list, not null, when the reply has no fields.
		return MoreObjects.firstNonNull(fields, ImmutableList.<RemedyField> of());
	}

}
