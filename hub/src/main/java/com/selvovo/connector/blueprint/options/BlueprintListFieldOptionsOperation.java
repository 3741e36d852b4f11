/*
 * Lists the allowed values of a choice field. It fetches the artifact type metadata for the
 * current context, finds the property whose numeric id, written as text, equals the field's
 * identity, and turns that property's valid values into labelled options sorted by label. A field
 * with no matching property yields an empty list rather than null.
 */
package com.selvovo.connector.blueprint.options;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.blueprint.model.BlueprintArtifactType;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;
import com.selvovo.connector.blueprint.schema.BlueprintRetrieveTypeMetadataOperation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Blocking
	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		BlueprintArtifactType typeMetadata = new BlueprintRetrieveTypeMetadataOperation(
				blueprintRestClient.getRestClient()).getArtifactTypeMetadata(getContext());
		BlueprintPropertyMetadata propertyMetadata = getPropertyMetadataForField(typeMetadata, field);

		return (propertyMetadata == null ? Collections.<ValueWithLabel> emptyList()
				: getValidValues(propertyMetadata));
	}

	private @Nullable BlueprintPropertyMetadata getPropertyMetadataForField(BlueprintArtifactType type, Field<?> field) {
		for (BlueprintPropertyMetadata property : type.getProperties()) {
			// Property ids are longs, so they are rendered as decimal text to compare with the
			// string identity; for example, id 42 matches a field identity of "42". The first
			// matching property wins.
			if (Long.toString(property.getId()).equals(field.getIdentity())) {
				return property;
			}
		}
		return null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	private List<ValueWithLabel> getValidValues(BlueprintPropertyMetadata property) {
		return ValueWithLabels.fromStrings(property.getValidValues());
	}

}
