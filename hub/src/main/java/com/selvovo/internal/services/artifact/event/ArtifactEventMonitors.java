/*
 * Fans each monitor hook out to every ArtifactEventMonitor in the injected set, one after another.
 * Being the @Primary bean, it is the one Spring supplies wherever a single ArtifactEventMonitor is
 * injected. Delegates are called in the set's iteration order. An exception from one delegate
 * propagates at once, so the delegates after it miss that call.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
/**
 * Bridges two or more {@link ArtifactEventMonitor}s.
 */
@Component
class ArtifactEventMonitors extends ArtifactEventMonitor {
	private final Set<ArtifactEventMonitor> delegates;

	@Inject
	ArtifactEventMonitors(Set<ArtifactEventMonitor> delegates) {
		// ImmutableSet.copyOf snapshots the delegates, so later changes to the injected set do not
		// affect delegation; it throws on a null set or a null element.
		this.delegates = Preconditions.checkNotNull(ImmutableSet.copyOf(delegates));
	}

	@Override
	public void eventPublished(ArtifactEventChannel channel, ArtifactEvent event) {
		// No try/catch: a throwing delegate ends the loop and the exception reaches the caller.
		for (ArtifactEventMonitor delegate : delegates) {
			delegate.eventPublished(channel, event);
		}
	}

	@Override
	public void eventProcessingStarted(ArtifactEventChannel channel, ArtifactEvent event,
			ArtifactEventStorageEntry artifactEventEntry) {
		for (ArtifactEventMonitor delegate : delegates) {
			delegate.eventProcessingStarted(channel, event, artifactEventEntry);
		}
	}

	@Override
	public void eventProcessed(ArtifactEventChannel channel, ArtifactEvent event) {
		for (ArtifactEventMonitor delegate : delegates) {
			delegate.eventProcessed(channel, event);
		}
	}

	@Override
	public void eventProcessingFailed(ArtifactEventChannel channel, ArtifactEvent event, RuntimeException error) {
		// The same error object is handed to each delegate in turn.
		for (ArtifactEventMonitor delegate : delegates) {
			delegate.eventProcessingFailed(channel, event, error);
		}
	}

}
