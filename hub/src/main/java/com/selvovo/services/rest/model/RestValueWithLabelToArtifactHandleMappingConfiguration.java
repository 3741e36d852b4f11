/*
 * VALUE_TO_ARTIFACT_HANDLE transformation configuration. It holds mappings from a source string to
 * a target entity, a flag for copying unmapped values by label, and partitions to search. Both
 * lists are copied into immutable lists at construction, so they cannot be changed through this
 * object afterwards.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.NonNull;

public class RestValueWithLabelToArtifactHandleMappingConfiguration extends RestValueTransformationConfiguration {

	@NonNull
	private final List<RestValueWithLabelToArtifactHandleMapping> mappings;
	private final boolean copyUnmappedByLabel;
	private final List<RestCollectionPartition> searchPartitions;

	/**
	 * Lombok's NonNull on these parameters inserts null checks that throw NullPointerException
	 * before the lists are copied.
	 */
	public RestValueWithLabelToArtifactHandleMappingConfiguration(
			@NonNull List<RestValueWithLabelToArtifactHandleMapping> mappings, boolean copyUnmappedByLabel,
			@NonNull List<RestCollectionPartition> searchPartitions) {
		super(RestValueTransformationConfigurationType.VALUE_TO_ARTIFACT_HANDLE);
		// ImmutableList.copyOf keeps the caller's order and throws NullPointerException if any
		// element is null.
		this.mappings = ImmutableList.copyOf(mappings);
		this.copyUnmappedByLabel = copyUnmappedByLabel;
		this.searchPartitions = ImmutableList.copyOf(searchPartitions);
	}

	@NonNull
	public List<RestValueWithLabelToArtifactHandleMapping> getMappings() {
		return mappings;
	}

	public boolean isCopyUnmappedByLabel() {
		return copyUnmappedByLabel;
	}

	public List<RestCollectionPartition> getSearchPartitions() {
		return searchPartitions;
	}

	/**
	 * Maps one source string to one target entity. Neither value is checked for null.
	 */
	public static class RestValueWithLabelToArtifactHandleMapping {
		private final String source;
		private final RestEntity target;

		public RestValueWithLabelToArtifactHandleMapping(String source, RestEntity target) {
			super();
			this.source = source;
			this.target = target;
		}

		public String getSource() {
			return source;
		}

		public RestEntity getTarget() {
			return target;
		}
	}
}
