/*
 * Builds the option lists and checks used by the user count settings endpoints. Integration and
 * repository choices merge live configuration with entities that survive only in stored person
 * observations. Per repository it lists person field labels and, up to a fixed cap, person handle
 * choices; it also maps repositories to the integrations that use them and validates CSV
 * reconciliation rows. The shared createOptionsList helper drives both the integration and
 * repository listings, and listPersonFieldOptions calls listRepositoryOptions to decide which
 * repositories to scan. Reconciliation overrides from the stored settings are read both to mark
 * handles as configured and to skip the storage check for CSV rows that repeat an existing
 * override.
 */
package com.selvovo.internal.services.rest.controllers;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.selvovo.artifacts.schema.FieldPredicates.ofType;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.person.PersonHandleStorageService;
import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.hub.person.PersonObservationStorageService.IntegrationRecord;
import com.selvovo.hub.person.PersonObservationStorageService.RepositoryRecord;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;
import com.selvovo.hub.person.settings.UserCountSettingsService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.services.rest.model.RestUserCountSettings.RestPersonReconciliationOverride;
import com.selvovo.services.rest.model.RestUserCountSettingsIntegrationOption;
import com.selvovo.services.rest.model.RestUserCountSettingsPersonFieldOptions;
import com.selvovo.services.rest.model.RestUserCountSettingsPersonOptions;
import com.selvovo.services.rest.model.RestUserCountSettingsPersonOptions.RestPersonOption;
import com.selvovo.services.rest.model.RestUserCountSettingsPersonReconciliationCsvValidationResult;
import com.selvovo.services.rest.model.RestUserCountSettingsPersonReconciliationCsvValidationResult.InvalidRow;
import com.selvovo.services.rest.model.RestUserCountSettingsRepositoryOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * Helper component that handles storage read operations and complex stream reduction operations for the user count
 * settings endpoints.
 */
@Component
public class UserCountSettingsController {

	/**
	 * Upper bound on the person options that retrievePersonOptions returns; it is also passed as
	 * the query limit when unconfigured handles are listed.
	 */
	private static final int MAX_PERSON_OPTIONS_TO_RETRIEVE = 10000;

	private final PersonObservationStorageService personObservationStorageService;
	private final IntegrationScenarioService integrationScenarioService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final ConfigurationDependencyService configurationDependencyService;
	private final IntegrationService integrationService;
	private final PersonHandleStorageService personHandleStorageService;
	private final UserCountSettingsService userCountSettingsService;

	/**
	 * list option available for person count config:
	 * <ul>
	 * <li>existing integration scenarios</li>
	 * <li>deleted integrations for which we have data</li>
	 * </ul>
	 */
	public List<RestUserCountSettingsIntegrationOption> listIntegrationOptions() {
		// Existing scenarios come first and are flagged true. A tracked integration is added as a
		// deleted option, flagged false, only when its ID belongs to no scenario's integration
		// IDs, so an integration covered by a scenario is not listed twice.
		return createOptionsList(//
				personObservationStorageService::retrieveTrackedIntegrations, //
				integrationScenarioService::list, //
				IntegrationRecord::getId, //
				integration -> integration.getIntegrationIds().stream(), //
				integration -> new RestUserCountSettingsIntegrationOption(integration.getName(),
						ImmutableList.of(integration.getId()), false),
				integrationScenario -> new RestUserCountSettingsIntegrationOption(integrationScenario.getName(),
						integrationScenario.getIntegrationIds(), true));
	}

	/**
	 * For each repository option, collects the labels of person handle fields from every
	 * collection schema of that repository, plus labels already seen in stored observations. A
	 * schema lookup that throws is recorded as an error for that repository instead of aborting
	 * the whole listing.
	 */
	public RestUserCountSettingsPersonFieldOptions listPersonFieldOptions() {
		Multimap<String, RepositoryCollection> collections = getCollectionsByRepositoryId();

		Map<String, List<String>> fieldsByRepositoryId = new HashMap<>();
		Multimap<String, String> fieldRetrieveErrorsByRepositoryId = HashMultimap.create();

		for (RestUserCountSettingsRepositoryOption repository : listRepositoryOptions()) {
			String repositoryId = repository.getId();
			// A set, so a label found in both a schema and stored observations appears once; the
			// resulting list order follows set iteration and is not stable between calls.
			Set<String> repositoryFields = new HashSet<>();

			// A repository with no collections, such as one that exists only in stored data, gets
			// an empty collection here and so receives only its previously discovered labels.
			collections.get(repositoryId).stream().forEach((c) -> {
				try {
					// add collection person fields
					repositoryCollectionSchemaService.getArtifactSchema(c).getFields().stream()
							.filter(ofType(PersonHandle.class)).map(Field::getLabel).forEach(repositoryFields::add);
				} catch (Exception e) {
					// record error
					fieldRetrieveErrorsByRepositoryId.put(repositoryId, e.getMessage());
				}
			});
			// add previously discovered
			personObservationStorageService.retrieveTrackedRepositoryFieldLabels(repositoryId)
					.forEach(repositoryFields::add);

			fieldsByRepositoryId.put(repositoryId, ImmutableList.copyOf(repositoryFields));
		}

		// The error multimap is copied into a list multimap so that asMap yields list values; a
		// repository without errors has no key in the error map.
		return new RestUserCountSettingsPersonFieldOptions(fieldsByRepositoryId,
				Multimaps.asMap(ArrayListMultimap.create(fieldRetrieveErrorsByRepositoryId)));
	}

	/**
	 * list repository options available for person count config:
	 * <ul>
	 * <li>existing repositories</li>
	 * <li>deleted repositories (for which we have data)</li>
	 * </ul>
	 */
	public List<RestUserCountSettingsRepositoryOption> listRepositoryOptions() {
		// Existing repositories are labelled by computeLabel and flagged true; tracked
		// repositories whose ID is absent from the registry are added with their stored name and
		// flagged false.
		return createOptionsList(//
				personObservationStorageService::retrieveTrackedRepositories, //
				artifactRepositoryRegistry::list, //
				RepositoryRecord::getId, //
				(r) -> Stream.of(r.toHandle().getId()), //
				r -> new RestUserCountSettingsRepositoryOption(r.getName(), r.getId(), false),
				r -> new RestUserCountSettingsRepositoryOption(computeLabel(r), r.toHandle().getId(), true));
	}

	/**
	 * The map from repository IDs to lists of IDs of the integrations using them, combining stored observations and
	 * integration configuration.
	 */
	public Map<String, List<String>> getIntegrationsByUsedRepositories() {
		// Synchronized because both submitted tasks, and the parallel stream inside the second
		// one, write to it concurrently; being a set multimap, a repository and integration pair
		// found by both lookups is kept once.
		Multimap<String, String> integrationsByRepositories = Multimaps.synchronizedSetMultimap(HashMultimap.create());
		// A dedicated pool sized at twice the processor count; the finally block shuts it down so
		// its threads do not outlive the call.
		ForkJoinPool pool = new ForkJoinPool(Runtime.getRuntime().availableProcessors() * 2);
		try {
			// combine results of a couple of parallel actions
			ForkJoinTask<?> lookupFromDatabase = pool.submit(() -> {
				integrationsByRepositories.putAll(personObservationStorageService.getIntegrationsByUsedRepositories());
			});
			ForkJoinTask<?> lookupFromConfiguration = pool.submit(() -> {
				integrationService.list().parallelStream()
						.forEach(i -> configurationDependencyService.retrieveAllDependencies(i).stream()
								.flatMap(TypedStream.instancesOf(ArtifactRepository.class))
								.forEach(r -> integrationsByRepositories.put(r.toHandle().getId(), i.getId())));
			});
			// Both joins must finish before the multimap is read. A join rethrows a failure from
			// its task, and the pool is still shut down in that case.
			lookupFromDatabase.join();
			lookupFromConfiguration.join();

			// Each repository's set of integration IDs becomes an immutable list whose order
			// follows the set's iteration; a repository used by no integration has no entry.
			return integrationsByRepositories.asMap().entrySet().stream()//
					.collect(Collectors.toMap(Entry::getKey, e -> ImmutableList.copyOf(e.getValue())));
		} finally {
			pool.shutdown();
		}
	}

	/**
	 * Returns person options for one repository. Configured handles, those named by a
	 * reconciliation override on this repository, come first and are topped up with unconfigured
	 * handles up to the cap; the result is then sorted by label. The returned total counts all
	 * persisted handles in the repository, not the options returned.
	 */
	public RestUserCountSettingsPersonOptions retrievePersonOptions(String repositoryId, Optional<String> searchText) {
		// Get the handles that are in configuration for this repository
		List<String> configuredHandlesForRepo = findConfiguredHandlesForRepo(repositoryId);

		// Always get all matching handles that are already configured, no exclusions
		List<RestPersonOption> configuredOptions = personHandleStorageService.getHandleOptionForHandles(
				configuredHandlesForRepo, searchText).stream().map(
						(o) -> new RestPersonOption(o.getPersonHandleId(), o.getLabel())).collect(toImmutableList());

		List<RestPersonOption> options;
		// When configured matches alone reach the cap, the list is cut to the cap and the
		// unconfigured query is never made.
		if (configuredOptions.size() >= MAX_PERSON_OPTIONS_TO_RETRIEVE) {
			options = configuredOptions.subList(0, MAX_PERSON_OPTIONS_TO_RETRIEVE);
		} else {
			// The storage query is limited to the cap before configured handles are filtered out,
			// so fewer than the cap may remain here.
			List<RestPersonOption> unconfiguredOptions = personHandleStorageService
					.listPersonHandleOptions(repositoryId, searchText, MAX_PERSON_OPTIONS_TO_RETRIEVE).stream().map(
							(o) -> new RestPersonOption(o.getPersonHandleId(), o.getLabel())).filter(
									(option) -> !configuredHandlesForRepo.contains(option.getHandleId())).collect(
											toImmutableList());

			// Here we take the smaller of the total number of unconfigured options so that we don't try to retrieve more options than exist
			// and then we also take into account how many configured options were retrieved
			// Add them together and we should end up with at most 10,000 total options
			int numberOfUnconfiguredOptionsNeeded = Math.min(unconfiguredOptions.size(),
					MAX_PERSON_OPTIONS_TO_RETRIEVE - configuredOptions.size());

			// Example: 9,990 configured options and 50 unconfigured ones give min(50, 10,000 -
			// 9,990) = 10 unconfigured, for 10,000 in total; with 3 configured and 50 unconfigured
			// all 53 are kept.
			options = Stream.concat(configuredOptions.stream(),
					unconfiguredOptions.subList(0, numberOfUnconfiguredOptionsNeeded).stream())
					.collect(toImmutableList());
		}

		// Now sort the combined options by label
		options = options.stream().sorted(Comparator.comparing(RestPersonOption::getLabel)).collect(toImmutableList());

		// Counted separately from the options, so a client can tell when the list was truncated or
		// filtered by the search text.
		long totalOptionsCount = personHandleStorageService.countPersistedHandles(repositoryId);

		return new RestUserCountSettingsPersonOptions(options, totalOptionsCount);
	}

	/**
	 * Sorts CSV rows into two failure lists. Rows that do not split into four non-empty values
	 * count as format errors. A well-formed row matching an existing override exactly is accepted
	 * without a storage check; any other well-formed row is checked against person handle storage.
	 */
	public RestUserCountSettingsPersonReconciliationCsvValidationResult validateCsvPersonReconciliations(
			List<String> csvPersonReconciliations) {
		List<InvalidRow> rowsWithInvalidFormat = new ArrayList<>();
		List<InvalidRow> rowsWithInvalidIds = new ArrayList<>();
		List<PersonReconciliationOverride> existingOverrides = userCountSettingsService.retrieveSettings()
				.getPersonReconciliationOverrides();

		// Rows are reported by their 1-based position in the input; the first row is reported as
		// row 1.
		for (int i = 0; i < csvPersonReconciliations.size(); i++) {
			String row = csvPersonReconciliations.get(i);
			Optional<RestPersonReconciliationOverride> override = convertRowToOverride(row);
			// A malformed row is never checked for IDs, so no row appears in both lists.
			if (!override.isPresent()) {
				rowsWithInvalidFormat.add(new InvalidRow(row, i + 1));
			} else if (!isRowPreviouslyValidated(existingOverrides, override.get())
					&& !isCsvPersonReconciliationRowValid(override.get())) {
				rowsWithInvalidIds.add(new InvalidRow(row, i + 1));
			}
		}

		// The invalid-ID rows are passed first and the invalid-format rows second.
		return new RestUserCountSettingsPersonReconciliationCsvValidationResult(rowsWithInvalidIds,
				rowsWithInvalidFormat);
	}

	/**
	 * Groups collections by the ID of their repository handle, keeping every collection in list
	 * order.
	 */
	private Multimap<String, RepositoryCollection> getCollectionsByRepositoryId() {
		Multimap<String, RepositoryCollection> multimap = ArrayListMultimap.create();
		for (RepositoryCollection collection : repositoryCollectionService.list()) {
			multimap.put(collection.getRepositoryHandle().getId(), collection);
		}
		return multimap;
	}

	/**
	 * Uses the repository label when it is non-null and otherwise the string form of its location
	 * attribute.
	 */
	private String computeLabel(ArtifactRepository repository) {
		return Optional.ofNullable(repository.getLabel())
				.orElseGet(() -> repository.getAttributeChecked(RepositoryFields.LOCATION).toString());
	}

	/**
	 * Generic merge in which O is a tracked record, E a live entity and R the result. Every
	 * existing entity becomes a result, but a tracked record does so only when its ID is not among
	 * the IDs gathered from existing entities. The output lists existing entities first, in
	 * supplier order, then the remaining tracked records.
	 */
	private <R, O, E> List<R> createOptionsList(Supplier<List<O>> trackedOptionsSupplier,
			Supplier<List<E>> existingEntitiesSupplier, Function<O, String> trackedOptionsIdFunction,
			Function<E, Stream<String>> existingEntitiesIdsFunction, Function<O, R> deletedOptionToResultFunction,
			Function<E, R> existingEntityToResultFunction) {
		List<E> existing = existingEntitiesSupplier.get();
		// One entity may contribute several IDs; a scenario covering integrations a and b hides
		// tracked records a and b.
		Set<String> existingIds = existing.stream().flatMap(existingEntitiesIdsFunction).collect(Collectors.toSet());

		List<O> trackedAndDeleted = trackedOptionsSupplier.get().stream()
				.filter(o -> !existingIds.contains(trackedOptionsIdFunction.apply(o))).collect(Collectors.toList());

		return Streams.concat(//
				existing.stream().map(existingEntityToResultFunction), //
				trackedAndDeleted.stream().map(deletedOptionToResultFunction)//
		).collect(toImmutableList());
	}

	/* Helper functions for validateCsvPersonReconciliations endpoint*/

	private Optional<RestPersonReconciliationOverride> convertRowToOverride(String row) {
		// A split with the default limit drops trailing empty strings, so "a,b,c," yields three
		// parts and is rejected. "a,,c,d" keeps an empty part and is rejected too, while
		// "a,b,c,d,e" fails on its length.
		String[] split = row.split(",");

		// Verify that we have exactly 4 values, none of which are empty
		if (split.length != 4 || Arrays.stream(split).anyMatch(String::isEmpty)) {
			return Optional.empty();
		}

		// Values are not trimmed, so spaces around a comma stay part of the IDs.
		return Optional
				.of(new RestPersonReconciliationOverride(split[0], split[1], split[2], split[3]));
	}

	/**
	 * With no existing overrides this is always false, so every well-formed row goes to the
	 * storage check. A row whose two sides are swapped does not match.
	 */
	private boolean isRowPreviouslyValidated(List<PersonReconciliationOverride> existingOverrides,
			RestPersonReconciliationOverride override) {
		// A row counts as previously validated when an existing override has the same handle and repository IDs
		// in the same order

		return existingOverrides.stream().anyMatch(
				(existingOverride) -> existingOverride.getHandleId().equals(override.getHandleId())
						&& existingOverride.getOtherHandleId().equals(override.getOtherHandleId())
						&& existingOverride.getHandleRepositoryId().equals(override.getHandleRepositoryId())
						&& existingOverride.getOtherHandleRepositoryId().equals(override.getOtherHandleRepositoryId()));
	}

	/**
	 * Converts the row into a settings override and lets person handle storage judge it; reached
	 * only for rows that repeat no existing override.
	 */
	private boolean isCsvPersonReconciliationRowValid(RestPersonReconciliationOverride override) {
		return personHandleStorageService.isPersonOverrideValid(new PersonReconciliationOverride(
				override.getHandleRepositoryId(), override.getHandleId(), override.getOtherHandleRepositoryId(),
				override.getOtherHandleId()));
	}

	/**
	 * Checks both sides of every override, so an override whose two handles are in this repository
	 * contributes both of them; a handle named by several overrides is added once for each, so the
	 * list may hold duplicates.
	 */
	private List<String> findConfiguredHandlesForRepo(String repositoryId) {
		// Get the handles that are in configuration for this repository
		List<PersonReconciliationOverride> configuredOverrides = userCountSettingsService.retrieveSettings()
				.getPersonReconciliationOverrides();
		List<String> configuredHandlesForRepo = new ArrayList<>();
		configuredOverrides.forEach((override) -> {
			if (override.getHandleRepositoryId().equals(repositoryId)) {
				configuredHandlesForRepo.add(override.getHandleId());
			}
			if (override.getOtherHandleRepositoryId().equals(repositoryId)) {
				configuredHandlesForRepo.add(override.getOtherHandleId());
			}
		});
		return configuredHandlesForRepo;
	}

	/**
	 * Spring supplies all nine services through this constructor, and it only stores them.
	 */
	public UserCountSettingsController(PersonObservationStorageService personObservationStorageService,
			IntegrationScenarioService integrationScenarioService, RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry,
			ConfigurationDependencyService configurationDependencyService, IntegrationService integrationService,
			PersonHandleStorageService personHandleStorageService, UserCountSettingsService userCountSettingsService) {
		this.personObservationStorageService = personObservationStorageService;
		this.integrationScenarioService = integrationScenarioService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.configurationDependencyService = configurationDependencyService;
		this.integrationService = integrationService;
		this.personHandleStorageService = personHandleStorageService;
		this.userCountSettingsService = userCountSettingsService;
	}
}
