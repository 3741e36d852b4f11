/*
 * Builds ArtifactProfiles from the ArtifactService of a given repository. A profile either allows
 * one standard field, blocks every registered value type outside a chosen set, blocks sub-entity
 * types unless they are requested, or includes all fields. The block-list variants all go through
 * one helper, which turns each value type into a type exclusion or an element-type exclusion.
 */
package com.selvovo.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.partial.BlockListArtifactProfileBuilder;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactProfileProvider {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final ValueTypeService valueTypeService;
	/**
	 * Eight entries: the single and list forms of attachments, comments, worklogs and test steps.
	 */
	private static final List<ValueType<?>> SUB_ENTITIES = createSubEntitiesList();

	@Inject
	public ArtifactProfileProvider(ArtifactServiceLocator artifactServiceLocator, ValueTypeService valueTypeService) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.valueTypeService = valueTypeService;
	}

	/**
	 * Inclusion is expressed as exclusion: every registered value type not in typesToInclude is
	 * blocked.
	 */
	public ArtifactProfile createProfileOnlyIncludingTypes(ArtifactRepositoryHandle repositoryHandle,
			List<ValueType<?>> typesToInclude) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
		List<ValueType<?>> typesToExclude = computeTypesToExclude(typesToInclude);
		return createExcludingProfile(artifactService, typesToExclude);
	}

	public <T> ArtifactProfile createProfileByFieldTemplate(ArtifactRepositoryHandle repositoryHandle,
			FieldTemplate<T> fieldTemplate, ValueType<T> valueType) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
		// A template with a standard field gets an allow list holding just that field. Otherwise
		// every registered value type except valueType is blocked.
		if (fieldTemplate.getStandardField() != null) {
			return artifactService.newArtifactProfileBuilder().asAllowList()
					.include(checkNotNull(fieldTemplate.getStandardField())).create();
		} else {
			List<ValueType<?>> typesToExclude = computeTypesToExclude(ImmutableList.<ValueType<?>> of(valueType));
			return createExcludingProfile(artifactService, typesToExclude);
		}
	}

	public ArtifactProfile createProfileExcludingSubEntities(ArtifactRepositoryHandle repositoryHandle,
			ValueType<?>... subEntityTypesToInclude) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
		// Requested types are matched with List.contains. For example, passing only the
		// comment-list type keeps comment lists but still blocks single comments and the other six
		// entries.
		List<ValueType<?>> typesToExclude = SUB_ENTITIES.stream()
				.filter(Predicates.not(Arrays.asList(subEntityTypesToInclude)::contains)).collect(Collectors.toList());
		return createExcludingProfile(artifactService, typesToExclude);
	}

	public ArtifactProfile createProfileWithAllFields(ArtifactRepositoryHandle repositoryHandle) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
		return artifactService.newArtifactProfileBuilder().allFields().create();
	}

	private List<ValueType<?>> computeTypesToExclude(List<ValueType<?>> typesToInclude) {
		// Each name known to the value type service is resolved to its ValueType before filtering.
		return valueTypeService.listTypeNames().stream().map(valueTypeService::getValueType)
				.filter(Predicates.not(typesToInclude::contains)).collect(Collectors.toList());
	}

	private ArtifactProfile createExcludingProfile(ArtifactService artifactService, List<ValueType<?>> typesToExclude) {
		BlockListArtifactProfileBuilder builder = artifactService.newArtifactProfileBuilder().asBlockList();
		for (ValueType<?> type : typesToExclude) {
			// A UNARY type blocks its Java type and a LIST type blocks its element type.
			// Cardinalities without a case here add no exclusion.
			switch (type.getCardinality()) {
			case UNARY:
				builder.excludeType(type.getType());
				break;
			case LIST:
				// Only the first component type is read, so the component list is expected to be
				// non-empty.
				builder.excludeComponentType(type.getComponentTypes().get(0).getType());
				break;
			}
		}
		return builder.create();
	}

	private static List<ValueType<?>> createSubEntitiesList() {
		ValueType<Attachment> attachment = ValueType.create(Attachment.class);
		ValueType<List<Attachment>> attachments = ValueType.createMultiValueType(Attachment.class);
		ValueType<Comment> comment = ValueType.create(Comment.class);
		ValueType<List<Comment>> comments = ValueType.createMultiValueType(Comment.class);
		ValueType<Worklog> worklog = ValueType.create(Worklog.class);
		ValueType<List<Worklog>> worklogs = ValueType.createMultiValueType(Worklog.class);
		ValueType<TestStep> testStep = ValueType.create(TestStep.class);
		ValueType<List<TestStep>> testSteps = ValueType.createMultiValueType(TestStep.class);
		return ImmutableList.of(attachment, attachments, comment, comments, worklog, worklogs, testStep, testSteps);
	}
}
