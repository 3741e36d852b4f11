/*
 * Reply to a work-order query list: each getListValues element becomes a QueryListResponseEntry
 * holding that row's fields.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_QueryList_ServiceResponse", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
public class WorkOrderQueryListResponse extends AbstractQueryListResponse<QueryListResponseEntry> {
	@XmlElement(name = "getListValues", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
	@Nullable
	private List<QueryListResponseEntry> responseEntries;

	@Override
	public List<QueryListResponseEntry> getResponseEntries() {
		// A reply with no getListValues elements leaves the field null. Returning an empty list
		// lets callers iterate without a null check.
		return MoreObjects.firstNonNull(responseEntries, ImmutableList.<QueryListResponseEntry>of());
	}
}
