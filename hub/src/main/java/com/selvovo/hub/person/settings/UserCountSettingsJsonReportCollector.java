/*
 * Builds the user count settings report by resolving configured ids to labels and person handles
 * to stored metadata. collect() reads the settings once and gives that same snapshot to three
 * collectors, one per report section. Label lookups return null when the target is not found or
 * configuration is unavailable, so a missing label does not abort the report. Person overrides are
 * resolved with two batch metadata queries, and the results are then matched to each override.
 */
package com.selvovo.hub.person.settings;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.person.PersonHandleRecord;
import com.selvovo.hub.person.PersonMetadataStorageService;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;
import com.selvovo.hub.person.settings.UserCountSettingsJsonReport.CategorizedField;
import com.selvovo.hub.person.settings.UserCountSettingsJsonReport.IdLabelPair;
import com.selvovo.hub.person.settings.UserCountSettingsJsonReport.Person;
import com.selvovo.hub.person.settings.UserCountSettingsJsonReport.PersonOverride;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class UserCountSettingsJsonReportCollector {
	private final UserCountSettingsService userCountSettingsService;
	private final IntegrationScenarioService integrationScenarioService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final LabelProvider labelProvider;
	private final PersonMetadataStorageService personMetadataStorageService;

	@Inject
	public UserCountSettingsJsonReportCollector(UserCountSettingsService userCountSettingsService,
			IntegrationScenarioService integrationScenarioService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry, LabelProvider labelProvider,
			PersonMetadataStorageService personMetadataStorageService) {
		this.userCountSettingsService = userCountSettingsService;
		this.integrationScenarioService = integrationScenarioService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.labelProvider = labelProvider;
		this.personMetadataStorageService = personMetadataStorageService;
	}

	/**
	 * Retrieving the settings a single time means all three sections reflect the same settings
	 * state.
	 */
	public UserCountSettingsJsonReport collect() {
		UserCountSettings settings = userCountSettingsService.retrieveSettings();
		return new UserCountSettingsJsonReport(collectIntegrationLabels(settings), collectCategorizedFields(settings),
				collectPersonOverrides(settings));
	}

	/**
	 * Keeps the order of the configured integration ids. Each id is paired with the label of its
	 * enclosing integration scenario, or with null if that label cannot be resolved.
	 */
	List<UserCountSettingsJsonReport.IdLabelPair> collectIntegrationLabels(UserCountSettings settings) {
		return settings.getItsmIntegrationIds().stream()
				.map(i -> new UserCountSettingsJsonReport.IdLabelPair(i, getScenarioLabel(i)))
				.collect(Collectors.toList());
	}

	/**
	 * Yields one CategorizedField per entry. The entry key becomes the repository id with its
	 * looked-up label, and the value supplies the field label and its category's label.
	 */
	List<CategorizedField> collectCategorizedFields(UserCountSettings settings) {
		return settings.getCategorizedPersonFieldsPerRepository().entries().stream()
				.map(entry -> new CategorizedField(
						new IdLabelPair(entry.getKey(), getRepositoryLabel(entry.getKey())),
						entry.getValue().getFieldLabel(), entry.getValue().getCategory().getLabel()))
				.collect(Collectors.toList());
	}

	List<PersonOverride> collectPersonOverrides(UserCountSettings settings) {
		List<PersonReconciliationOverride> overrides = settings.getPersonReconciliationOverrides();

		// Metadata for all handle ids and for all other handle ids is fetched in two batch calls
		// instead of one call per override. The results are matched by id afterwards.
		List<PersonHandleRecord> records = personMetadataStorageService.getMetadataForHandleIds(
				overrides.stream().map(o -> o.getHandleId()).collect(Collectors.toList()));
		List<PersonHandleRecord> otherRecords = personMetadataStorageService.getMetadataForHandleIds(
				overrides.stream().map(o -> o.getOtherHandleId()).collect(Collectors.toList()));

		// The output keeps the order of the overrides. Example: for an override with handle "h1"
		// in repository "r1", if no fetched record has person id "h1", the first Person has id
		// "h1", repository ("r1", its label or null), and every other field null.
		return overrides.stream().map(o -> {
			String handleId = o.getHandleId();
			String otherHandleId = o.getOtherHandleId();
			Optional<PersonHandleRecord> record = findRecordWithId(records, o.getHandleId());
			Optional<PersonHandleRecord> otherRecord = findRecordWithId(otherRecords, o.getOtherHandleId());
			return new PersonOverride(buildPerson(record, handleId, o.getHandleRepositoryId()),
					buildPerson(otherRecord, otherHandleId, o.getOtherHandleRepositoryId()));
		}).collect(Collectors.toList());
	}

	/**
	 * Records without a person id never match. If several records match, findAny may return any
	 * one of them.
	 */
	private Optional<PersonHandleRecord> findRecordWithId(List<PersonHandleRecord> records, String idToFind) {
		return records.stream().filter(r -> r.getPersonId().isPresent() && r.getPersonId().get().equals(idToFind))
				.findAny();
	}

	/**
	 * With a record, copies its person id and name fields, turning absent values into null. In
	 * both branches the repository pair is built from the repository id argument, not from the
	 * record.
	 */
	private Person buildPerson(Optional<PersonHandleRecord> record, String handleId, String repositoryId) {
		if (record.isPresent()) {
			PersonHandleRecord r = record.get();
			return Person.builder().repository(new IdLabelPair(repositoryId, getRepositoryLabel(repositoryId)))
					.id(r.getPersonId().orElse(null)).displayName(r.getDisplayName().orElse(null))
					.email(r.getEmail().orElse(null)).firstName(r.getFirstName().orElse(null))
					.lastName(r.getLastName().orElse(null)).username(r.getUsername().orElse(null)).create();
		} else {
			// Without a record, only the handle id and the repository are known, so the handle id
			// is used as the id.
			return Person.builder()
					.repository(new IdLabelPair(repositoryId, getRepositoryLabel(repositoryId)))
					.id(handleId).create();
		}
	}

	/**
	 * Returns null instead of propagating only for NotFoundException and
	 * ConfigurationUnavailableException. Any other exception still escapes.
	 */
	@Nullable
	String getScenarioLabel(String integrationId) {
		try {
			IntegrationScenario scenario = integrationScenarioService.findEnclosingIntegrationScenario(integrationId);
			return labelProvider.getLabel(scenario);
		} catch (NotFoundException | ConfigurationUnavailableException e) {
			return null;
		}
	}

	/**
	 * Applies the same null-on-failure rule as getScenarioLabel to the repository registry lookup.
	 */
	@Nullable
	String getRepositoryLabel(String repositoryId) {
		try {
			ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
			return labelProvider.getLabel(repository);
		} catch (NotFoundException | ConfigurationUnavailableException e) {
			return null;
		}
	}

}
