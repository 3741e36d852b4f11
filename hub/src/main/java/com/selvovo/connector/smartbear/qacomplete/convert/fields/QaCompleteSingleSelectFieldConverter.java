/*
 * Handles combo-box and SQL lookup combo-box fields, apart from the standard person-name fields.
 * Each becomes a value-with-label field that depends on a read-only type field. The captions
 * Status, Priority, Resolution Code and Severity map to standard artifact fields, and status is
 * required. For agile tasks, the "Status" field gets the identity "StatusCode" and keeps its name
 * in a metadata property.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteArtifactType;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders;

public class QaCompleteSingleSelectFieldConverter extends QaCompleteFieldConverter {

	/**
	 * Property key "metadata-id". For agile task status fields it holds the raw field name, so
	 * that name is kept after the identity changes.
	 */
	public static final FieldPropertyKey<String> METADATA_ID = FieldPropertyKey.stringProperty("metadata-id");



	private static final ImmutableList<String> STANDARD_READ_ONLY_FIELD_IDS = ImmutableList.of("ExecutionType",
			"Grouping", "FolderId", "DefaultHostName", "SubGrouping", "ModuleCode", "FunctionalAreaCode",
			"LastRunStatus");

	@Override
	protected boolean canConvert(QaCompleteField field) {
		// Person-name fields are left out even when their type is a combo box.
		return !STANDARD_READ_ONLY_PERSON_NAME_FIELDS.contains(field.getName()) 
			&& (FIELD_TYPE_SINGLE_SELECT.equals(field.getFieldType()) 
			|| FIELD_TYPE_SQL_SINGLE_SELECT.equals(field.getFieldType()));
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState repositoryState, String artifactTypeId) {
		// A new read-only type field is built for each field as its dependency.
		ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField().dependsOn(
				QaCompleteFieldBuilders.type().readOnly().create());

		// Mapping is chosen by caption and each branch returns at once, so these four never
		// consult the read-only name list.
		if ("Status".equals(field.getCaption())) {
			if (QaCompleteArtifactType.isAgileTask(artifactTypeId)) {
				// This stores the raw name, such as "Status", while toIdentity gives the same
				// agile task field the identity "StatusCode".
				builder.property(METADATA_ID, field.getName());
			}
			return builder.mapsTo(ArtifactFields.STATUS).required();
		} else if ("Priority".equals(field.getCaption())) {
			return builder.mapsTo(ArtifactFields.PRIORITY);
		} else if ("Resolution Code".equals(field.getCaption())) {
			return builder.mapsTo(ArtifactFields.RESOLUTION);
		} else if ("Severity".equals(field.getCaption())) {
			return builder.mapsTo(ArtifactFields.SEVERITY);
		}
		if (STANDARD_READ_ONLY_FIELD_IDS.contains(field.getName())) {
			builder.readOnly();
		}
		return builder;
	}

	@Override
	protected String toIdentity(QaCompleteField field, String artifactTypeId) {
		String id = field.getName();
		// AgileTask status is exposed under the "StatusCode" identity
		if (QaCompleteArtifactType.isAgileTask(artifactTypeId) && "Status".equals(id)) {
			return "StatusCode";
		} else {
			return id;
		}
	}
}
