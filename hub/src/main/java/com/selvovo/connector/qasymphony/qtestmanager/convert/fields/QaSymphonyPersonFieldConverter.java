/*
 * Turns a Number field with a non-empty option list that passes the inherited isPersonOptions
 * check into a single person handle field. That check uses the stored service and project. The
 * field is mapped to the shared assignee only when three things hold: it is a system field, the
 * artifact type is a defect or a test run, and its original name is one of the two assigned-to
 * names.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

import java.util.List;

public class QaSymphonyPersonFieldConverter extends QaSymphonyFieldConverter {

	/**
	 * The same text the multi-person converter compares with for its assignees mapping.
	 */
	public static final String ASSIGNED_TO = "Assigned To";
	public static final String ASSIGNED_TO_TEST_RUN = "AssignedToTestRun";

	private final ArtifactService service;
	private final ValueWithLabel project;

	QaSymphonyPersonFieldConverter(ArtifactService service, ValueWithLabel project) {
		this.service = service;
		this.project = project;
	}

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		List<QaSymphonyOption> allowedValues = field.getAllowedValues();
		// The emptiness test runs first, so isPersonOptions is never called with an empty list
		// here.
		return "Number".equals(field.getType()) && !allowedValues.isEmpty()
				&& isPersonOptions(allowedValues, project, service);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		DefaultFieldBuilder<PersonHandle> builder = Fields.newPersonHandleField();
		// Example: a system field named AssignedToTestRun on a requirement type stays an unmapped
		// person field, because the type check fails.
		if (field.isSystemField() && hasAssignedToField(typeId) && isAssignedToField(field)) {
			builder.mapsTo(ArtifactFields.ASSIGNEE);
		}
		return builder;
	}

	private boolean hasAssignedToField(String typeId) {
		return QaSymphonyTypeIds.isDefect(typeId) || QaSymphonyTypeIds.isTestRun(typeId);
	}

	private boolean isAssignedToField(QaSymphonyField field) {
		String originalName = field.getOriginalName();
		return ASSIGNED_TO.equals(originalName) || ASSIGNED_TO_TEST_RUN.equals(originalName);
	}
}
