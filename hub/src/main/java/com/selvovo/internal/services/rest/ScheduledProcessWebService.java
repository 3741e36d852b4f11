/*
 * Exposes scheduled processes over REST: paged and filtered listing, per-state counts, deletion of
 * one process or of completed processes that match filters, and retry of a process. The toOptional
 * helpers turn request parameters into Optionals before they reach
 * ScheduledProcessFilterController. Counts come from a caching provider built from computeCounts,
 * which reads each total through list with a page size of one. list and both delete endpoints call
 * expire on that provider.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessErrorProvider;
import com.selvovo.hub.process.ScheduledProcessMonitor;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.internal.services.rest.converters.RestScheduledProcessConverter;
import com.selvovo.services.rest.model.RestScheduledProcessCounts;
import com.selvovo.services.rest.model.RestScheduledProcessPage;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ScheduledProcessWebService.BASE_PATH)
@RefreshOnApplicationRestart
public class ScheduledProcessWebService {

	/**
	 * Public constant so the class-level request mapping can refer to it at compile time.
	 */
	public static final String BASE_PATH = "/api/scheduled-process";

	/**
	 * States accepted by the state query parameter, and a request must use the exact constant
	 * name.
	 */
	enum ProcessState {
		ERROR,
		PENDING,
		COMPLETED
	}

	private final ScheduledProcessService scheduledProcessService;
	private final ScheduledProcessErrorProvider scheduledProcessErrorProvider;
	private final ScheduledProcessMonitor scheduledProcessMonitor;
	private final ScheduledProcessFilterController scheduledProcessFilterController;
	private final RestScheduledProcessConverter restScheduledProcessConverter;
	/**
	 * Built in the constructor from computeCounts, getCounts reads it, and list and the delete
	 * endpoints expire it.
	 */
	private final CachingResultProvider<RestScheduledProcessCounts> countsProvider;

	@Inject
	ScheduledProcessWebService(ScheduledProcessService scheduledProcessService,
			ScheduledProcessErrorProvider scheduledProcessErrorProvider,
			ScheduledProcessMonitor scheduledProcessMonitor,
			ScheduledProcessFilterController scheduledProcessFilterController,
			RestScheduledProcessConverter restScheduledProcessConverter,
			CountsCachingResultProviderFactory countsCachingResultProviderFactory) {
		this.scheduledProcessService = scheduledProcessService;
		this.scheduledProcessErrorProvider = scheduledProcessErrorProvider;
		this.scheduledProcessMonitor = scheduledProcessMonitor;
		this.scheduledProcessFilterController = scheduledProcessFilterController;
		this.restScheduledProcessConverter = restScheduledProcessConverter;
		// Passing this::computeCounts lets the provider call back into this instance whenever it
		// needs to recompute the three totals.
		this.countsProvider = countsCachingResultProviderFactory.create(this::computeCounts);
	}

	@GetMapping
	public RestScheduledProcessPage list(@RequestParam(name = "offset", defaultValue = "0") int offset,
			@RequestParam(name = "pageSize", defaultValue = "10") int pageSize,
			@Nullable @RequestParam(name = "processType", required = false) List<String> processTypes,
			@Nullable @RequestParam(name = "text", required = false) String text,
			@Nullable @RequestParam(name = "state", required = false) String state,
			@Nullable @RequestParam(name = "processId", required = false) String processId) {

		Optional<List<String>> typeIds = toOptionalProcessTypes(processTypes);
		Optional<String> textFilter = toOptionalText(text);
		Optional<ProcessState> stateFilter = toOptionalState(state);
		Optional<String> idFilter = toOptionalText(processId);
		// The running set is read once and reused both for filtering and for each item's running
		// flag, so the page and its flags come from the same snapshot.
		Set<String> runningProcessIds = scheduledProcessMonitor.getCurrentlyProcessingProcessIds();

		Page<ScheduledProcess> processPage = scheduledProcessFilterController.list(offset, pageSize, typeIds,
				textFilter, stateFilter, idFilter, runningProcessIds);

		// After expire, the next getCounts call recomputes instead of returning the earlier
		// result.
		countsProvider.expire();
		// A process with no associated error passes null to the converter.
		return new RestScheduledProcessPage(processPage.getTotal(), processPage.getOffset(),
				processPage.getItems().stream()
						.map(process -> restScheduledProcessConverter.toRest(process,
								scheduledProcessErrorProvider.findAssociatedError(process).orElse(null),
								runningProcessIds.contains(process.getId())))
						.collect(Collectors.toList()));
	}

	@GetMapping("/counts")
	public RestScheduledProcessCounts getCounts() {
		return countsProvider.get();
	}
	
	@DeleteMapping("/{scheduledProcessId}")
	@ResponseStatus(code = HttpStatus.NO_CONTENT)
	public void deleteScheduledProcess(@PathVariable String scheduledProcessId) {
		scheduledProcessService.delete(scheduledProcessId);
		// Expiring after the delete makes the next getCounts recompute the totals.
		countsProvider.expire();
	}

	@DeleteMapping
	@ResponseStatus(code = HttpStatus.NO_CONTENT)
	public void deleteScheduledProcesses(
			@Nullable @RequestParam(name = "processType", required = false) List<String> processTypes,
			@Nullable @RequestParam(name = "text", required = false) String text) {
		Optional<List<String>> typeIds = toOptionalProcessTypes(processTypes);
		Optional<String> textFilter = toOptionalText(text);
		// Only type and text filters reach deleteCompleted here, and no state or id filter
		// applies.
		scheduledProcessFilterController.deleteCompleted(typeIds, textFilter);
		countsProvider.expire();
	}

	@PostMapping("/{scheduledProcessId}/retry")
	@ResponseStatus(code = HttpStatus.NO_CONTENT)
	public void retry(@PathVariable String scheduledProcessId) {
		// The process is found by scanning the full list from the service for an exact id match,
		// and the first match wins.
		Optional<ScheduledProcess> process = scheduledProcessService.list().stream()
				.filter(p -> p.getId().equals(scheduledProcessId))
				.findFirst();
		if (!process.isPresent()) {
			// An unknown id raises a validation exception built from ValidationStatus, and nothing
			// is updated.
			throw ValidationStatus.builder().add("Process does not exist").toException();
		}

		// The retried process is a copy with its priority set to the current instant and its
		// completed steps reset to zero, written back through update.
		scheduledProcessService.update(
				process.get().copy()
						.prioritized(Instant.now())
						.completedSteps(0L)
						.create());
	}

	private RestScheduledProcessCounts computeCounts() {
		long failed = getTotalForState(ProcessState.ERROR);
		long completed = getTotalForState(ProcessState.COMPLETED);
		long processing = getTotalForState(ProcessState.PENDING);

		// The pending total is passed as the processing count, and the constructor takes its
		// arguments in the order processing, failed, completed.
		return new RestScheduledProcessCounts(processing, failed, completed);
	}

	private long getTotalForState(ProcessState state) {
		// A page size of one keeps the fetched page small, and only the total is read. The state
		// is passed by name, so it goes through the same parsing as a request parameter.
		return list(0, 1, null, null, state.name(), null).getTotal();
	}

	private ProcessState resolveState(String stateString) {
		// Matching is exact and case-sensitive: "ERROR" resolves, while "error" throws with the
		// message Invalid process state "error".
		return Arrays.stream(ProcessState.values())
				.filter(ps -> ps.name().equals(stateString))
				.findFirst()
				.orElseThrow(() -> ValidationStatus.builder()
						.add(MessageFormat.format("Invalid process state \"{0}\"", stateString))
						.toException());
	}

	private Optional<List<String>> toOptionalProcessTypes(@Nullable List<String> processTypes) {
		// Null and empty entries are removed first, then an empty result becomes Optional.empty:
		// ["", "a"] gives ["a"], and [""] gives no type filter.
		return Optional.ofNullable(processTypes)
				.map(ids -> ids.stream()
						.filter(Predicates.not(Strings::isNullOrEmpty))
						.collect(Collectors.toList()))
				.filter(Predicates.not(List::isEmpty));
	}

	private Optional<String> toOptionalText(@Nullable String text) {
		// Null and empty strings both mean no filter, but whitespace is not stripped, so " " is
		// kept as a filter.
		return Optional.ofNullable(text).filter(Predicates.not(Strings::isNullOrEmpty));
	}

	private Optional<ProcessState> toOptionalState(@Nullable String state) {
		// A null state means no filter, while a non-null unknown state throws instead of being
		// ignored.
		return Optional.ofNullable(state).map(this::resolveState);
	}
}
