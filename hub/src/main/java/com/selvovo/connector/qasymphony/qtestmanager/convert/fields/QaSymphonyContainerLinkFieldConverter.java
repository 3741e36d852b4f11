/*
 * Produces container link fields for QaSymphony fields that have an id and that
 * QaSymphonySingleSelectFieldConverter treats as single-select module fields. The built field maps
 * to the MODULE template, uses the fixed identity module, keeps the source field id under
 * PROPERTY_ID_KEY, accepts only targets whose TYPE is the module type and depends on a read-only
 * project field.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldBuilders;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

/**
 * A converter to create container link fields.
 * 
 */
public class QaSymphonyContainerLinkFieldConverter extends QaSymphonyFieldConverter {

	/**
	 * Holds the QaSymphony field id, because the field's identity is fixed to module and the base
	 * converter leaves module-template identities untouched.
	 */
	public static final FieldPropertyKey<String> PROPERTY_ID_KEY = FieldPropertyKey.stringProperty("property_id");

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		// The id null test comes first, so the checkNotNull on the id in createFieldBuilder holds
		// for every field accepted here.
		return field.getId() != null && QaSymphonySingleSelectFieldConverter.isSingleSelectType(field)
				&& QaSymphonySingleSelectFieldConverter.isModuleField(field);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {

		ContainerLinkFieldBuilder builder = Fields.newContainerLinkField()
				.mapsTo(QaSymphonyFieldTemplates.MODULE)
				// Module fields keep this identity; the field's own id is kept as a property
				.identity("module").property(PROPERTY_ID_KEY, Preconditions.checkNotNull(field.getId()))
				.requiresTargetAttributeValue(ArtifactFields.TYPE, QaSymphonyTypeIds.MODULE.toString())
				.dependsOn(QaSymphonyFieldBuilders.readOnlyProject().requiredIfNonEmpty().create());

		return builder;
	}

}
