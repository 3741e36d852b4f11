package com.selvovo.internal.hub.mapping;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.internal.hub.transform.text.StringToLongValueTransformation;

import org.junit.jupiter.api.Test;

/**
 * The rules an artifact and model mapping must meet before the mapping service stores it.
 */
class ArtifactMappingRulesTest {

	/**
	 * STORY_POINTS is a string and ESTIMATE a long, so mapping one to the other needs a
	 * string-to-long transformation.
	 */
	private static final Field<String> TITLE = Fields.newStringField().identity("title").label("Title").create();
	private static final Field<String> STORY_POINTS = Fields.newStringField().identity("points").label("Points")
			.create();
	private static final Field<Long> ESTIMATE = Fields.newLongField().identity("estimate").label("Estimate").create();

	@SuppressWarnings("unchecked")
	private final ConfigurationPersistenceService<ArtifactAndModelMapping> persistence = mock(
			ConfigurationPersistenceService.class);
	/**
	 * Built on a mocked management service, so every write reaches the persistence mock and can be
	 * verified.
	 */
	private final DefaultArtifactAndModelMappingService mappings = new DefaultArtifactAndModelMappingService(
			management());

	@Test
	void aCompleteMappingIsStored() {
		ArtifactAndModelMapping mapping = ArtifactAndModelMapping.builder().artifactModelId("model-1")
				.repositoryHandle(new ArtifactRepositoryHandle("kind", "repo-1"))
				.artifactFieldMapping(FieldMapping.create(STORY_POINTS, ESTIMATE, new StringToLongValueTransformation()))
				.create();

		mappings.create(mapping);

		// same() checks that the very instance passed in is the one stored.
		verify(persistence).create(any(), same(mapping));
	}

	@Test
	void aTargetMappedTwiceAMissingTransformationAndAMissingRepositoryAreAllReportedAndNothingIsStored() {
		// Two mappings target ESTIMATE, the second has no transformation, and no repository handle
		// is set, so three rules fail at once.
		ArtifactAndModelMapping mapping = ArtifactAndModelMapping.builder().artifactModelId("model-1")
				.artifactFieldMapping(FieldMapping.create(STORY_POINTS, ESTIMATE, new StringToLongValueTransformation()))
				.artifactFieldMapping(FieldMapping.create(TITLE, ESTIMATE, null)).create();

		// All three failures arrive in one ValidationException, not just the first one found.
		assertThatThrownBy(() -> mappings.create(mapping)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("Multiple mappings for target field")
				.hasMessageContaining("Must provide a value transformation for field mapping")
				.hasMessageContaining("A Repository Handle must be specified.");
		// A refused mapping leaves storage untouched.
		verify(persistence, never()).create(any(), any());
	}

	@Test
	void anArtifactMappingToATestStepFieldIsRefused() {
		FieldMapping toTestStep = FieldMapping.create(FieldDescriptor.from(STORY_POINTS),
				FieldDescriptor.from(ESTIMATE, Origin.collectionOf(Origin.EntityType.TEST_STEP)),
				new StringToLongValueTransformation());

		// The builder refuses a test-step target as the mapping is added, before the service ever
		// sees it.
		assertThatThrownBy(() -> ArtifactAndModelMapping.builder().artifactFieldMapping(toTestStep))
				.isInstanceOf(IllegalArgumentException.class)
				.hasMessage("All target fields must have entity type ARTIFACT");
	}

	private ConfigurationManagementService management() {
		ConfigurationManagementService management = mock(ConfigurationManagementService.class);
		// Only ArtifactAndModelMapping is stubbed; any other type gets Mockito's default null.
		when(management.getConfigurationPersistenceService(ArtifactAndModelMapping.class)).thenReturn(persistence);
		return management;
	}
}
