/*
 * The constructor builds a HubLeaderEventPublisher and installs it with setLeaderEventPublisher.
 * From then on, granted, revoked and failed-to-acquire notifications from the base class pass its
 * shouldPublish gate before reaching the application event publisher. The flag starts true, and
 * destroy sets it to false. No code here sets it back, so a destroyed initiator stays silent. An
 * AtomicBoolean carries the flag, so the election thread sees a change made by the thread that
 * destroys the bean.
 */
package com.selvovo.hub.sql.lock;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.integration.leader.Candidate;
import org.springframework.integration.leader.Context;
import org.springframework.integration.leader.event.LeaderEventPublisher;
import org.springframework.integration.leader.event.OnFailedToAcquireMutexEvent;
import org.springframework.integration.leader.event.OnGrantedEvent;
import org.springframework.integration.leader.event.OnRevokedEvent;
import org.springframework.integration.support.leader.LockRegistryLeaderInitiator;
import org.springframework.integration.support.locks.LockRegistry;

/**
 * A simple extension to Spring Integration's {@link LockRegistryLeaderInitiator} to add control over firing published
 * events. When this bean is destroyed (meaning the context is shutting down), we refuse to publish events that it
 * generates. This prevents other beans from executing code that is no longer valid.
 * 
 */
class HubLockRegistryLeaderInitiator extends LockRegistryLeaderInitiator {
	/**
	 * Forwards each leader notification as the matching Spring Integration event, but only while
	 * shouldPublish is true.
	 */
	static class HubLeaderEventPublisher implements LeaderEventPublisher {
		/**
		 * Protected and mutable, so subclasses in the package can swap or read it directly.
		 */
		protected AtomicBoolean shouldPublish = new AtomicBoolean(true);
		private final ApplicationEventPublisher applicationEventPublisher;

		HubLeaderEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
			this.applicationEventPublisher = applicationEventPublisher;
		}

		@Override
		public void publishOnGranted(@Nullable Object source, @Nullable Context context, @Nullable String role) {
			// The flag is read once per event; clearing it affects only events whose check comes
			// afterwards.
			if (shouldPublish.get()) {
				applicationEventPublisher.publishEvent(new OnGrantedEvent(source, context, role));
			}
		}

		@Override
		public void publishOnRevoked(@Nullable Object source, @Nullable Context context, @Nullable String role) {
			if (shouldPublish.get()) {
				applicationEventPublisher.publishEvent(new OnRevokedEvent(source, context, role));
			}
		}

		@Override
		public void publishOnFailedToAcquire(@Nullable Object source, @Nullable Context context, @Nullable String role) {
			if (shouldPublish.get()) {
				applicationEventPublisher.publishEvent(new OnFailedToAcquireMutexEvent(source, context, role));
			}
		}

		void setShouldPublish(boolean publish) {
			shouldPublish.set(publish);
		}

		/**
		 * Returns the live flag rather than a snapshot, so a caller can change it.
		 */
		public AtomicBoolean getShouldPublish() {
			return shouldPublish;
		}

	}

	private final HubLeaderEventPublisher eventPublisher;

	public HubLockRegistryLeaderInitiator(LockRegistry locks, Candidate candidate,
			ApplicationEventPublisher applicationEventPublisher) {
		super(locks, candidate);
		this.eventPublisher = new HubLeaderEventPublisher(applicationEventPublisher);
		// Must follow super, since the base constructor has already installed its own publisher,
		// which this replaces.
		setLeaderEventPublisher(eventPublisher);
	}

	boolean isShouldPublish() {
		// Reads the current flag value each time it is called.
		return eventPublisher.getShouldPublish().get();
	}

	@Override
	public void destroy() {
		// Cleared before super.destroy, so events the base class emits while it shuts down are not
		// published.
		eventPublisher.setShouldPublish(false);
		super.destroy();
	}

}
