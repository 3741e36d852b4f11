package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.StandardFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents an intersection on the artifact type and values in the fields used for partitioning. A partition implies 0
 * to many collections.
 *
 */
public class RestCollectionPartition extends RestEntity {

	/**
	 * Enum describing the type of the partition.
	 *
	 */
	public enum RestCollectionPartitionArtifactType {
		WORK_ITEM, // partition on a work item (aka field values)
		CONTAINER // partition on a container (aka, collection category)
	}

	/**
	 * Unique identifier for the partition. If this is null, this represents an unpersisted partition.
	 */
	@Setter
	@Nullable
	private String id;

	/**
	 * The repository containing the collections represented by this partition
	 */
	@Setter
	@Nullable
	private String repositoryId;

	/**
	 * The identity used in the log display which may not map directly to the data in the model (eg, Jira uses the id,
	 * not the data in the fields for Jira DCs).
	 */
	@Setter
	@Getter
	private String logIdentity;

	/**
	 * Describes the type of artifact the partition is filtering on
	 */
	@Setter
	@Getter
	private RestCollectionPartitionArtifactType collectionPartitionArtifactType;

	/**
	 * Retrieves the unique id for the partition
	 *
	 * @return
	 */
	@Nullable
	public String getId() {
		return id;
	}

	/**
	 * Retrieves the repositoryId for the repository containing collections represented by the partition
	 *
	 * @return
	 */
	@Nullable
	public String getRepositoryId() {
		return repositoryId;
	}

	/**
	 * Builds a label by joining one value per field with " - ". When the schema has a project
	 * field, only that field and the fields it depends on are used, from the root dependency
	 * first. For example, fields with labels A and B give "A - B". The schema must be non-null.
	 */
	public String getProjectLabel() {
		final RestSchema schema = Preconditions.checkNotNull(getSchema());

		List<RestField> fields = schema.getFields();
		final RestField projectField = schema.getFieldByStandardFieldId(StandardFields.PROJECT.getIdentity());
		if (projectField != null) {
			fields = fieldWithDependencyChain(schema, projectField);
		}

		final List<String> values = Preconditions.checkNotNull(fields).stream()
		.map(
			f -> {
				// A missing attribute makes value.toString() throw NullPointerException, and so
				// does a Map value that has no "label" entry.
				final Object value = getAttribute(f.getId());
				if (value instanceof RestOption) {
					return ((RestOption) value).getLabel();
				} else if (value instanceof Map) {
					return ((Map<String, ?>) value).get("label").toString();
				}
				return value.toString();
			})
		.collect(Collectors.toList());
		return String.join(" - ", values);
	}

	/**
	 * Follows the depends-on links starting from startField and inserts each field at the front of
	 * the list, so the root comes first. The loop stops at a missing dependency id or an unknown
	 * field id. A cycle in these links would make it loop forever.
	 */
	List<RestField> fieldWithDependencyChain(RestSchema schema, RestField startField) {
		final List<RestField> fields = new ArrayList<>();
		for (RestField field = startField; field != null;
				field = field.getDependsOnFieldId() == null ? null : schema.getFieldById(field.getDependsOnFieldId())) {
			fields.add(0, field);
		}
		return fields;
	}
}
