/*
 * Runs a change detection task for a group of collection partitions through
 * RepositoryConcurrencyExecutor, keyed by the one repository handle they share. The group must be
 * non-empty and must map to exactly one handle.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationErrorBuilder;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChangeDetectionExecutor {

	private final RepositoryConcurrencyExecutor concurrencyExecutor;

	@Inject
	ChangeDetectionExecutor(RepositoryConcurrencyExecutor concurrencyExecutor) {
		this.concurrencyExecutor = concurrencyExecutor;
	}

	public void execute(Collection<CollectionPartition> collectionPartitions, Runnable runnable, HubContext context,
			Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorDecorator) {
		// This runs before the handle check, so an empty collection fails with
		// IllegalArgumentException rather than IllegalStateException.
		checkArgument(!collectionPartitions.isEmpty(), "Must have collection partitions to execute change detection");
		checkRepositoryHandles(collectionPartitions);

		// Because every partition has the same handle, the first partition's handle stands for all
		// of them.
		concurrencyExecutor.execute(collectionPartitions.stream().map(CollectionPartition::getRepositoryHandle)
				.findFirst(), runnable, context, errorDecorator);

	}

	private void checkRepositoryHandles(Collection<CollectionPartition> collectionPartitions) {
		// The number of groups equals the number of distinct handles. For example, handles h1, h1
		// and h2 form two groups, which fails with IllegalStateException. A null handle makes
		// groupingBy throw NullPointerException.
		checkState(collectionPartitions.stream()
				.collect(
						Collectors.groupingBy(CollectionPartition::getRepositoryHandle))
				.size() == 1, "All collection partitions must have the same repository handle");
	}
}
