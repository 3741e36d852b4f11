/*
 * Turns a caller's header list into an operation context and runs the send-request operation
 * through the executor given at construction. The headers are bound as an immutable copy, so later
 * changes to the caller's list cannot reach the queued operation. A null list fails at once with a
 * NullPointerException.
 */
package com.selvovo.connector.rally.broadcom.oem.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.spi.extension.ContributedOperationContext;
import com.selvovo.artifacts.spi.extension.ContributedOperationExecutor;
import com.selvovo.artifacts.spi.extension.ContributedService;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingHeader;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingService;

import java.util.List;

/**
 * Default implementation of {@link RallyPersonTrackingService}
 * 
 * 
 */
public class RallyDefaultPersonTrackingService extends ContributedService implements RallyPersonTrackingService {
	public RallyDefaultPersonTrackingService(ContributedOperationExecutor executor) {
		super(executor);
	}

	@Override
	public void sendRequest(List<RallyPersonTrackingHeader> headers) {
		Preconditions.checkNotNull(headers, "Headers must be non-null.");

		// The list is bound under the header element type, the same type the provider registers
		// with bindListOfType.
		ContributedOperationContext operationContext = createOperationContextBuilder()
				.bindListOfValues(RallyPersonTrackingHeader.class, ImmutableList.copyOf(headers)).create();
		perform(RallyPersonTrackingSendRequestOperation.class, operationContext);
	}

}
