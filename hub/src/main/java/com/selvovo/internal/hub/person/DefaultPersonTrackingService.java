/*
 * Records which persons appear on a repository entity during an integration run. addAllPersons
 * finds a scenario that lists the integration and builds a PersonObservations collector that holds
 * the values shared by the whole run. It then walks each person handle on the entity through
 * EntityPersonHandleService and stores every resulting observation. For each handle the collector
 * resolves the repository and connector labels, the repository field label and the model fields
 * mapped from that field. The scenario name, partition label and field mapping are computed once
 * in the collector's constructor and reused for every handle.
 */
package com.selvovo.internal.hub.person;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.person.EntityPersonHandleService;
import com.selvovo.hub.person.PersonObservation;
import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.hub.person.PersonTrackingService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class DefaultPersonTrackingService implements PersonTrackingService {

	private final PersonObservationStorageService personObservationStorageService;
	private final FieldLabelFormatter fieldLabelFormatter;
	private final IntegrationScenarioService integrationScenarioService;
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final ArtifactRepositoryRegistry repositoryRegistry;
	private final ValueTransformationRegistry valueTransformationRegistry;
	private final EntityPersonHandleService entityPersonHandleService;

	@Override
	public void addAllPersons(@NonNull Entity entity, @NonNull Integration integration,
			@NonNull Optional<ArtifactAndModelMapping> mappingToModel,
			@NonNull Optional<CollectionPartition> collectionPartition) {
		// Only concrete repository entities are accepted; a LogicalArtifact or its working copy
		// fails with IllegalArgumentException before any lookup or storage happens.
		Preconditions.checkArgument(!(entity instanceof LogicalArtifact)
				&& !(entity instanceof LogicalArtifactWorkingCopy),
				"Entity must not be a LogicalArtifact or LogicalArtifactWorkingCopy");

		String integrationId = integration.getId();
		// If several scenarios include this integration id, findAny picks one of them; with none,
		// the scenario stays empty and its name later becomes an empty string.
		Optional<IntegrationScenario> scenario = integrationScenarioService.list().stream() //
				.filter(s -> s.getIntegrationIds().contains(integrationId)) //
				.findAny();

		// One timestamp is taken per call, so every observation from this entity carries the same
		// date.
		Date observationDate = new Date();
		PersonObservations personObservations = new PersonObservations(entity, observationDate, scenario, mappingToModel,
				collectionPartition, integrationId);
		// Collection finishes before storing starts, so if resolving a label or transformation
		// throws for any handle, nothing from this entity is stored.
		collectPersonObservations(entity, personObservations);
		personObservations.getObservations().stream() //
				.forEach(this::recordObservation);
	}

	private void collectPersonObservations(Entity entity, PersonObservations personObservations) {
		// The callback receives each person handle with the field holding it and, optionally, the
		// entity field it was reached through; it returns true for every handle.
		this.entityPersonHandleService.visitPersonHandlesOnEntity(entity,
				(handle, field, entityField) -> {
					personObservations.createObservation(entityField, entity, field, handle);
					return true;
				});
	}

	private void recordObservation(PersonObservation observation) {
		personObservationStorageService.store(observation);
	}

	/**
	 * Per-call collector, declared as an inner class so it can reach the enclosing service's
	 * registries and formatter.
	 */
	private class PersonObservations {

		/**
		 * A HashSet, so observations that are equal under PersonObservation's equals are kept only
		 * once.
		 */
		private final Set<PersonObservation> observations = new HashSet<>();
		private final Date observationDate;
		private final String integrationScenarioName;
		private final String collectionPartitionLabel;
		/**
		 * Maps each resolved source field of the model mapping to the labels of its target fields;
		 * it is empty when no mapping was given.
		 */
		private final Multimap<Field<?>, String> entityToModelFields;
		private final Entity entity;
		private final String integrationId;

		public PersonObservations(Entity entity, Date observationDate,
				Optional<IntegrationScenario> integrationScenario, Optional<ArtifactAndModelMapping> mappingToModel,
				Optional<CollectionPartition> collectionPartition, String integrationId) {
			// entity must be assigned before getEntityToModelFields runs below, because
			// getSourceFields resolves descriptors within it.
			this.entity = entity;
			this.observationDate = observationDate;
			this.integrationScenarioName = resolveIntegrationScenarioName(integrationScenario);
			this.collectionPartitionLabel = resolveCollectionPartitionLabel(collectionPartition);
			this.entityToModelFields = getEntityToModelFields(mappingToModel);
			this.integrationId = integrationId;
		}

		public void createObservation(Optional<Field<?>> entityField, Entity subEntity, Field<?> personField,
				PersonHandle personHandle) {
			// The repository is looked up once per handle and shared by the connector and
			// repository labels.
			ArtifactRepository repository = resolveRepository(personHandle);
			// Model fields are looked up by the entity field the handle was reached through when
			// there is one, otherwise by the person field itself; the repository field label is
			// formatted from the sub-entity that holds the handle.
			observations.add(PersonObservation.builder() //
					.personHandle(personHandle) //
					.connectorLabel(resolveConnectorLabel(repository)) //
					.repositoryLabel(resolveRepositoryLabel(repository)) //
					.integrationScenarioName(integrationScenarioName) //
					.collectionPartitionLabel(collectionPartitionLabel) //
					.date(observationDate) //
					.repositoryField(fieldLabelFormatter.getFieldLabel(subEntity, personField)) //
					.modelFields(getModelFields(entityField.orElse(personField))) //
					.integrationId(integrationId) //
					.repositoryId(personHandle.getRepositoryHandle().getId()) //
					.create());
		}

		private String resolveIntegrationScenarioName(Optional<IntegrationScenario> integrationScenario) {
			// Prefers the scenario name and falls back to its id when the name is null; gives an
			// empty string when no scenario matched.
			return integrationScenario.map(i -> Optional.ofNullable(i.getName()).orElse(i.getId())).orElse("");
		}

		private ArtifactRepository resolveRepository(PersonHandle personHandle) {
			return repositoryRegistry.retrieve(personHandle.getRepositoryHandle());
		}

		private String resolveRepositoryLabel(ArtifactRepository repository) {
			return Optional.ofNullable(repository.getLabel()) //
					// if the repository has no label, then use its location
					.orElse(repository.getAttributeChecked(RepositoryFields.LOCATION).toString());
		}

		private String resolveConnectorLabel(ArtifactRepository repository) {
			// The connector label comes from the connector kind in the repository's handle, looked
			// up through the discovery service.
			return connectorDiscoveryService.getConnector(repository.toHandle().getConnectorKind()).getLabel();
		}

		private String resolveCollectionPartitionLabel(Optional<CollectionPartition> collectionPartition) {
			// An absent partition gives an empty label.
			return collectionPartition.map(this::transformPartitionToValueString).orElse("");
		}

		/**
		 * Joins the string form of each partition schema field's value in schema order; a value
		 * that transforms to null contributes an empty string, so values EU and null give "EU - ".
		 */
		private String transformPartitionToValueString(CollectionPartition partition) {
			return partition.getSchema().getFields().stream() //
					.map((field) -> transformFieldValueToString(partition, field)) //
					.map(Strings::nullToEmpty) //
					.collect(Collectors.joining(" - "));
		}

		/**
		 * Converts one field value of the given entity, here the partition, to a string through
		 * the registered value transformation, and may return null; the parameter shadows the
		 * outer entity field.
		 */
		@Nullable
		private <T> String transformFieldValueToString(Entity entity, Field<T> field) {
			ValueType<T> sourceType = ValueType.create(field);
			ValueType<String> targetType = ValueType.create(String.class);
			ValueTransformationBuilder<?, T, String> builder = valueTransformationRegistry
					.getTransformationBuilder(sourceType, targetType);
			// If no builder is registered from the field's type to String, this throws
			// NullPointerException naming the field identity.
			ValueTransformation<T, String> transformation = Preconditions.checkNotNull(builder,
					"Unable to determine value transformation for field %s.", field.getIdentity()).create();
			return transformation.transform(ValueTransformationContext.create(), entity.getAttribute(field));
		}

		private Set<String> getModelFields(Field<?> entityField) {
			// Multimap.get returns an empty collection for an unmapped field, so such handles get
			// an empty, immutable model field set.
			return ImmutableSet.copyOf(entityToModelFields.get(entityField));
		}

		private Multimap<Field<?>, String> getEntityToModelFields(Optional<ArtifactAndModelMapping> mappingToModel) {
			// HashMultimap drops repeated field and label pairs, so a label that several mappings
			// reach appears once per source field.
			Multimap<Field<?>, String> entityToModelFields = HashMultimap.create();
			mappingToModel.ifPresent(entityMapping -> {
				for (FieldMapping fieldMapping : entityMapping.getArtifactMappings().getFieldMappings()) {
					for (Field<?> sourceField : getSourceFields(fieldMapping)) {
						entityToModelFields.putAll(sourceField, getTargetFields(fieldMapping));
					}
				}
			});
			return entityToModelFields;
		}

		@SuppressWarnings("unchecked")
		private Set<Field<?>> getSourceFields(FieldMapping mapping) {
			// Descriptors are resolved against the top-level entity; any descriptor that does not
			// resolve there is dropped.
			return mapping.getSources().stream() //
					.map(d -> (FieldDescriptor<Field<?>>) d) // TODO - tighten up the type variability here
					.map(d -> d.resolveWithin(entity)) //
					.flatMap(Optional::stream) //
					.collect(Collectors.toSet());
		}

		private List<String> getTargetFields(FieldMapping mapping) {
			return mapping.getTargets().stream() //
					.map(FieldDescriptor::getLabel) //
					.collect(Collectors.toList());
		}

		/**
		 * Returns the live set rather than a copy; addAllPersons reads it only after collection
		 * has finished.
		 */
		public Set<PersonObservation> getObservations() {
			return observations;
		}
	}

	/**
	 * All collaborators are injected through this constructor; none are checked for null here.
	 */
	public DefaultPersonTrackingService(PersonObservationStorageService personObservationStorageService,
			FieldLabelFormatter fieldLabelFormatter, IntegrationScenarioService integrationScenarioService,
			ConnectorDiscoveryService connectorDiscoveryService, ArtifactRepositoryRegistry repositoryRegistry,
			ValueTransformationRegistry valueTransformationRegistry,
			EntityPersonHandleService entityPersonHandleService) {
		this.personObservationStorageService = personObservationStorageService;
		this.fieldLabelFormatter = fieldLabelFormatter;
		this.integrationScenarioService = integrationScenarioService;
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.repositoryRegistry = repositoryRegistry;
		this.valueTransformationRegistry = valueTransformationRegistry;
		this.entityPersonHandleService = entityPersonHandleService;
	}
}
