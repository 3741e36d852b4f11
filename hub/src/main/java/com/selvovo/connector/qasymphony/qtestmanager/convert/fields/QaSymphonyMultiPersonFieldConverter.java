/*
 * Turns a field of type ArrayNumber whose allowed values pass the inherited isPersonOptions check
 * into a multi-person handle field. That check uses the service and project given to the
 * constructor. A system field whose original name is "Assigned To" is also mapped to the shared
 * assignees field.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;

public class QaSymphonyMultiPersonFieldConverter extends QaSymphonyFieldConverter {

	private final ArtifactService service;
	private final ValueWithLabel project;

	QaSymphonyMultiPersonFieldConverter(ArtifactService service, ValueWithLabel project) {
		this.service = service;
		this.project = project;
	}

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		// The type test comes first, so the options are checked for person values only on
		// ArrayNumber fields.
		return "ArrayNumber".equals(field.getType()) && isPersonOptions(field.getAllowedValues(), project, service);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		PersonHandleCollectionFieldBuilder builder = Fields.newMultiPersonHandleField();
		if (field.isSystemField()) {
			String originalName = field.getOriginalName();
			if ("Assigned To".equals(originalName)) {
				builder.mapsTo(ArtifactFields.ASSIGNEES);
			}
		}
		return builder;
	}
}
