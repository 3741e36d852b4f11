/*
 * Reply to a work-info query list: each getListValues element in the work-info namespace becomes
 * one QueryListResponseEntry.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_WorkInfo_QueryListResponse", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
public class WorkOrderWorkInfoQueryListResponse extends AbstractQueryListResponse<QueryListResponseEntry> {
	@XmlElement(name = "getListValues", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
	@Nullable
	private List<QueryListResponseEntry> entries;

	@Override
	public List<QueryListResponseEntry> getResponseEntries() {
		// Returns an empty list rather than null when the reply held no getListValues elements, so
		// callers can iterate it directly.
		return MoreObjects.firstNonNull(entries, ImmutableList.<QueryListResponseEntry>of());
	}
}
