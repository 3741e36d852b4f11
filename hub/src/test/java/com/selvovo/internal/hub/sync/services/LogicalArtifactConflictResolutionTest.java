package com.selvovo.internal.hub.sync.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConflictResolution;
import com.selvovo.hub.integration.ConflictResolutionStrategy;
import com.selvovo.hub.integration.FieldConflictResolution;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationService;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.hub.gateway.ArtifactUpdateIntegrationStyleConfiguration;
import com.selvovo.services.integration.EntityFlowType;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Conflict resolution of the sync engine (029): which side's change of a field both sides changed is propagated, by
 * the pair's configured resolution. The resolver factory and the field flow, semantic equality, state transition and
 * licensed feature services are the hub's own, wired by Spring; only the configuration storage they read is mocked.
 */
class LogicalArtifactConflictResolutionTest {

	/**
	 * Five string fields; SECRET is the only one that pair() gives the flow NEVER.
	 */
	private static final Field<String> SUMMARY = field("summary");
	private static final Field<String> STATUS = field("status");
	private static final Field<String> NOTE = field("note");
	private static final Field<String> OWNER = field("owner");
	private static final Field<String> SECRET = field("secret");
	private static final ArtifactModel MODEL = ArtifactModel.builder().id("task").name("Task")
			.artifactSchema(Schemas.schemaWithFields(ImmutableList.of(SUMMARY, STATUS, NOTE, OWNER, SECRET))).create();

	private static AnnotationConfigApplicationContext context;
	private static LogicalArtifactConflictResolverFactory factory;

	@BeforeAll
	static void wire() throws Exception {
		// Both collections, "left" and "right", refer to this one SQL connector repository and to
		// model "task".
		ArtifactRepository repository = ArtifactRepository.builder(
				ConnectorRegistry.builder().create().getConnector(SqlConnector.KIND)).location("jdbc:derby:memory:c")
				.create();
		Map<String, RepositoryCollection> collections = Map.of("left", collection(repository, "left"), "right",
				collection(repository, "right"));
		CollectionService collectionService = mock(CollectionService.class);
		RepositoryCollectionService repositoryCollectionService = mock(RepositoryCollectionService.class);
		// The mocks answer by id from the map, so an id other than "left" or "right" gets null.
		when(collectionService.retrieve(anyString())).thenAnswer(i -> collections.get(i.getArgument(0)));
		when(repositoryCollectionService.retrieve(anyString())).thenAnswer(i -> collections.get(i.getArgument(0)));
		ArtifactModelService models = mock(ArtifactModelService.class);
		when(models.retrieve("task")).thenReturn(MODEL);
		ArtifactAndModelMappingService mappings = mock(ArtifactAndModelMappingService.class);
		// Both collections use the mapping "from-model", which resolves to model "task".
		when(mappings.retrieve("from-model")).thenReturn(ArtifactAndModelMapping.builder().id("from-model")
				.artifactModelId("task").create());

		context = new AnnotationConfigApplicationContext();
		// configuration storage, read only; no licence is stored
		context.registerBean(CollectionService.class, () -> collectionService);
		context.registerBean(RepositoryCollectionService.class, () -> repositoryCollectionService);
		context.registerBean(ArtifactModelService.class, () -> models);
		context.registerBean(ArtifactAndModelMappingService.class, () -> mappings);
		context.registerBean(RepositoryCollectionModelMappingService.class,
				() -> mock(RepositoryCollectionModelMappingService.class));
		context.registerBean(StateTransitionConfigurationService.class,
				() -> mock(StateTransitionConfigurationService.class));
		context.registerBean(LicenseService.class, () -> mock(LicenseService.class));
		// reached only for state transition configurations, of which there are none
		for (String unused : List.of("com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService",
				"com.selvovo.hub.collection.CollectionPartitionService",
				"com.selvovo.hub.repository.artifact.ArtifactServiceLocator",
				"com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService",
				"com.selvovo.services.mapping.MappedFieldsFinder")) {
			// Loaded by name and replaced by a plain Mockito mock; a renamed class fails here with
			// ClassNotFoundException, not at compile time.
			register(context, Class.forName(unused));
		}
		context.registerBean(MarkupLanguageDiscoveryService.class,
				() -> MarkupLanguageDiscoveryService.create(ConnectorRegistry.builder().create()));
		// The rich-text beans are found by scanning, not listed one by one.
		context.scan("com.selvovo.internal.hub.richtext");
		context.register(RichTextToPlainTextService.class);
		for (String name : List.of("com.selvovo.internal.hub.artifact.RichTextSemanticEqualityValueResolver",
				"com.selvovo.internal.hub.artifact.SemanticEqualityValueResolver",
				"com.selvovo.internal.hub.artifact.PersonHandleSemanticEqualityComparator",
				"com.selvovo.internal.hub.artifact.ContainerLinkSemanticEqualityComparator",
				"com.selvovo.internal.hub.artifact.MultiValueFieldComparator",
				"com.selvovo.hub.artifact.AttributeSemanticEqualityComparator",
				"com.selvovo.internal.hub.integration.DefaultFieldFlowService",
				"com.selvovo.internal.hub.integration.StateTransitionFieldFlowService",
				"com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider",
				"com.selvovo.internal.services.mapping.statetransition.DefaultStateTransitionFieldMappingComputer",
				"com.selvovo.internal.services.HubFeaturesConfiguration",
				"com.selvovo.internal.hub.product.ProductLicensingConfiguration",
				"com.selvovo.internal.hub.license.LicensedFeatures",
				"com.selvovo.internal.hub.license.DefaultLicensedFeatureService")) {
			// Loaded by name as well, so a rename shows up only when this test is wired.
			context.register(Class.forName(name));
		}
		// The factory is registered last and the context refreshed once, so every dependency above
		// is present.
		context.register(LogicalArtifactConflictResolverFactory.class);
		context.refresh();
		factory = context.getBean(LogicalArtifactConflictResolverFactory.class);
	}

	@AfterAll
	static void close() {
		context.close();
	}

	@Test
	void theDefaultStrategyDecidesWhichSideKeepsAFieldBothChanged() {
		// Both sides changed SUMMARY and STATUS to different values. With source wins, the source
		// sends {SUMMARY, STATUS, NOTE} and the target only OWNER. With target wins, the source
		// sends only NOTE and the target {SUMMARY, STATUS, OWNER}.
		LogicalArtifactConflictResolver sourceWins = resolver(Optional.of(
				new ConflictResolution(ConflictResolutionStrategy.USE_SOURCE_COLLECTION_VALUE, List.of())));
		assertThat(sourceWins.computeSourceFieldsToPropagate()).containsExactlyInAnyOrder(SUMMARY, STATUS, NOTE);
		assertThat(sourceWins.computeTargetFieldsToPropagate()).containsExactly(OWNER);

		LogicalArtifactConflictResolver targetWins = resolver(Optional.of(
				new ConflictResolution(ConflictResolutionStrategy.USE_TARGET_COLLECTION_VALUE, List.of())));
		assertThat(targetWins.computeSourceFieldsToPropagate()).containsExactly(NOTE);
		assertThat(targetWins.computeTargetFieldsToPropagate()).containsExactlyInAnyOrder(SUMMARY, STATUS, OWNER);
	}

	@Test
	void aFieldBothSidesChangedToTheSameValueStillPropagatesFromTheTargetBesideAConflict() {
		Optional<ConflictResolution> sourceWins = Optional.of(
				new ConflictResolution(ConflictResolutionStrategy.USE_SOURCE_COLLECTION_VALUE, List.of()));
		// Both sides set status to "done", so only SUMMARY conflicts. Source wins keeps SUMMARY on
		// the source side, and the equal STATUS still flows both ways.
		LogicalArtifactConflictResolver resolver = factory.create(integration(sourceWins), pair("left", "right",
				sourceWins), artifact("Left title", "done", "a"), artifact("Right title", "done", "b"),
				changes(SUMMARY, STATUS, NOTE), changes(SUMMARY, STATUS, OWNER), EntityFlowType.UPDATE);

		assertThat(resolver.computeSourceFieldsToPropagate()).containsExactlyInAnyOrder(SUMMARY, STATUS, NOTE);
		assertThat(resolver.computeTargetFieldsToPropagate()).containsExactlyInAnyOrder(STATUS, OWNER);
	}

	@Test
	void withoutAResolutionAConflictIsAnErrorNamingTheFields() {
		// An empty resolution and the strategy NONE are treated alike. The message names only the
		// conflicting fields summary and status, never note, which only one side changed.
		for (Optional<ConflictResolution> none : List.of(Optional.<ConflictResolution> empty(),
				Optional.of(new ConflictResolution(ConflictResolutionStrategy.NONE, List.of())))) {
			LogicalArtifactConflictResolver resolver = resolver(none);
			assertThatThrownBy(resolver::computeSourceFieldsToPropagate).isInstanceOf(FieldConflictException.class)
					.hasMessageContaining("summary").hasMessageContaining("status")
					.hasMessageNotContaining("note");
			assertThatThrownBy(resolver::computeTargetFieldsToPropagate).isInstanceOf(FieldConflictException.class);
		}
	}

	@Test
	void noConflictWhereBothSidesAgreeOrTheFieldFlowsNeitherWay() {
		// the same text apart from typographic quotes, and a field flowing in neither direction
		LogicalArtifactConflictResolver resolver = factory.create(integration(Optional.empty()), pair("left", "right",
				Optional.empty()), artifact("It’s done", "done", "x"), artifact("It's done", "done", "y"),
				changes(SUMMARY, STATUS, SECRET), changes(SUMMARY, STATUS, SECRET), EntityFlowType.UPDATE);

		assertThat(resolver.computeSourceFieldsToPropagate()).containsExactlyInAnyOrder(SUMMARY, STATUS, SECRET);
		assertThat(resolver.computeTargetFieldsToPropagate()).containsExactlyInAnyOrder(SUMMARY, STATUS, SECRET);
	}

	@Test
	void fieldResolutionsNeedTheFieldConflictResolutionLicence() {
		// no licence is stored, so the per-field resolutions are passed over for the default
		LogicalArtifactConflictResolver resolver = resolver(Optional.of(new ConflictResolution(
				ConflictResolutionStrategy.USE_SOURCE_COLLECTION_VALUE,
				List.of(new FieldConflictResolution(FieldDescriptor.from(STATUS),
						ConflictResolutionStrategy.USE_TARGET_COLLECTION_VALUE),
						new FieldConflictResolution(FieldDescriptor.from(SUMMARY), ConflictResolutionStrategy.NONE)))));

		assertThat(resolver.computeSourceFieldsToPropagate()).containsExactlyInAnyOrder(SUMMARY, STATUS, NOTE);
		assertThat(resolver.computeTargetFieldsToPropagate()).containsExactly(OWNER);
	}

	/** Source changed summary, status and note; target changed summary, status and owner, to other values. */
	private static LogicalArtifactConflictResolver resolver(Optional<ConflictResolution> resolution) {
		// "open" and "closed" differ, as do the titles, so SUMMARY and STATUS conflict; NOTE and
		// OWNER are each changed by one side only.
		return factory.create(integration(resolution), pair("left", "right", resolution),
				artifact("Left title", "open", "a"), artifact("Right title", "closed", "b"),
				changes(SUMMARY, STATUS, NOTE), changes(SUMMARY, STATUS, OWNER), EntityFlowType.UPDATE);
	}

	private static Integration integration(Optional<ConflictResolution> resolution) {
		return Integration.builder().name("conflicts").leftCollectionId("left").rightCollectionId("right")
				.integrationStyle(ArtifactUpdateIntegrationStyleConfiguration.ARTIFACT_UPDATE_INTEGRATION_STYLE)
				.collectionPairs(List.of(pair("left", "right", resolution), pair("right", "left", resolution)))
				.create();
	}

	private static CollectionPair pair(String source, String target, Optional<ConflictResolution> resolution) {
		return CollectionPair.builder().sourceCollectionId(source).targetCollectionId(target)
				.fieldFlow(List.of(FieldFlow.create(FieldDescriptor.from(SUMMARY), FieldFlow.Flow.ALWAYS),
						FieldFlow.create(FieldDescriptor.from(STATUS), FieldFlow.Flow.ALWAYS),
						FieldFlow.create(FieldDescriptor.from(NOTE), FieldFlow.Flow.ALWAYS),
						FieldFlow.create(FieldDescriptor.from(OWNER), FieldFlow.Flow.ALWAYS),
						FieldFlow.create(FieldDescriptor.from(SECRET), FieldFlow.Flow.NEVER)))
				.conflictResolution(resolution).create();
	}

	private static LogicalArtifact artifact(String summary, String status, String other) {
		return MODEL.createWorkingCopy().setAttribute(SUMMARY, summary).setAttribute(STATUS, status)
				.setAttribute(NOTE, other).setAttribute(OWNER, other).setAttribute(SECRET, other).toLogicalArtifact();
	}

	/** Changes of the given model fields, each mapped to and from an artifact field of the same name. */
	private static ArtifactChangeFields changes(Field<?>... modelFields) {
		ImmutableSetMultimap.Builder<Field<?>, Field<?>> mapped = ImmutableSetMultimap.builder();
		for (Field<?> modelField : modelFields) {
			// Each artifact field is named after its model field, e.g. "summary" maps to
			// "summary-artifact".
			mapped.put(modelField, field(modelField.getIdentity() + "-artifact"));
		}
		ImmutableSetMultimap<Field<?>, Field<?>> multimap = mapped.build();
		return new ArtifactChangeFields(Set.copyOf(multimap.values()), Set.of(), true, multimap, multimap,
				Set.of(modelFields), false);
	}

	private static Field<String> field(String id) {
		return Fields.newStringField().identity(id).label(id).create();
	}

	private static RepositoryCollection collection(ArtifactRepository repository, String id) {
		return RepositoryCollection.builder(repository.toHandle()).id(id).name(id).artifactModelId("task")
				.mappingFromModelId("from-model").create();
	}

	/**
	 * A raw Class lets registerBean take a type known only at run time, hence the suppressed
	 * warnings.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void register(AnnotationConfigApplicationContext context, Class type) {
		// The mock is made once, so the supplier always returns the same instance.
		Object instance = mock(type);
		context.registerBean(type, () -> instance);
	}
}
