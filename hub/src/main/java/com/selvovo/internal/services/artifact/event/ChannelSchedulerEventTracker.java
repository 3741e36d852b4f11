/*
 * Tracks the events one channel scheduler has in flight. A ChannelSchedulerPredicate rejects
 * entries whose event id or artifact handle is already in use, and a counter is compared with the
 * configured integration maximum concurrency. Callers pair add with remove for each event,
 * getSchedulingAllowance subtracts the count from the maximum, and nextEventPredicate combines the
 * in-flight check with the injected storage-entry predicate. Prototype scope gives each injection
 * point its own tracker.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsFields;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
class ChannelSchedulerEventTracker {

	/**
	 * The setting is validated against its schema field first, so a bad value raises
	 * IllegalArgumentException carrying the validation status; a valid Long is narrowed to int.
	 */
	private static int maxConcurrency(HubSettings settings) {
		Field<Long> maxConcurrencyField = settings.getSchema().getFieldChecked(
				HubSettingsFields.INTEGRATION_MAXIMUM_CONCURRENCY);
		ValidationStatus status = new ValidationStatus();
		maxConcurrencyField.validate(status, settings);
		Preconditions.checkArgument(!status.isError(), "%s", status);
		return settings.getAttributeChecked(maxConcurrencyField).intValue();
	}

	private final AtomicInteger concurrencyCount = new AtomicInteger();

	private final CanProcessArtifactEventStorageEntryPredicate canProcessEventPredicate;
	private final ChannelSchedulerPredicate schedulerPredicate;

	private final Supplier<Integer> maxConcurrency;

	@Inject
	ChannelSchedulerEventTracker(CanProcessArtifactEventStorageEntryPredicate canProcessEventPredicate,
			Provider<HubSettings> settings) {
		// Settings are read on the first get and the result is cached; a read that throws is not
		// cached, so the next call retries.
		this(canProcessEventPredicate, Suppliers.memoize(() -> maxConcurrency(settings.get())));
	}

	ChannelSchedulerEventTracker(CanProcessArtifactEventStorageEntryPredicate canProcessEventPredicate,
			Supplier<Integer> maxConcurrency) {
		this.canProcessEventPredicate = Preconditions.checkNotNull(canProcessEventPredicate);
		schedulerPredicate = new ChannelSchedulerPredicate();
		this.maxConcurrency = maxConcurrency;
	}

	void add(ArtifactEvent event) {
		schedulerPredicate.add(event);
		concurrencyCount.incrementAndGet();
	}

	void remove(ArtifactEvent event) {
		concurrencyCount.decrementAndGet();
		schedulerPredicate.remove(event);
	}

	ChannelSchedulerPredicate getSchedulerPredicate() {
		return schedulerPredicate;
	}

	Predicate<ArtifactEventStorageEntry> nextEventPredicate() {
		return schedulerPredicate.and(canProcessEventPredicate);
	}

	boolean shouldReschedule() {
		// Example: maximum 5 with 3 events added gives an allowance of 2, so this is true; with 5
		// added it is 0 and false, and it goes negative if more than 5 are added.
		return getSchedulingAllowance() > 0;
	}

	int getSchedulingAllowance() {
		return maxConcurrency.get() - concurrencyCount.get();
	}

	int getMaxConcurrency() {
		return maxConcurrency.get();
	}

	/** Retrieve the max concurrency value - if this is invalid an exception will be thrown. */
	void validate() {
		maxConcurrency.get();
	}
}
