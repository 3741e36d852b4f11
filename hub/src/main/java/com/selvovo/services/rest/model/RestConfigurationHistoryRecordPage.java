/*
 * Immutable value holding a page of configuration history records together with an offset and a
 * total count, all fixed at construction.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestConfigurationHistoryRecordPage {
	private final int total;
	private final int offset;
	private final List<RestConfigurationHistoryRecord> records;

	public RestConfigurationHistoryRecordPage(int total, int offset, List<RestConfigurationHistoryRecord> records) {
		super();
		this.total = total;
		this.offset = offset;
		// ImmutableList.copyOf throws on a null list or a null element, and the copy keeps the
		// page unaffected by later changes to the caller's list.
		this.records = ImmutableList.copyOf(records);
	}

	public int getTotal() {
		return total;
	}

	public int getOffset() {
		return offset;
	}

	public List<RestConfigurationHistoryRecord> getRecords() {
		return records;
	}

}
