package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.integration.Integration;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Chooses sets of events for processing. One entry past the schedulable entries is fetched so that its schedule time
 * can be used to schedule the next selection.
 */
@Component
class ChannelSchedulerEventSelector {

	/**
	 * Entries to process now plus, optionally, when the next selection should run.
	 */
	static class EventSelection {
		private final List<ArtifactEventStorageEntry> entries;

		private final Optional<Instant> followingEntryScheduleTime;

		public EventSelection(List<ArtifactEventStorageEntry> entries, Optional<Instant> followingEntryScheduleTime) {
			this.entries = entries;
			this.followingEntryScheduleTime = followingEntryScheduleTime;
		}

		public List<ArtifactEventStorageEntry> getEntries() {
			return entries;
		}

		public Optional<Instant> getFollowingEntryScheduleTime() {
			return followingEntryScheduleTime;
		}
	}

	private static final Duration RESCHEDULE_DELAY_FOR_SKIPPED_EVENTS = Duration.of(30, ChronoUnit.SECONDS);

	private final ArtifactEventStorageService storageService;

	private final ChannelSchedulerEventSelectorServiceGate serviceGate;

	@Inject
	ChannelSchedulerEventSelector(ArtifactEventStorageService storageService,
			ChannelSchedulerEventSelectorServiceGate serviceGate) {
		this.storageService = Preconditions.checkNotNull(storageService);
		this.serviceGate = Preconditions.checkNotNull(serviceGate);
	}

	public EventSelection selectEventsForProcessing(Integration integration,
			Predicate<ArtifactEventStorageEntry> eventPredicate, int maximumNumberOfEvents) {
		// Zero is allowed: then only the following entry is looked for, giving the next schedule
		// time.
		Preconditions.checkArgument(maximumNumberOfEvents >= 0, "maximumNumberOfEvents must be non-negative");

		// When the gate declines, nothing is selected and no following time is given, so the
		// caller falls back to polling.
		if (!serviceGate.shouldSelectEvents(integration)) {
			return new EventSelection(ImmutableList.of(), Optional.empty());
		}

		List<ArtifactEventStorageEntry> entries = new ArrayList<>();
		AtomicBoolean hasSkippedEntries = new AtomicBoolean();
		// Only the first entry per artifact handle is selected; later ones for the same handle
		// count as skipped.
		Set<ArtifactHandle> handles = new HashSet<>();
		Date currentDate = new Date();

		// attempt to select one more than the requested max elements so we can use it for scheduling (see below)
		int maximumPlusOne = maximumNumberOfEvents + 1;

		// stop visiting at the first future entry or once "max plus one" entries have been selected
		storageService.visitEntries(integration, entry -> {
			// filter through the predicate and skip duplicate handles
			if (!eventPredicate.test(entry) || !addEntryHandleToSet(handles, entry)) {
				hasSkippedEntries.set(true);
			} else {
				entries.add(entry);

				// an entry scheduled in the future is only kept for scheduling the next selection
				if (entry.getScheduleTime().after(currentDate)) {
					return false;
				}
			}

			// E.g. with a maximum of 3, visiting stops after 4 accepted entries; the 4th becomes
			// the following entry.
			return entries.size() < maximumPlusOne;
		}, maximumNumberOfEvents);

		// take the extra entry, if any, out of the selection and use it for scheduling
		Optional<ArtifactEventStorageEntry> followingEntry = removeFollowingEntry(entries, currentDate, maximumPlusOne);

		Optional<Instant> followingEntryScheduleTime = computeFollowingEntryScheduleTime(followingEntry,
				hasSkippedEntries);

		return new EventSelection(entries, followingEntryScheduleTime);
	}

	/**
	 * Returns when processing should be scheduled next. If entries have been skipped, this is a fixed delay from now;
	 * otherwise it is the schedule time of the following entry, if there is one.
	 */
	private Optional<Instant> computeFollowingEntryScheduleTime(Optional<ArtifactEventStorageEntry> followingEntry,
			AtomicBoolean hasSkippedEntries) {
		// Any skipped entry forces a 30 s recheck, because a skipped entry may become eligible
		// without a new event.
		return hasSkippedEntries.get() ? followingSkippedEntrySchedulingTime()
				: followingEntryScheduleTime(followingEntry);
	}

	private Optional<Instant> followingSkippedEntrySchedulingTime() {
		return Optional.of(now().plus(RESCHEDULE_DELAY_FOR_SKIPPED_EVENTS));
	}

	private Optional<Instant> followingEntryScheduleTime(Optional<ArtifactEventStorageEntry> followingEntry) {
		return followingEntry.map(ArtifactEventStorageEntry::getScheduleTime).map(Date::toInstant);
	}

	/**
	 * Removes and returns the entry one past the schedulable events (if one exists).
	 * <ol>
	 * <li>If the last entry is scheduled in the future (relative to currentDate) then it is the entry to return
	 * <li>If {@code maximumPlusOne} entries have been selected, the last entry is returned (even if it's scheduled in
	 * the past)
	 * </ol>
	 */
	private Optional<ArtifactEventStorageEntry> removeFollowingEntry(List<ArtifactEventStorageEntry> entries,
			Date currentDate, int maximumPlusOne) {
		// The last entry is removed if the list is full or that entry lies in the future;
		// otherwise every entry stays schedulable.
		if (entries.size() != maximumPlusOne && !finalEntryIsScheduledInTheFuture(entries, currentDate)) {
			return Optional.empty();
		}
		return Optional.of(entries.remove(entries.size() - 1));
	}

	/**
	 * Separate from Instant.now() so the current time can be overridden.
	 */
	Instant now() {
		return Instant.now();
	}

	private boolean finalEntryIsScheduledInTheFuture(List<ArtifactEventStorageEntry> entries, Date currentDate) {
		return !entries.isEmpty() && entries.get(entries.size() - 1).getScheduleTime().after(currentDate);
	}

	/**
	 * Adds the handle associated with the given {@code entry} to the set of {@code handles} only if a handle exists.
	 * 
	 * @return {@code true} if {@code entry} has a handle and the associated handle caused a change in the set of
	 *         handles or if {@code entry} does not have a handle; {@code false} if the associated handle was not added
	 * @see Set#add(Object)
	 */
	private boolean addEntryHandleToSet(Set<ArtifactHandle> set, ArtifactEventStorageEntry entry) {
		Optional<ArtifactHandle> handle = entry.getArtifactEvent().getArtifactHandle();
		// Entries without a handle are never treated as duplicates.
		return !handle.isPresent() || set.add(handle.get());
	}
}
