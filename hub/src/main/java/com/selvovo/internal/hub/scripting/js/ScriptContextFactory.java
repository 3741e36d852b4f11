/*
 * Builds the immutable maps that scripts receive as context, describing the source and target
 * artifacts, test steps, worklogs and fields. Each entity becomes a map through a filtering
 * transformation made for its kind, and that map then passes through a RelationshipConverter and
 * the WebLinkConverter. One RelationshipConverter is shared by all entities of a single create
 * call. Every map is assembled with a Guava ImmutableMap builder, which fails at build time if a
 * key is put twice.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalTestStep;
import com.selvovo.hub.artifactmodel.LogicalWorklog;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptContextFactory {

	/**
	 * Taken once at construction from the provider's to-map registry, and shared by every
	 * transformation this class creates.
	 */
	private final ValueTransformationRegistry toMapTransformationRegistry;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final ArtifactModelService artifactModelService;
	private final WebLinkConverter webLinkConverter;

	@Inject
	public ScriptContextFactory(ScriptValueTransformationRegistryProvider valueTransformationRegistryProvider,
			ArtifactServiceLocator artifactServiceLocator, ArtifactModelService artifactModelService,
			WebLinkConverter webLinkConverter) {
		this.toMapTransformationRegistry = checkNotNull(valueTransformationRegistryProvider).getToMapRegistry();
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		this.artifactModelService = checkNotNull(artifactModelService);
		this.webLinkConverter = checkNotNull(webLinkConverter);
	}

	/**
	 * Used for state transitions. The target artifact goes only under
	 * CONTEXT_KEY_TARGET_REPOSITORY_ARTIFACT, not CONTEXT_KEY_TARGET_ARTIFACT, and the single
	 * RelationshipConverter made here serves both artifacts.
	 */
	public Map<String, Object> create(ArtifactStateTransitionContext context) {
		ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		RelationshipConverter relationshipConverter = new RelationshipConverter();

		Map<String, Object> sourceArtifact = toMap(context.getSourceArtifact(), relationshipConverter);
		Map<String, Object> targetArtifact = toMap(context.getTargetArtifact(), relationshipConverter);
		builder.put(JsonKeys.CONTEXT_KEY_SOURCE_ARTIFACT, sourceArtifact);
		builder.put(JsonKeys.CONTEXT_KEY_TARGET_REPOSITORY_ARTIFACT, targetArtifact);

		return builder.build();
	}

	/**
	 * Adds source keys only when the context has a source, and target keys only when it has a
	 * target. With neither, the result is an empty map.
	 */
	public Map<String, Object> create(ValueTransformationContext context,
			RelationshipConverter relationshipConverter) {

		ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		context.getSource().ifPresent(source -> addSourceContext(source, relationshipConverter, builder));
		context.getTarget().ifPresent(target -> addTargetContext(target, relationshipConverter, builder));
		
		return builder.build();
	}

	private void addSourceContext(EntityContext source, RelationshipConverter relationshipConverter, ImmutableMap.Builder<String, Object> builder) {
		// The raw artifact and the logical artifact with applied changes both write
		// CONTEXT_KEY_SOURCE_ARTIFACT, so only one of them may be present or the final build fails
		// on the repeated key.
		source.getArtifact().map(artifact -> toMap(artifact, relationshipConverter))
				.ifPresent(artifact -> builder.put(JsonKeys.CONTEXT_KEY_SOURCE_ARTIFACT, artifact));
		
		source.getLogicalArtifactWithAppliedChanges().map(artifact -> toMap(artifact, relationshipConverter))
				.ifPresent(artifact -> builder.put(JsonKeys.CONTEXT_KEY_SOURCE_ARTIFACT, artifact));
		
		// A raw test step is converted only when the source also has an artifact, because its map
		// needs that artifact's repository to find an ArtifactService. The logical test step below
		// needs no artifact and writes the same key.
		source.getArtifact()
				.ifPresent(artifact -> source.getTestStep()
						.map(testStep -> toMap(testStep, source.getArtifact().get(),
								relationshipConverter))
						.ifPresent(testStep -> builder.put(JsonKeys.CONTEXT_KEY_SOURCE_TEST_STEP, testStep)));
		
		source.getLogicalTestStep().map(testStep -> toMap(testStep, relationshipConverter))
				.ifPresent(testStep -> builder.put(JsonKeys.CONTEXT_KEY_SOURCE_TEST_STEP, testStep));
		
		source.getArtifact()
				.ifPresent(artifact -> source.getWorklog()
						.map(worklog -> toMap(worklog, source.getArtifact().get(),
								relationshipConverter))
						.ifPresent(worklog -> builder.put(JsonKeys.CONTEXT_KEY_SOURCE_WORKLOG, worklog)));
		
		source.getLogicalWorklog().map(worklog -> toMap(worklog, relationshipConverter))
				.ifPresent(worklog -> builder.put(JsonKeys.CONTEXT_KEY_SOURCE_WORKLOG, worklog));
		
		addFields(JsonKeys.CONTEXT_KEY_SOURCE_FIELD, JsonKeys.CONTEXT_KEY_SOURCE_FIELDS, source, builder);
	}

	private void addTargetContext(EntityContext target, RelationshipConverter relationshipConverter, ImmutableMap.Builder<String, Object> builder) {
		// The original artifact is exposed under both the repository key and the plain target key.
		// The logical artifact below writes the same two keys, so at most one of them may be
		// present.
		target.getOriginalArtifact().map(artifact -> toMap(artifact, relationshipConverter)).ifPresent(artifact -> {
			builder.put(JsonKeys.CONTEXT_KEY_TARGET_REPOSITORY_ARTIFACT, artifact);
			builder.put(JsonKeys.CONTEXT_KEY_TARGET_ARTIFACT, artifact);
		});
		
		target.getLogicalArtifact().map(artifact -> toMap(artifact, relationshipConverter)).ifPresent(artifact -> {
			builder.put(JsonKeys.CONTEXT_KEY_TARGET_REPOSITORY_ARTIFACT, artifact);
			builder.put(JsonKeys.CONTEXT_KEY_TARGET_ARTIFACT, artifact);
		});
		
		// As on the source side, raw test steps and worklogs need the target artifact for the
		// repository lookup.
		target.getArtifact()
				.ifPresent(artifact -> target.getTestStep().map(testStep -> toMap(testStep, artifact, relationshipConverter))
						.ifPresent(testStep -> builder.put(JsonKeys.CONTEXT_KEY_TARGET_TEST_STEP, testStep)));
		
		target.getLogicalTestStep().map(testStep -> toMap(testStep, relationshipConverter))
				.ifPresent(testStep -> builder.put(JsonKeys.CONTEXT_KEY_TARGET_TEST_STEP, testStep));
		
		target.getArtifact()
				.ifPresent(artifact -> target.getWorklog()
						.map(worklog -> toMap(worklog, artifact, relationshipConverter))
						.ifPresent(worklog -> builder.put(JsonKeys.CONTEXT_KEY_TARGET_WORKLOG, worklog)));
		
		target.getLogicalWorklog().map(worklog -> toMap(worklog, relationshipConverter))
				.ifPresent(worklog -> builder.put(JsonKeys.CONTEXT_KEY_TARGET_WORKLOG, worklog));
		
		addFields(JsonKeys.CONTEXT_KEY_TARGET_FIELD, JsonKeys.CONTEXT_KEY_TARGET_FIELDS, target, builder);
	}

	private void addFields(String singleKey, String multiKey, EntityContext context,
			ImmutableMap.Builder<String, Object> builder) {
		// A context with one field yields a single-field map. Otherwise every field with its
		// options becomes a list under the plural key, and that list is put even when it is empty.
		Optional<Field<?>> field = context.getField();
		if (field.isPresent()) {
			// listOptions is called only for a field that reports having options.
			Optional<Options> options = field.get().hasOptions() ? Optional.of(context.listOptions()) : Optional.empty();
			builder.put(singleKey, this.toMap(field.get(), options));
		}
		else {
			List<Map<String, Object>> fields = context.getFieldsWithOptions()
					.stream()
					.map(e -> toMap(e.getKey(), e.getValue()))
					.collect(Collectors.toList());
			builder.put(multiKey, fields);
		}
	}

	private Map<String, Object> toMap(Artifact artifact, RelationshipConverter relationshipConverter) {
		// A new transformation is built for each entity, bound to the ArtifactService found for
		// the artifact's repository handle.
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifact.getRepositoryHandle());
		ArtifactToMapTransformation transformation = new ArtifactToMapTransformation(artifactService,
				toMapTransformationRegistry);
		return toMap(artifact, transformation, relationshipConverter);
	}

	private Map<String, Object> toMap(LogicalArtifact artifact, RelationshipConverter relationshipConverter) {
		// Logical entities use the artifact model service as options provider instead of a
		// repository's ArtifactService.
		LogicalArtifactToMapTransformation transformation = new LogicalArtifactToMapTransformation(artifactModelService,
				toMapTransformationRegistry);
		return toMap(artifact, transformation, relationshipConverter);
	}

	/**
	 * The test step is mapped with the service of the artifact passed beside it, because the
	 * repository lookup uses that artifact's handle.
	 */
	private Map<String, Object> toMap(TestStep testStep, Artifact artifact, RelationshipConverter relationshipConverter) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifact.getRepositoryHandle());
		TestStepToMapTransformation transformation = new TestStepToMapTransformation(artifactService,
				toMapTransformationRegistry);
		return toMap(testStep, transformation, relationshipConverter);
	}

	private Map<String, Object> toMap(LogicalTestStep testStep, RelationshipConverter relationshipConverter) {
		LogicalTestStepToMapTransformation transformation = new LogicalTestStepToMapTransformation(artifactModelService,
				toMapTransformationRegistry);
		return toMap(testStep, transformation, relationshipConverter);
	}

	private Map<String, Object> toMap(Worklog worklog, Artifact artifact, RelationshipConverter relationshipConverter) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifact.getRepositoryHandle());
		WorklogToMapTransformation transformation = new WorklogToMapTransformation(artifactService,
				toMapTransformationRegistry);
		return toMap(worklog, transformation, relationshipConverter);
	}

	private Map<String, Object> toMap(LogicalWorklog worklog, RelationshipConverter relationshipConverter) {
		LogicalWorklogToMapTransformation transformation = new LogicalWorklogToMapTransformation(artifactModelService,
				toMapTransformationRegistry);
		return toMap(worklog, transformation, relationshipConverter);
	}

	private <T extends Entity> Map<String, Object> toMap(T entity,
			FilteredEntityToMapTransformation<T> transformation,
			RelationshipConverter relationshipConverter) {
		// Each entity is transformed with a newly created ValueTransformationContext. A null
		// result fails checkNotNull.
		Map<String, Object> transformedArtifact = checkNotNull(
				transformation.transform(ValueTransformationContext.create(), entity));
		// Relationship conversion runs on the transformed map, and web link conversion runs on its
		// result. Each step's returned map replaces the previous one.
		transformedArtifact = relationshipConverter.convertRelationships(transformedArtifact, entity);
		return webLinkConverter.convertWebLinks(transformedArtifact, entity);
	}

	private Map<String, Object> toMap(Field<?> field, Optional<Options> options) {
		// ImmutableMap rejects null values, so the field's identity and label must be non-null.
		ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		
		builder.put(JsonKeys.CONTEXT_KEY_FIELD_ID, field.getIdentity());
		builder.put(JsonKeys.CONTEXT_KEY_FIELD_LABEL, field.getLabel());
		
		if (options.isPresent()) {
			// Only labels are kept: options labelled Low and High give an options entry of [Low,
			// High].
			List<String> optionLabels = options.get()
					.stream()
					.map(ValueWithLabel::getLabel)
					.collect(Collectors.toList());
			builder.put(JsonKeys.CONTEXT_KEY_FIELD_OPTIONS, optionLabels);
		}
		
		return builder.build();
	}

}
