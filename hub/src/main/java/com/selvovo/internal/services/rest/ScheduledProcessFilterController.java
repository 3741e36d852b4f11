/*
 * Lists and deletes scheduled processes by filtering the full list from ScheduledProcessService in
 * memory. list applies id, type, text and state predicates, puts running processes first and newer
 * kick-off times before older ones, and then cuts out one page. deleteCompleted reuses the type
 * and text predicates and removes every matching completed process. The caller supplies the set of
 * running process ids, which is used both for the ERROR state and for ordering.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.alwaysTrue;
import static java.util.Comparator.comparing;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;

import com.selvovo.hub.model.Page;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.internal.services.rest.ScheduledProcessWebService.ProcessState;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ScheduledProcessFilterController {
	/**
	 * The kick-off time is the prioritized instant when present, otherwise the creation instant,
	 * so a prioritized process sorts by when it was prioritized.
	 */
	private static final Function<ScheduledProcess, Instant> KICKED_OFF_EXTRACTOR =
			p -> p.getPrioritized().orElse(p.getCreated());
	private final ScheduledProcessService scheduledProcessService;
	private final ScheduledProcessSearchTextProvider scheduledProcessSearchTextProvider;

	@Inject
	ScheduledProcessFilterController(ScheduledProcessService scheduledProcessService,
			ScheduledProcessSearchTextProvider scheduledProcessSearchTextProvider) {
		this.scheduledProcessService = checkNotNull(scheduledProcessService);
		this.scheduledProcessSearchTextProvider = checkNotNull(scheduledProcessSearchTextProvider);
	}

	Page<ScheduledProcess> list(int offset, int pageSize, Optional<List<String>> processTypeIdsFilter,
			Optional<String> textFilter, Optional<ProcessState> stateFilter, Optional<String> idFilter,
			Set<String> runningProcessIds) {
		List<ScheduledProcess> processes =
				scheduledProcessService.list().stream().filter(filterById(idFilter)).filter(filterByTypes(
						processTypeIdsFilter)).filter(filterByText(textFilter)).filter(
								filterByState(stateFilter, runningProcessIds)).collect(toList());
		// The total count is taken from the filtered list before skip and limit. For example, 5
		// matches with offset 2 and pageSize 2 give a page of the 3rd and 4th sorted items and a
		// total of 5.
		List<ScheduledProcess> sortedPageItems = processes.stream().sorted(
				runningComparator(runningProcessIds).thenComparing(comparing(KICKED_OFF_EXTRACTOR).reversed())).skip(
						offset).limit(pageSize).collect(toList());
		return Page.create(processes.size(), offset, sortedPageItems);
	}

	/**
	 * Only the type and text filters apply here, and a process is deleted only when its completed
	 * instant is present, whatever its id or running status.
	 */
	void deleteCompleted(Optional<List<String>> processTypeIdsFilter, Optional<String> textFilter) {
		scheduledProcessService.list().stream().filter(filterByTypes(processTypeIdsFilter)).filter(
				filterByText(textFilter)).filter(p -> p.getCompleted().isPresent()).map(ScheduledProcess::getId).forEach(
						scheduledProcessService::delete);
	}

	private Predicate<ScheduledProcess> filterByTypes(Optional<List<String>> processTypeIdsFilter) {
		return process -> !processTypeIdsFilter.isPresent() ||
						processTypeIdsFilter.get().contains(process.getType().getId());
	}

	private Predicate<ScheduledProcess> filterByText(Optional<String> textFilter) {
		// Only the filter text is lower-cased, using the English locale so the result does not
		// depend on the default locale. Matching is a plain substring test against the provider's
		// search text.
		return process -> !textFilter.isPresent() || scheduledProcessSearchTextProvider.createSearchText(process)
				.contains(textFilter.get().toLowerCase(Locale.ENGLISH));
	}

	private Predicate<ScheduledProcess> filterByState(Optional<ProcessState> stateFilter,
			Set<String> runningProcessIds) {
		if (!stateFilter.isPresent()) {
			return alwaysTrue();
		} else {
			switch (stateFilter.get()) {
			case PENDING:
				// PENDING means any process that is not completed, so it also includes every
				// process that ERROR would select.
				return p -> !p.getCompleted().isPresent();
			case ERROR:
				// ERROR means not completed, attempted at least once, not prioritized, and not in
				// the caller's running set.
				return p -> !p.getCompleted().isPresent() && p.getAttempts() > 0 && !p.getPrioritized().isPresent() && !runningProcessIds
						.contains(p.getId());
			case COMPLETED:
				return p -> p.getCompleted().isPresent();
			}
			// This is reached only for a ProcessState constant with no case above; because the
			// switch has no default, the compiler also needs this statement.
			throw new IllegalArgumentException(MessageFormat.format("Unknown state \"{0}\"", stateFilter.get().name()));
		}
	}

	private Predicate<ScheduledProcess> filterById(Optional<String> idFilter) {
		return process -> !idFilter.isPresent() || process.getId().equals(idFilter.get());
	}

	private Comparator<ScheduledProcess> runningComparator(Set<String> runningProcessIds) {
		return new Comparator<ScheduledProcess>() {
			@Override
			public int compare(@Nullable ScheduledProcess first, @Nullable ScheduledProcess second) {
				final boolean firstRunning = isRunning(first);
				final boolean secondRunning = isRunning(second);
				// Equal running status compares as 0, so the reversed kick-off comparator decides
				// the order. A null process counts as not running.
				if (firstRunning == secondRunning) {
					return 0;
				} else {
					return firstRunning ? -1 : 1;
				}
			}

			private boolean isRunning(@Nullable ScheduledProcess process) {
				return ofNullable(process).map(ScheduledProcess::getId).filter(runningProcessIds::contains).isPresent();
			}
		};
	}
}
