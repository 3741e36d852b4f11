/*
 * Splits a list of sys ids into consecutive batches of at most MAX_IDS_PER_REQUEST and passes each
 * batch to a consumer. It also rounds a requested page size to a whole multiple of that batch
 * size.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Consumer;

/**
 * Strategizes batch operations to deal with limitations on URL length.
 *
 */
public class ServiceDeskBatchForUrlLengthStrategy {
	public static final int MAX_IDS_PER_REQUEST = 130; 
	
	public static ServiceDeskBatchForUrlLengthStrategy forSysIds(List<String> keys) {
		return new ServiceDeskBatchForUrlLengthStrategy(keys);
	}
	
	private final ImmutableList<String> sysIds;
	
	private ServiceDeskBatchForUrlLengthStrategy(List<String> keys) {
		// ImmutableList.copyOf stores a snapshot, so later changes to the caller's list do not
		// alter the batches, and it rejects null elements.
		this.sysIds = ImmutableList.copyOf(keys);
	}
	
	public void forEachBatch(Consumer<List<String>> function) {
		// Lists.partition yields consecutive sublists where only the last may be short, e.g. 300
		// ids give 130, 130 and 40. An empty list yields no batches, so the consumer is never
		// called.
		List<List<String>> batchedKeys = Lists.partition(sysIds, MAX_IDS_PER_REQUEST);
		for (List<String> batchOfKeys : batchedKeys) {
			function.accept(batchOfKeys);
		}
	}

	public static long getOptimalPageSizeForBatchRequests(long pageSize) {
		long fullBatchesCount = Math.round(pageSize / (double) MAX_IDS_PER_REQUEST); // at least 1 batch, rounded to nearest
		// Worked numbers: a page size of 50 gives 50/130 ≈ 0.38, which rounds to 0, is raised to 1
		// and returns 130. A page size of 195 gives 1.5, which rounds up to 2 and returns 260.
		fullBatchesCount = Math.max(1, fullBatchesCount);
		long idealSize = fullBatchesCount * MAX_IDS_PER_REQUEST;
		return idealSize;
	}


}
