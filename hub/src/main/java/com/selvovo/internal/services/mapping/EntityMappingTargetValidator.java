/*
 * Checks that the link attributes of a mapping's target artifact point into the artifact's own
 * repository. validateArtifact runs one check for ArtifactLink and one for ContainerLink, each
 * over single-valued fields of that type and list fields with that element type. Both checks
 * record into a single ValidationStatus, and any error produces one exception naming the artifact
 * and all offending fields. When the target context has no artifact, nothing is checked.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.mapping.exceptions.InvalidEntityMappingResultException;
import com.selvovo.services.mapping.EntityMappingContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Service to perform validation of target attributes for mapping operations.
 */
@Component
class EntityMappingTargetValidator {

	private final ValueFormatterService valueFormatterService;

	/**
	 * Validate the target attributes of the target artifact of the given context, if there is one. In particular,
	 * validate that all {@link ArtifactLink} and {@link ContainerLink} fields link to the same repository as the
	 * target artifact.
	 * 
	 * @throws InvalidEntityMappingResultException
	 *             if the attributes are not valid.
	 */
	void validateTargetAttributes(EntityMappingContext context) throws InvalidEntityMappingResultException {
		context.getTargetContext().getArtifact().ifPresent(this::validateArtifact);
	}

	private void validateArtifact(Artifact artifact) {
		ValidationStatus status = new ValidationStatus();
		validateLinkFields(status, artifact, ArtifactLink.class, this::getRepositoryHandle);
		validateLinkFields(status, artifact, ContainerLink.class, this::getRepositoryHandle);
		if (status.isError()) {
			// An existing artifact is named by its handle's display string; a new one by its
			// formatted summary if its schema has that field. Otherwise no name is shown, so the
			// message reads "Artifact is invalid." The trailing space inside the quotes keeps the
			// wording even: summary "Login fails" gives Artifact "Login fails" is invalid.
			String displayString = getDisplayString(artifact).map(s -> MessageFormat.format("\"{0}\" ", s))
					.orElse("");
			throw new InvalidEntityMappingResultException(
					MessageFormat.format("Artifact {0}is invalid. {1}", displayString, status.getMessage()));
		}
	}

	private <T> void validateLinkFields(ValidationStatus status,
			Artifact artifact,
			Class<T> type,
			Function<T, Optional<ArtifactRepositoryHandle>> handleExtractor) {
		// Single-valued and list fields are merged so that each link type adds at most one error
		// listing all of its offending fields.
		List<Field<?>> fields = new ArrayList<>();
		fields.addAll(getFieldsWithInvalidTarget(artifact, type, handleExtractor));
		fields.addAll(getMultiValueFieldsWithInvalidTarget(artifact, type, handleExtractor));
		if (!fields.isEmpty()) {
			String message = MessageFormat.format(
					"{0} attributes must not reference a different repository. Invalid fields found: {1}",
					type.getSimpleName(),
					formatFields(fields));
			status.addError(message);
		}
	}

	private <T> List<Field<?>> getFieldsWithInvalidTarget(Artifact artifact,
			Class<T> type,
			Function<T, Optional<ArtifactRepositoryHandle>> handleExtractor) {
		return FieldIterable.from(artifact)
				.type(type)
				.stream()
				.filter(f -> hasInvalidTarget(artifact, f, handleExtractor))
				.collect(Collectors.toList());
	}

	private <T> List<Field<?>> getMultiValueFieldsWithInvalidTarget(Artifact artifact,
			Class<T> type,
			Function<T, Optional<ArtifactRepositoryHandle>> handleExtractor) {
		return FieldIterable.from(artifact)
				.componentType(type)
				.stream()
				.filter(f -> elementHasInvalidTarget(artifact, f, handleExtractor))
				.collect(Collectors.toList());
	}

	private <T> boolean hasInvalidTarget(Artifact artifact,
			Field<T> field,
			Function<T, Optional<ArtifactRepositoryHandle>> handleExtractor) {
		ArtifactRepositoryHandle expected = artifact.getRepositoryHandle();
		T attribute = artifact.getAttribute(field);
		if (attribute == null) {
			return false;
		}
		// A null attribute, or a link whose extractor yields no handle, passes; only a present
		// handle that differs from the artifact's own counts as invalid.
		return handleExtractor.apply(attribute).filter(Predicates.not(expected::equals)).isPresent();
	}

	private <T> boolean elementHasInvalidTarget(Artifact artifact,
			Field<List<T>> field,
			Function<T, Optional<ArtifactRepositoryHandle>> handleExtractor) {
		ArtifactRepositoryHandle expected = artifact.getRepositoryHandle();
		List<T> attribute = artifact.getAttributeChecked(field);
		// One element pointing to another repository marks the whole list field as invalid;
		// elements without a handle are ignored.
		return attribute.stream()
				.map(handleExtractor)
				.flatMap(Optional::stream)
				.anyMatch(Predicates.not(expected::equals));
	}

	private String formatFields(List<Field<?>> fields) {
		// Produces a comma-separated list of quoted names, e.g. fields a and b become "a","b".
		return fields.stream().map(Field::logIdentity).collect(Collectors.joining("\",\"", "\"", "\""));
	}

	private Optional<ArtifactRepositoryHandle> getRepositoryHandle(ArtifactLink artifactLink) {
		// An ArtifactLink always yields its target's handle, while a ContainerLink with no target
		// yields empty and therefore never fails the check.
		return Optional.of(artifactLink.getTarget().getRepositoryHandle());
	}

	private Optional<ArtifactRepositoryHandle> getRepositoryHandle(ContainerLink containerLink) {
		return Optional.ofNullable(containerLink.getTarget()).map(ArtifactHandle::getRepositoryHandle);
	}

	private Optional<String> getDisplayString(Artifact artifact) {
		if (artifact.isCreated()) {
			return Optional.of(artifact.toHandle().getDisplayString());
		}

		return Optional.of(artifact)
				.filter(a -> a.getSchema().hasField(StandardFields.SUMMARY))
				.map(a -> a.getAttribute(StandardFields.SUMMARY))
				.map(valueFormatterService::format);
	}

	public EntityMappingTargetValidator(ValueFormatterService valueFormatterService) {
		this.valueFormatterService = valueFormatterService;
	}
}
