/*
 * Finds which changed artifact link fields hold an ID that the repository cannot resolve to a
 * type. For each such field it takes the key prefix from the retrieved value and looks that prefix
 * up in the current repository state. A field goes on the ignore list only when a prefix is parsed
 * and no type matches it.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.convert.values.SalesforceArtifactLinkValueConverter;
import com.selvovo.connector.salesforce.repository.SalesforceRepositoryStateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceUnsupportedLinkValueChecker {

	private final RepositoryStateProvider stateProvider;

	SalesforceUnsupportedLinkValueChecker(RepositoryStateProvider stateProvider) {
		this.stateProvider = stateProvider;
	}

	/**
	 * The result lists the IDs of changed link fields whose value has an unknown key prefix. It is
	 * empty when nothing matches.
	 */
	List<String> getFieldIdsToIgnore(Map<String, Object> retrievedObjectData,
			Set<Field<?>> changedFields) {
		List<String> fieldIdsToIgnore = new ArrayList<>();
		// Only fields whose type is exactly ArtifactLink count. Other changed fields are never
		// examined.
		List<String> changedArtifactLinkFieldIds = changedFields.stream()
				.filter(field -> field.getType().equals(ArtifactLink.class))
				.map(field -> field.getIdentity())
				.collect(Collectors.toList());

		// Retrieved entries are kept only when their key is the ID of a changed link field.
		retrievedObjectData
				.entrySet()
				.stream()
				.filter(entry -> changedArtifactLinkFieldIds.contains(entry
						.getKey()))
				.forEach(entry -> processLinkField(entry, fieldIdsToIgnore));
		return fieldIdsToIgnore;
	}

	private void processLinkField(Map.Entry<String, Object> field,
			List<String> fieldIdsToIgnore) {
		String keyPrefix = parseKeyPrefixFromId(field.getValue());
		// A null value, or one with no parsable prefix, leaves the field off the ignore list.
		if (keyPrefix != null) {
			ValueWithLabel type = SalesforceRepositoryStateUtils
					.getTypeFromKeyPrefix(stateProvider.get(), keyPrefix);
			// A prefix with no matching type in the repository state marks the field to be
			// ignored.
			if (type == null) {
				fieldIdsToIgnore.add(field.getKey());
			}
		}
	}

	@Nullable
	private String parseKeyPrefixFromId(@Nullable Object id) {
		// The value is converted with toString, so any non-null value type can be parsed.
		return id != null ? SalesforceArtifactLinkValueConverter
				.parseKeyPrefixFromId(id.toString()) : null;
	}
}
