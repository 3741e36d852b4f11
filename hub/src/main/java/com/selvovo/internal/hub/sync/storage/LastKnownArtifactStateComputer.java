/*
 * Builds the state to remember after an update. It starts from the artifact the applied delta
 * describes and swaps in retrieved entities for its changed comment and attachment lists. When
 * list sizes match, the retrieved list is taken whole. Otherwise each delta entry is paired with
 * the first retrieved entry that is equal, or failing that equivalent per
 * DeltaAndRetrievedSubEntityMatcher, and paired entries are consumed. Fields the delta did not
 * change as comment or attachment lists keep the delta's values.
 */
package com.selvovo.internal.hub.sync.storage;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Computes the last known state of an artifact after an update operation by merging the state of the artifact after
 * the delta has been applied with the state of the artifact after it has been retrieved.
 */
@Component
class LastKnownArtifactStateComputer {

	private final DeltaAndRetrievedSubEntityMatcher deltaAndRetrievedSubEntityMatcher;

	@Inject
	LastKnownArtifactStateComputer(DeltaAndRetrievedSubEntityMatcher deltaAndRetrievedSubEntityMatcher) {
		this.deltaAndRetrievedSubEntityMatcher = deltaAndRetrievedSubEntityMatcher;
	}

	/**
	 * Only the first changed field of each component type is replaced; if the delta changed
	 * neither comments nor attachments, the result carries the delta artifact's values.
	 */
	Artifact computeLastKnownState(ArtifactDelta appliedDelta, Artifact retrievedArtifact) {
		ArtifactWorkingCopy workingCopy = appliedDelta.toArtifact().createWorkingCopy();

		getChangedField(appliedDelta, Comment.class).ifPresent(changedField -> workingCopy.setAttribute(changedField,
				findCorrespondingRetrievedComments(changedField, appliedDelta, retrievedArtifact)));
		getChangedField(appliedDelta, Attachment.class).ifPresent(
				changedField -> workingCopy.setAttribute(changedField,
						findCorrespondingRetrievedAttachments(changedField, appliedDelta, retrievedArtifact)));
		return workingCopy.toArtifact();
	}

	private List<Comment> findCorrespondingRetrievedComments(Field<List<Comment>> commentsField,
			ArtifactDelta appliedDelta, Artifact retrievedArtifact) {
		return findCorrespondingRetrievedEntities(commentsField, appliedDelta, retrievedArtifact, deltaAndRetrievedSubEntityMatcher::commentsAreEquivalent);
	}

	private List<Attachment> findCorrespondingRetrievedAttachments(Field<List<Attachment>> attachmentsField,
			ArtifactDelta appliedDelta, Artifact retrievedArtifact) {
		return findCorrespondingRetrievedEntities(attachmentsField, appliedDelta, retrievedArtifact, deltaAndRetrievedSubEntityMatcher::attachmentsAreEquivalent);
	}

	/**
	 * Equal sizes are taken as a one-to-one correspondence. For example, delta [a, b] against
	 * retrieved [a', x, b'], where a' and b' match, yields [a', b'] in delta order and drops x. A
	 * delta entry with no match is dropped too, so the result can be shorter than the delta list.
	 */
	private <T extends Entity> List<T> findCorrespondingRetrievedEntities(Field<List<T>> field,
			ArtifactDelta appliedDelta, Artifact retrievedArtifact, BiFunction<T, T, Boolean> equalityFunction) {
		List<T> deltaEntities = appliedDelta.toArtifact().getAttributeChecked(field);
		List<T> retrievedEntities = retrievedArtifact.getAttributeChecked(field);

		if (deltaEntities.size() == retrievedEntities.size()) {
			return retrievedEntities;
		}

		List<T> entities = new ArrayList<>();
		// A copy, so matched entries can be removed without touching the retrieved artifact's
		// list, and two identical delta entries bind to two distinct retrieved entries.
		List<T> entitiesToSearch = new ArrayList<>(retrievedEntities);

		for (T deltaEntity : deltaEntities) {
			findMatchingEntity(deltaEntity, entitiesToSearch, equalityFunction).ifPresent(matchedEntity -> {
				entitiesToSearch.remove(matchedEntity);
				entities.add(matchedEntity);
			});
		}
		return entities;
	}

	/**
	 * An exact equals match anywhere in the list wins over a merely equivalent entry that appears
	 * earlier.
	 */
	private <T extends Entity> Optional<T> findMatchingEntity(T entity, List<T> entitiesToSearch,
			BiFunction<T, T, Boolean> equalityFunction) {
		Optional<T> equalEntity = entitiesToSearch.stream().filter(entity::equals).findFirst();
		if (equalEntity.isPresent()) {
			return equalEntity;
		}

		// No identical match was found, use the subentity matcher to find a sufficiently equal entity instead
		return entitiesToSearch.stream().filter(retrievedEntity -> equalityFunction.apply(entity, retrievedEntity))
				.findFirst();
	}

	/**
	 * Empty when no changed field has that component type; otherwise the first in iteration order.
	 */
	private <T> Optional<Field<List<T>>> getChangedField(ArtifactDelta delta, Class<T> type) {
		return FieldIterable.from(delta.getChangedFields()).componentType(type).stream().findFirst();
	}
}
